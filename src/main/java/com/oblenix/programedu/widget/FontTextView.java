/*
 * Declares only the constructor used when a layout is inflated, so the view can appear in XML but
 * cannot be created in code from a Context alone. It adds no behaviour beyond TextView.
 */
package com.oblenix.programedu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 布局中使用的文字控件
 */
public class FontTextView extends TextView {

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
