/*
 * Holds a sliding window of the newest elements in an ArrayDeque presized to capacity; toList
 * gives callers a snapshot of it.
 */
package com.gallevo.sdk.internal;

import java.util.ArrayList;
import java.util.ArrayDeque;
import java.util.List;

/**
 * A FIFO queue of at most {@code capacity} elements: adding to a full queue drops the oldest.
 */
public class BoundedQueue<T> {
  public final int capacity;
  public final Class<T> elementClass;
  public final ArrayDeque<T> queue;

  public BoundedQueue(int capacity, Class<T> elementClass) {
    this.capacity = capacity;
    this.elementClass = elementClass;
    this.queue = new ArrayDeque<>(capacity);
  }

  public void add(T element) {
    // With capacity 3, adding a, b, c, d leaves b, c, d.
    if (queue.size() == capacity) {
      queue.removeFirst();
    }
    queue.addLast(element);
  }

  /**
   * @return a copy of the elements, oldest first.
   */
  public List<T> toList() {
    return new ArrayList<>(queue);
  }
}
