/*
 * Loads nearby places from the proximity service with a GET and turns each map produced by
 * ProximityDataParser into a Place. The list is handed to the creating activity through
 * ProximityTaskCompleted. The String result is always null; placeList is what carries the data to
 * onPostExecute.
 */
package com.altevel.asyncTask;

import android.content.Context;
import android.os.AsyncTask;

import com.altevel.asyncTaskComplete.ProximityTaskCompleted;
import com.altevel.source.Place;
import com.altevel.source.ProximityDataParser;
import com.altevel.util.WebServiceClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProximityPlacesAsyncTask extends AsyncTask<Object, String, String> {

    private Context mContext;
    private ArrayList<Place> placeList = new ArrayList<>();
    private ProximityTaskCompleted mCallback;

    public ProximityPlacesAsyncTask(Context activity) {
        mCallback = (ProximityTaskCompleted) activity;
    }

    @Override
    protected String doInBackground(Object... objects) {

        WebServiceClient wsc = new WebServiceClient("/sigmabasews/proximityPlacesService/retrievePlaces", "", "GET");
        wsc.execute();

        // On an error status the loop is skipped, so the callback still runs but receives an empty
        // list.
        if (Integer.parseInt(wsc.getResponseCode())>=400){
            return null;
        }

        ProximityDataParser parser = new ProximityDataParser();
        List<HashMap<String, String>> mPlaceList = parser.parse(wsc.getResp());
        for (int i = 0; i < mPlaceList.size(); i++) {
            HashMap<String, String> mplace = mPlaceList.get(i);
            Place p = new Place();
            // The keys read here are name, address, rating, types, place_id, lat and lng. A key
            // absent from the map sets that field to null.
            p.setName(mplace.get("name"));
            p.setAddress(mplace.get("address"));
            p.setRating(mplace.get("rating"));
            p.setTypes(mplace.get("types"));
            p.setPlacesAPIId(mplace.get("place_id"));
            p.setLat(mplace.get("lat"));
            p.setLng(mplace.get("lng"));
            placeList.add(p);
        }
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        mCallback.onTaskComplete(placeList);
    }
}
