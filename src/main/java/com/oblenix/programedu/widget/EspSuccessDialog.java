/*
 * A dialog whose content comes from the inflated binding. The delete icon and the button text both
 * only dismiss it, and setCount writes the success count into the message.
 */
package com.oblenix.programedu.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.oblenix.programedu.databinding.DialogEspSuccessBinding;

/**
 * 配网成功的对话框
 */
public class EspSuccessDialog extends Dialog {
    private DialogEspSuccessBinding binding;

    public EspSuccessDialog(Context context) {
        super(context);
        binding = DialogEspSuccessBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        binding.ivDelete.setOnClickListener(close);
        binding.tvButton.setOnClickListener(close);
    }

    public void setCount(int count) {
        // For example, a count of 2 shows "成功配网2台设备"; this can be called before or after show().
        binding.tvShow.setText("成功配网" + count + "台设备");
    }
}
