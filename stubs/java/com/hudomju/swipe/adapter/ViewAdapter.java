// Stand-in for swipe-to-dismiss-undo (com.hudomju:swipe-to-dismiss-undo, not served): the list view a swipe listener works on.
package com.hudomju.swipe.adapter;

public interface ViewAdapter {
    int getWidth();

    /** The adapter position under (x, y) in the view's coordinates, or -1. */
    int getPositionAt(float x, float y);
}
