/*
 * Holds one nearby driver for the heatmap: position, heading, zip code and last platform. Public
 * fields with getter and setter pairs let the JSON library fill it either way, and getPosition
 * turns the coordinates into a map LatLng.
 */
package com.calleto.workers.models.network;

import com.google.android.gms.maps.model.LatLng;

/**
 * A nearby driver on the heatmap (fastjson bean): where, heading which way, in which zip code and
 * on which platform last.
 */
public class Driver {
    public double latitude;
    public double longitude;
    public String zipcode;
    public double direction;
    /**
     * The field and accessor names keep the underscore of the JSON key, so renaming either side
     * breaks the mapping.
     */
    public String latest_service;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * Builds a new LatLng from the current fields on every call. Nothing is cached, so later
     * setter calls show up on the next call.
     */
    public LatLng getPosition() {
        return new LatLng(latitude, longitude);
    }

    public String getZipcode() {
        return zipcode;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    public double getDirection() {
        return direction;
    }

    public void setDirection(double direction) {
        this.direction = direction;
    }

    public String getLatest_service() {
        return latest_service;
    }

    public void setLatest_service(String latest_service) {
        this.latest_service = latest_service;
    }
}
