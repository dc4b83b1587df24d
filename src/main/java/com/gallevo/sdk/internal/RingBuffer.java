/*
 * Keeps a bounded list of the most recent elements: add appends at the tail and, once the size
 * passes capacity, drops the head, so each call evicts at most one element. Reads take a fresh
 * copy under the same lock.
 */
package com.gallevo.sdk.internal;

import java.util.LinkedList;

/**
 * Keeps the last {@code capacity} elements added, oldest first.
 */
public class RingBuffer<T> {
  public final int capacity;
  public final Class<T> elementClass;
  public final LinkedList<T> elements = new LinkedList<>();

  public RingBuffer(int capacity, Class<T> elementClass) {
    this.capacity = capacity;
    this.elementClass = elementClass;
  }

  public synchronized void add(T element) {
    elements.addLast(element);
    // With capacity 3, adding a fourth element evicts the first; with capacity 0, every add leaves
    // the list empty again.
    if (elements.size() > capacity) {
      elements.removeFirst();
    }
  }

  /**
   * @return a copy of the elements, oldest first.
   */
  public synchronized LinkedList<T> getElements() {
    return new LinkedList<>(elements);
  }

  public LinkedList<T> getAll() {
    return getElements();
  }

  public LinkedList<T> getItems() {
    return getElements();
  }
}
