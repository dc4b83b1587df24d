// Stand-in for swipe-to-dismiss-undo (com.hudomju:swipe-to-dismiss-undo, not served): a horizontal swipe over more than half the width marks that row as pending
// dismissal; it is dismissed (onDismiss) when the next touch starts on another row or another
// row is swiped, unless undoPendingDismiss is called first. The rows are not animated.
package com.hudomju.swipe;

import android.view.MotionEvent;
import android.view.View;

import com.hudomju.swipe.adapter.ViewAdapter;

public class SwipeToDismissTouchListener<SomeCollectionView extends ViewAdapter> implements View.OnTouchListener {

    public interface DismissCallbacks<SomeCollectionView extends ViewAdapter> {
        boolean canDismiss(int position);

        void onDismiss(SomeCollectionView view, int position);
    }

    private final SomeCollectionView collectionView;
    private final DismissCallbacks<SomeCollectionView> callbacks;
    private float downX;
    private float downY;
    private int downPosition = -1;
    private int pendingPosition = -1;

    public SwipeToDismissTouchListener(SomeCollectionView collectionView,
            DismissCallbacks<SomeCollectionView> callbacks) {
        this.collectionView = collectionView;
        this.callbacks = callbacks;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Only down and up are read, so a short fast fling, which the real listener's velocity
        // check accepts, never dismisses here.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                downPosition = collectionView.getPositionAt(downX, downY);
                if (pendingPosition >= 0 && downPosition != pendingPosition) {
                    processPendingDismisses();
                }
                return false;
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                boolean swiped = downPosition >= 0 && Math.abs(dx) > collectionView.getWidth() / 2f
                        && Math.abs(dy) < Math.abs(dx) / 2;
                int position = downPosition;
                downPosition = -1;
                if (swiped && callbacks.canDismiss(position)) {
                    // the list gets a cancel instead of the up, so the swipe is no tap on a row
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    view.onTouchEvent(cancel);
                    cancel.recycle();
                    processPendingDismisses();
                    pendingPosition = position;
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    public boolean existPendingDismisses() {
        return pendingPosition >= 0;
    }

    public boolean undoPendingDismiss() {
        boolean existed = existPendingDismisses();
        pendingPosition = -1;
        return existed;
    }

    private void processPendingDismisses() {
        if (pendingPosition >= 0) {
            int position = pendingPosition;
            pendingPosition = -1;
            callbacks.onDismiss(collectionView, position);
        }
    }
}
