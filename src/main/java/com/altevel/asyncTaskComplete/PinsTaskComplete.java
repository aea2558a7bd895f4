package com.altevel.asyncTaskComplete;

import com.altevel.source.PIN;

import java.util.ArrayList;

/**
 * Callback of LoadPinsUserAsyncTask with the user's PINs; when none could be loaded, the list kept
 * from an earlier load, or null.
 */
public interface PinsTaskComplete {
    void onTaskComplete(ArrayList<PIN> result);
}
