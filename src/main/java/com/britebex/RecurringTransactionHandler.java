package com.britebex;

import com.britebex.models.RecurringTransaction;
import com.britebex.network.BritebexResponseHandler;

/**
 * Receives the recurring payment the gateway answered, or its error.
 */
public abstract class RecurringTransactionHandler extends BritebexResponseHandler<RecurringTransaction> {
}
