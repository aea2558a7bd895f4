package com.altevel.asyncTaskComplete;

import com.altevel.source.PIN;

import java.util.ArrayList;

/**
 * Callback of LoadPinsUserAsyncTask with the user's PINs (null when none could be loaded).
 */
public interface PinsTaskComplete {
    void onTaskComplete(ArrayList<PIN> result);
}
