/*
 * Sliding-window median smoother. median sorts a copy and averages the middle pair for even sizes;
 * smooth takes the median of each full window, then pads both ends with the first and last
 * medians.
 */
package com.gallevo.sdk.internal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MedianFilter {
  public int windowSize;

  public MedianFilter(int windowSize) {
    this.windowSize = windowSize;
  }

  public static Double median(List<Double> values) {
    if (values == null || values.size() == 0) {
      return null;
    }
    List<Double> sorted = new ArrayList<Double>(values);
    Collections.<Double>sort(sorted);
    if (sorted.size() % 2 == 0) {
      return (sorted.get(sorted.size() / 2) + sorted.get((sorted.size() / 2) - 1)) / 2;
    }
    return sorted.get(sorted.size() / 2);
  }

  public List<Double> smooth(List<Double> values) {
    List<Double> ans = new ArrayList<Double>(values.size());

    if (windowSize == 0) {
      return ans;
    }

    if (values.size() < windowSize) {
      // Input shorter than the window comes back as the same list object, unsmoothed.
      return values;
    }

    for (int i = 0; i <= values.size() - windowSize; i++) {
      ans.add(median(values.subList(i, i + windowSize)));
    }

    // Pad both ends with the first and last medians
    double head = ans.get(0);
    double tail = ans.get(ans.size() - 1);

    // Example: 5 values with window 3 give 3 medians plus one copy at each end, 5 in all; window 4
    // gives 2 medians plus two per end, 6.
    for (int i = 0; i < windowSize / 2; i++) {
      ans.add(0, head);
      ans.add(ans.size() - 1, tail);
    }
    return ans;
  }
}
