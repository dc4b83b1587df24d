/*
 * A Gson model of a neighborhood holding path and zipcode strings, each null when its key is
 * absent. RouteResult nests this object and embeds its toString output in its own.
 */
package com.calleto.workers.models.network;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Neighborhood {

    @SerializedName("path")
    @Expose
    private String path;
    @SerializedName("zipcode")
    @Expose
    private String zipcode;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getZipcode() {
        return zipcode;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    @Override
    public String toString() {
        return "Neighborhood{" +
            "path='" + path + '\'' +
            "\n, zipcode='" + zipcode + '\'' +
            '}';
    }
}
