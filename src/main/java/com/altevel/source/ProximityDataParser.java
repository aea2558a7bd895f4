package com.altevel.source;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reads the places answer of the web service, {"results": [...]}, into one map per place with the
 * keys name, address, rating ("" when missing), types, place_id, lat and lng. Types are written as
 * words joined by ", ", e.g. ["night_club", "bar"] gives "night club, bar".
 */
public class ProximityDataParser {

    public List<HashMap<String, String>> parse(String json) {
        List<HashMap<String, String>> places = new ArrayList<>();
        try {
            JSONArray results = new JSONObject(json).getJSONArray("results");
            for (int i = 0; i < results.length(); i++) {
                places.add(getPlace(results.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return places;
    }

    private HashMap<String, String> getPlace(JSONObject place) throws JSONException {
        HashMap<String, String> map = new HashMap<>();
        map.put("name", place.optString("name"));
        map.put("address", place.optString("vicinity"));
        map.put("rating", place.optString("rating"));
        StringBuilder types = new StringBuilder();
        JSONArray typesArray = place.optJSONArray("types");
        for (int i = 0; typesArray != null && i < typesArray.length(); i++) {
            if (i > 0) {
                types.append(", ");
            }
            types.append(typesArray.getString(i).replace("_", " "));
        }
        map.put("types", types.toString());
        map.put("place_id", place.optString("place_id"));
        JSONObject location = place.getJSONObject("geometry").getJSONObject("location");
        map.put("lat", location.getString("lat"));
        map.put("lng", location.getString("lng"));
        return map;
    }
}
