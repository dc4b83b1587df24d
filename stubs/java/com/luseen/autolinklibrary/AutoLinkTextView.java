// Stand-in for AutoLinkTextView (com.github.armcha:AutoLinkTextView, not served): a TextView whose phone numbers and web addresses are tappable, coloured links.
package com.luseen.autolinklibrary;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AutoLinkTextView extends TextView {

    private final List<AutoLinkMode> modes = new ArrayList<>();
    private AutoLinkOnClickListener listener;
    private boolean underline;
    private int phoneColor = Color.BLUE;
    private int urlColor = Color.BLUE;

    public AutoLinkTextView(Context context) {
        super(context);
    }

    public AutoLinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addAutoLinkMode(AutoLinkMode... autoLinkModes) {
        modes.addAll(Arrays.asList(autoLinkModes));
    }

    public void enableUnderLine() {
        underline = true;
    }

    public void setPhoneModeColor(int color) {
        phoneColor = color;
    }

    public void setUrlModeColor(int color) {
        urlColor = color;
    }

    public void setAutoLinkOnClickListener(AutoLinkOnClickListener listener) {
        this.listener = listener;
    }

    public void setAutoLinkText(String text) {
        SpannableString spannable = new SpannableString(text);
        for (AutoLinkMode mode : modes) {
            Pattern pattern = mode == AutoLinkMode.MODE_PHONE ? Patterns.PHONE : Patterns.WEB_URL;
            Matcher matcher = pattern.matcher(text);
            while (matcher.find()) {
                if (spannable.getSpans(matcher.start(), matcher.end(), ClickableSpan.class).length == 0) {
                    spannable.setSpan(new LinkSpan(mode, matcher.group()), matcher.start(), matcher.end(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        setText(spannable);
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    private class LinkSpan extends ClickableSpan {
        private final AutoLinkMode mode;
        private final String matchedText;

        LinkSpan(AutoLinkMode mode, String matchedText) {
            this.mode = mode;
            this.matchedText = matchedText;
        }

        @Override
        public void onClick(View widget) {
            if (listener != null) {
                listener.onAutoLinkTextClick(mode, matchedText);
            }
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            paint.setColor(mode == AutoLinkMode.MODE_PHONE ? phoneColor : urlColor);
            paint.setUnderlineText(underline);
        }
    }
}
