package com.altevel.asyncTaskComplete;

/**
 * Callback of StatusInternetAsyncTask: the result and the body the server answered.
 */
public interface StatusInternetTaskComplete {
    void onTaskComplete(Boolean result, String value);
}
