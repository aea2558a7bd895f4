package com.altevel.asyncTaskComplete;

/**
 * Callback of ConnectToInternetAsynkTask: true when the connection was opened.
 */
public interface ConnectToInternetTaskComplete {
    void onTaskComplete(Boolean result);
}
