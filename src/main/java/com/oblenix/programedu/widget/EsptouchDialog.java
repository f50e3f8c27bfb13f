/*
 * Shows configuring-in-progress content and starts with the failure section hidden. fail() hides
 * the progress view and its text and shows the failure section in the same dialog. Only the close
 * icon notifies the CallBack before dismissing, while the retry text just dismisses.
 */
package com.oblenix.programedu.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.oblenix.programedu.databinding.DialogEspTouchBinding;

/**
 * 正在配网的对话框，配网失败时显示失败状态
 */
public class EsptouchDialog extends Dialog {
    private DialogEspTouchBinding binding;
    private CallBack callBack;

    public interface CallBack {
        void cancel();
    }

    public EsptouchDialog(Context context) {
        super(context);
        binding = DialogEspTouchBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // The failure section starts out hidden, so it only appears after fail() is called.
        binding.rlFail.setVisibility(View.GONE);
        binding.ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback is optional; if setCallBack was not called, closing still dismisses
                // the dialog but nothing is cancelled.
                if (callBack != null) {
                    callBack.cancel();
                }
                dismiss();
            }
        });
        binding.tvTry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * This only changes view visibility, so it can be called while the dialog is showing and does
     * not dismiss it.
     */
    public void fail() {
        binding.gv1.setVisibility(View.GONE);
        binding.tvContent.setVisibility(View.GONE);
        binding.rlFail.setVisibility(View.VISIBLE);
    }
}
