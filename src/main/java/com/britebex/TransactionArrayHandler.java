package com.britebex;

import com.britebex.models.BritebexTransaction;
import com.britebex.network.BritebexResponseHandler;

import java.util.List;

/**
 * Receives the transactions of a history request, or its error.
 */
public abstract class TransactionArrayHandler extends BritebexResponseHandler<List<BritebexTransaction>> {
}
