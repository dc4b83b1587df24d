/*
 * Implements a one-shot ListenableFuture whose whole state is the volatile value slot. The slot is
 * null while pending, then holds a result, NULL for a null result, or CANCELLED. Completion is a
 * compare-and-set from null through ATOMIC_HELPER, so only the first completer wins, and it then
 * calls postCompletion. postCompletion wakes threads blocked in get and hands queued listeners to
 * their executors. Both get methods wait on the future's own monitor, which is the one
 * postCompletion notifies.
 */
package com.gallevo.sdk.internal;

import android.support.annotation.NonNull;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/**
 * A future completed once, by a subclass, through ATOMIC_HELPER; listeners run on completion.
 */
public abstract class BaseFuture<V> implements ListenableFuture<V> {
  /** Stored in place of a null value, because a null slot means "not completed". */
  static final Object NULL = new Object();
  private static final Object CANCELLED = new Object();

  static final AtomicHelper ATOMIC_HELPER = new AtomicHelper();

  static final class AtomicHelper {
    /**
     * newUpdater looks the field up by name and requires it to be volatile, so renaming value or
     * dropping volatile fails when this class initializes.
     */
    @SuppressWarnings("rawtypes")
    private final AtomicReferenceFieldUpdater<BaseFuture, Object> valueUpdater =
        AtomicReferenceFieldUpdater.newUpdater(BaseFuture.class, Object.class, "value");

    boolean compareAndSetValue(BaseFuture<?> future, Object expect, Object update) {
      return valueUpdater.compareAndSet(future, expect, update);
    }
  }

  volatile Object value;
  private final List<Runnable> listeners = new ArrayList<>();

  /**
   * Wakes the waiting threads and runs the listeners of a future that has just completed.
   */
  static void postCompletion(BaseFuture<?> future) {
    List<Runnable> toRun;
    // value is set before this block runs, and addListener reads value under the same monitor. So
    // each listener is either copied here or sees the future done and runs at once, never both and
    // never neither.
    synchronized (future) {
      future.notifyAll();
      toRun = new ArrayList<>(future.listeners);
      future.listeners.clear();
    }
    // Listeners run after the lock is released, so a listener that runs inline does not hold the
    // future's monitor.
    for (Runnable listener : toRun) {
      listener.run();
    }
  }

  @Override
  public void addListener(@NonNull final Runnable listener, @NonNull final Executor executor) {
    Runnable task = () -> executor.execute(listener);
    synchronized (this) {
      if (value == null) {
        listeners.add(task);
        return;
      }
    }
    task.run();
  }

  @Override
  public boolean cancel(boolean mayInterruptIfRunning) {
    if (ATOMIC_HELPER.compareAndSetValue(this, null, CANCELLED)) {
      postCompletion(this);
      return true;
    }
    return false;
  }

  @Override
  public boolean isCancelled() {
    return value == CANCELLED;
  }

  @Override
  public boolean isDone() {
    return value != null;
  }

  @Override
  public V get() throws InterruptedException, ExecutionException {
    synchronized (this) {
      // The loop re-checks after every wake-up, including spurious ones.
      while (value == null) {
        wait();
      }
    }
    return result();
  }

  @Override
  public V get(long timeout, @NonNull TimeUnit unit)
      throws InterruptedException, ExecutionException, TimeoutException {
    long deadline = System.nanoTime() + unit.toNanos(timeout);
    synchronized (this) {
      while (value == null) {
        long left = deadline - System.nanoTime();
        // A timeout of zero or less throws here at once if the future is not done.
        if (left <= 0) {
          throw new TimeoutException();
        }
        TimeUnit.NANOSECONDS.timedWait(this, left);
      }
    }
    return result();
  }

  @SuppressWarnings("unchecked")
  private V result() {
    Object current = value;
    if (current == CANCELLED) {
      throw new CancellationException();
    }
    return current == NULL ? null : (V) current;
  }
}
