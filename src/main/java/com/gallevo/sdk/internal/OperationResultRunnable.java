/*
 * Runnable that delivers one operation result to the callback of the poster's operation.
 */
package com.gallevo.sdk.internal;

import com.gallevo.sdk.GallevoOperationCallback;
import com.gallevo.sdk.GallevoOperationResult;

public class OperationResultRunnable implements Runnable {

        /**
         * The callback is read from the poster when run executes, so whichever callback is set at
         * that moment receives the result.
         */
        public final OperationResultPoster poster;
        public final GallevoOperationResult result;

        public OperationResultRunnable(OperationResultPoster poster,
                                       GallevoOperationResult result) {
          this.poster = poster;
          this.result = result;
        }

        @Override
        public void run() {
          GallevoOperationCallback mCallback = poster.operation.mCallback;
          // With no callback registered, the result is dropped with no other effect.
          if (mCallback != null) {
            mCallback.onCompletion(result);
          }
        }
      }
