package com.altevel.asyncTaskComplete;

/**
 * Callback of DisconnectInternetAsyncTask: true when the server accepted the disconnect.
 */
public interface DisconnectIternetAsyncTaskComplete {
    void onTaskComplete(Boolean result);
}
