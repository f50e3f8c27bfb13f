/*
 * ImageView that shows the gif_loading drawable when inflated from a layout; it has only the
 * layout-inflation constructor.
 */
package com.oblenix.programedu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.oblenix.programedu.R;

/**
 * 布局中使用的加载动画控件(动画图片缺失，显示橙色圆点)
 */
public class GifView extends ImageView {

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setImageResource(R.drawable.gif_loading);
    }
}
