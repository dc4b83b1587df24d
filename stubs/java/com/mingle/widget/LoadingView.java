// Stand-in for android-shapeLoadingView (com.github.zzz40500, not served): a spinner with a line
// of text under it, instead of the jumping shapes.
package com.mingle.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class LoadingView extends LinearLayout {

    private final TextView text;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        addView(new ProgressBar(context));
        text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        addView(text);
    }

    public void setLoadingText(CharSequence loadingText) {
        text.setText(loadingText);
    }
}
