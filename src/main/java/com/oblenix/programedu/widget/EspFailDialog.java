/*
 * A dialog whose content comes from the inflated binding. The fail icon and the retry text both
 * only dismiss it, and setCount fills in the failure count.
 */
package com.oblenix.programedu.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.oblenix.programedu.databinding.WifiStatusDialogBinding;

/**
 * 部分设备配网失败的对话框
 */
public class EspFailDialog extends Dialog {
    private WifiStatusDialogBinding binding;

    public EspFailDialog(Context context) {
        super(context);
        binding = WifiStatusDialogBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        binding.ivFail.setOnClickListener(close);
        binding.tvTry.setOnClickListener(close);
    }

    public void setCount(int count) {
        // The binding is created in the constructor, so this works before or after show(); for
        // example, a count of 3 shows "有3台设备配网失败".
        binding.tvContent.setText("有" + count + "台设备配网失败");
    }
}
