/*
 * Counts string characters toward a data point's upload size, and turns lists of data points into
 * lists of their upload maps.
 */
package com.gallevo.sdk.data;

import com.gallevo.sdk.internal.DataPoint;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Helpers shared by the data points of this package for their upload size and upload maps.
 */
final class Uploads {

    private Uploads() {
    }

    /**
     * One byte per character of each string; a null string counts 0.
     */
    static int length(String... values) {
        // Counts chars, not encoded bytes. For example, length("ab", null, "cde") is 5, and no
        // arguments give 0.
        int length = 0;
        for (String value : values) {
            if (value != null) {
                length += value.length();
            }
        }
        return length;
    }

    /**
     * The upload maps of the points in list order, or null for a null list.
     */
    static List<Map<String, Object>> maps(List<? extends DataPoint> points) {
        if (points == null) {
            return null;
        }
        // An empty list gives an empty list, not null.
        List<Map<String, Object>> maps = new ArrayList<>(points.size());
        for (DataPoint point : points) {
            maps.add(point.asMapForUpload());
        }
        return maps;
    }
}
