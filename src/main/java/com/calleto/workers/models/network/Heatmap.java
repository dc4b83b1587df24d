/*
 * Holds one area of the driver heatmap as parsed from JSON: its score and an encoded polygon path.
 */
package com.calleto.workers.models.network;

/**
 * One area of the driver heatmap (fastjson bean); path is an encoded polygon.
 */
public class Heatmap {
    /**
     * The snake_case name matches the JSON key, so renaming it breaks parsing.
     */
    public int heat_score;
    public String path;

    public int getHeat_score() {
        return heat_score;
    }

    public void setHeat_score(int heat_score) {
        this.heat_score = heat_score;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
