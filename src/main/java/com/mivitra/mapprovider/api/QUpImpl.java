package com.mivitra.mapprovider.api;

/**
 * Fallback hook of a QUpCallBack: called when the first path fails, to repeat the request on
 * the QUp path.
 */
public interface QUpImpl {

    void onReCall();
}
