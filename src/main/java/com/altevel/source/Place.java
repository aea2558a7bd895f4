/*
 * Plain holder for one nearby place, filled field by field through setters and read through one
 * getter per field. Code that needs numbers from it must parse the text first.
 */
package com.altevel.source;

/**
 * Place nearby, as the places web service describes it. All values are kept as strings.
 */
public class Place {
    private String name;
    private String address;
    private String rating;
    private String types;
    private String placesAPIId;
    /**
     * Coordinates are decimal text, e.g. "48.85", so parse them with Double.parseDouble before
     * using them as numbers.
     */
    private String lat;
    private String lng;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getTypes() {
        return types;
    }

    public void setTypes(String types) {
        this.types = types;
    }

    public String getPlacesAPIId() {
        return placesAPIId;
    }

    public void setPlacesAPIId(String placesAPIId) {
        this.placesAPIId = placesAPIId;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }
}
