package com.calleto.lib.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calleto.lib.ui.R;

public class HotGridLayout extends LinearLayout {

    private int imgRes;
    private int txtRes;
    private int dimens;

    public HotGridLayout(Context context) {
        super(context);
        // Attributes must be read before init, which uses imgRes, txtRes and dimens.
        initCustomAttrs(context, null);
        init(context);
    }

    public HotGridLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initCustomAttrs(context, attrs);
        init(context);
    }

    public HotGridLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initCustomAttrs(context, attrs);
        init(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public HotGridLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initCustomAttrs(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        ImageView imageView = new ImageView(context);
        LayoutParams imgParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Weight 1 gives the image all vertical space the text does not need.
        imgParams.weight = 1;
        addView(imageView, imgParams);

        LayoutParams txtParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // dimens is the gap between the image and the text below it.
        txtParams.topMargin = dimens;
        TextView textView = new TextView(context);
        addView(textView, txtParams);

        imageView.setImageResource(imgRes);
        textView.setText(txtRes);
    }

    private void initCustomAttrs(Context context, AttributeSet attrs) {
        // Without attributes, use the same defaults as for attributes left unset.
        if (attrs == null) {
            imgRes = R.drawable.map_mode_passenger;
            txtRes = R.string.app_name;
            dimens = context.getResources().getDimensionPixelOffset(R.dimen.dp5);
            return;
        }
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.HotGridLayout);
        imgRes = arr.getResourceId(R.styleable.HotGridLayout_hot_imageResource,
                R.drawable.map_mode_passenger);
        txtRes = arr.getResourceId(R.styleable.HotGridLayout_hot_textResource,
                R.string.app_name);
        dimens = arr.getDimensionPixelOffset(R.styleable.HotGridLayout_hot_margin,
                context.getResources().getDimensionPixelOffset(R.dimen.dp5));
        // The TypedArray must be recycled once its values are read.
        arr.recycle();
    }

    /**
     * 设置显示的图片宽高
     */
    public void updateImageWidth(int width) {
        // Child 0 is the ImageView added first in init. The new size is set on its existing
        // params.
        View view = getChildAt(0);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = width;
        params.width = width;
    }

}
