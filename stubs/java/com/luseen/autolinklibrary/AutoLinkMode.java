// Stand-in for AutoLinkTextView (com.github.armcha:AutoLinkTextView, not served): the kinds of text that become links.
package com.luseen.autolinklibrary;

/**
 * Fewer modes than the library offers.
 */
public enum AutoLinkMode {
    MODE_PHONE,
    MODE_URL
}
