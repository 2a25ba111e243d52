package com.britebex;

import com.britebex.models.BritebexError;

/**
 * Told only whether a call succeeded, with the error when it did not.
 */
public interface SuccessHandler {

    public void onResponse(boolean success, BritebexError error);

}
