package com.britebex.models;

import com.britebex.network.Mappable;

/**
 * A means of payment (card, swiped card, bank account) that writes itself into a transaction's
 * parameters.
 */
public interface Tender extends Mappable {

    public String getType();

}
