package com.britebex;

import com.britebex.models.BritebexTransaction;
import com.britebex.network.BritebexResponseHandler;

/**
 * Receives the sale, authorisation, capture, refund, credit, force or store the gateway answered, or its error.
 */
public abstract class TransactionHandler extends BritebexResponseHandler<BritebexTransaction> {
}
