/*
 * Holds one area of the passenger heatmap: its score and encoded polygon path, parsed from JSON.
 */
package com.calleto.workers.models.network;

/**
 * One area of the passenger heatmap (fastjson bean); path is an encoded polygon.
 */
public class PaxHeatmap {
    /**
     * Named score here, while Heatmap uses heat_score, matching each JSON payload.
     */
    public int score;
    public String path;

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
