/*
 * A loading dialog. Tapping outside it does not close it, but the back key still can, because
 * setCancelable keeps Dialog's default of true.
 */
package com.oblenix.programedu.widget;

import android.app.Dialog;
import android.content.Context;

import com.oblenix.programedu.databinding.LayoutRoundProgressBinding;

/**
 * 加载中的进度框
 */
public class RoundProgressDialog extends Dialog {

    public RoundProgressDialog(Context context) {
        super(context);
        setContentView(LayoutRoundProgressBinding.inflate(getLayoutInflater()).getRoot());
        setCanceledOnTouchOutside(false);
    }
}
