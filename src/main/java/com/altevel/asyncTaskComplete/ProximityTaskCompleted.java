package com.altevel.asyncTaskComplete;

import com.altevel.source.Place;

import java.util.ArrayList;

/**
 * Callback of ProximityPlacesAsyncTask with the places found.
 */
public interface ProximityTaskCompleted {
    void onTaskComplete(ArrayList<Place> result);
}
