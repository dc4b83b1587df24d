// Stand-in for AutoLinkTextView (com.github.armcha:AutoLinkTextView, not served): told which link was tapped.
package com.luseen.autolinklibrary;

public interface AutoLinkOnClickListener {
    void onAutoLinkTextClick(AutoLinkMode autoLinkMode, String matchedText);
}
