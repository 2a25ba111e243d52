package com.britebex;

import com.britebex.network.BritebexResponseHandler;

/**
 * Receives a transaction report as the gateway formatted it, or its error.
 */
public abstract class RawReportHandler extends BritebexResponseHandler<String> {
}
