/*
 * TextView that reserves one density-independent pixel below its text by enlarging any bottom
 * padding it is given. It also sets its paint color to the text's default color on each draw. All
 * three constructors end in the three-argument one, which computes the pixel height in init.
 */
package com.calleto.workers.earn;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;

public class UnderlineTextView extends AppCompatTextView {

    private final Paint mPaint = new Paint();
    private int mUnderlineHeight = 0;

    public UnderlineTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public UnderlineTextView(Context context) {
        this(context, null);
    }

    public UnderlineTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The cast truncates: at density 1.5, 1dp is 1.5 pixels and becomes 1.
     */
    private void init(Context context, AttributeSet attrs) {
        // Convert 1dp to pixels
        mUnderlineHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // Example at density 2: setPadding(0, 0, 0, 10) stores a bottom of 12. Padding set while
        // the superclass constructor runs gets no extra, since the height is still 0 then.
        super.setPadding(left, top, right, bottom + mUnderlineHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // getTextColors().getDefaultColor() is the color for the default state, so other states do
        // not change this paint.
        mPaint.setColor(getTextColors().getDefaultColor());
    }
}
