// Stand-in for Login with Amazon (login-with-amazon-sdk.jar, no Maven artifact; sign-in runs in a
// browser or the Amazon app): the screen a sign-in was started from; its listener hears how the sign-in ended,
// on the main thread, or when the screen resumes.
package com.amazon.identity.auth.device.api.workflow;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.identity.auth.device.api.authorization.AuthCancellation;
import com.amazon.identity.auth.device.api.authorization.AuthorizeListener;
import com.amazon.identity.auth.device.api.authorization.AuthorizeResult;

public final class RequestContext {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AuthorizeListener listener;
    private Runnable pending;

    private RequestContext() {
    }

    /**
     * The context is ignored here, while the SDK ties the request context to the given activity.
     */
    public static RequestContext create(Context context) {
        return new RequestContext();
    }

    public void registerListener(AuthorizeListener listener) {
        this.listener = listener;
    }

    public void onResume() {
        deliver();
    }

    public void deliverSuccess(final AuthorizeResult result) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(result);
            }
        });
    }

    public void deliverCancel(final AuthCancellation cancellation) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onCancel(cancellation);
            }
        });
    }

    private synchronized void post(Runnable answer) {
        pending = answer;
        handler.post(new Runnable() {
            @Override
            public void run() {
                deliver();
            }
        });
    }

    private void deliver() {
        Runnable answer;
        synchronized (this) {
            if (listener == null || pending == null) {
                return;
            }
            answer = pending;
            pending = null;
        }
        answer.run();
    }
}
