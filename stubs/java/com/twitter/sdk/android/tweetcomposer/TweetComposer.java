// Stand-in for the Twitter Kit tweet composer (tweet-composer, not served): opens the web page
// that composes a tweet with the given text.
package com.twitter.sdk.android.tweetcomposer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class TweetComposer {

    public static class Builder {
        private final Context context;
        private String text = "";

        public Builder(Context context) {
            this.context = context;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public void show() {
            // Always opens the web page, unlike Twitter Kit, which first tries the installed
            // Twitter app.
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://twitter.com/intent/tweet?text=" + Uri.encode(text)));
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }
}
