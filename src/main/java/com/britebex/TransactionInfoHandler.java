package com.britebex;

import com.britebex.models.BritebexTransactionInfo;
import com.britebex.network.BritebexResponseHandler;

/**
 * Receives the reserved transaction id or a transaction status the gateway answered, or its error.
 */
public abstract class TransactionInfoHandler extends BritebexResponseHandler<BritebexTransactionInfo> {
}
