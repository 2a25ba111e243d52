package com.britebex.models;

/**
 * A tender that carries a billing address.
 */
public interface Addressable {

    public BillingAddress getAddress();

    public void setAddress(BillingAddress address);

}
