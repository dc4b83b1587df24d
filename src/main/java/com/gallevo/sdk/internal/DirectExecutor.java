package com.gallevo.sdk.internal;

import java.util.concurrent.Executor;

/**
 * Simple executor that runs code directly on the calling thread.
 */
public class DirectExecutor implements Executor {

  @Override
  public void execute(Runnable runnable) {
    // Runs synchronously, so any exception reaches the caller of execute.
    runnable.run();
  }
}
