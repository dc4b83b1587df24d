/*
 * A Gson model of a generated route: the route string, a nested Neighborhood built by Gson from
 * the neighborhood JSON object, and a generation timestamp string. toString embeds the
 * Neighborhood's own toString, so both print together.
 */
package com.calleto.workers.models.network;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RouteResult {

    /**
     * Held as the raw string from the JSON and null when the key is absent; no decoding happens
     * here.
     */
    @SerializedName("route")
    @Expose
    private String route;
    /**
     * Null when the neighborhood key is absent; toString then prints "null".
     */
    @SerializedName("neighborhood")
    @Expose
    private Neighborhood neighborhood;
    @SerializedName("generated_timestamp")
    @Expose
    private String generatedTimestamp;

    @Override
    public String toString() {
        return "RouteResult{" +
            "route='" + route + '\'' +
            "\n, neighborhood=" + neighborhood +
            "\n, generatedTimestamp='" + generatedTimestamp + '\'' +
            '}';
    }

    public String getRoute() {
        return route;
    }

    public void setRoute(String route) {
        this.route = route;
    }

    public Neighborhood getNeighborhood() {
        return neighborhood;
    }

    public void setNeighborhood(Neighborhood neighborhood) {
        this.neighborhood = neighborhood;
    }

    public String getGeneratedTimestamp() {
        return generatedTimestamp;
    }

    public void setGeneratedTimestamp(String generatedTimestamp) {
        this.generatedTimestamp = generatedTimestamp;
    }
}
