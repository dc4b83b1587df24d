// Stand-in for swipe-to-dismiss-undo (com.hudomju:swipe-to-dismiss-undo, not served): a ListView as the view a swipe listener works on.
package com.hudomju.swipe.adapter;

import android.widget.AbsListView;
import android.widget.ListView;

public class ListViewAdapter implements ViewAdapter {
    private final ListView listView;

    public ListViewAdapter(ListView listView) {
        this.listView = listView;
    }

    @Override
    public int getWidth() {
        return listView.getWidth();
    }

    @Override
    public int getPositionAt(float x, float y) {
        int position = listView.pointToPosition((int) x, (int) y);
        return position == AbsListView.INVALID_POSITION ? -1 : position;
    }
}
