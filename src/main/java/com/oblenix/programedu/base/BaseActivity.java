/*
 * Base for the app's screens: onCreate runs setLayout, bindOnClick and initData in that order, so
 * views exist before listeners and data are attached; it also offers a toast callable from any
 * thread and one reusable loading dialog.
 */
package com.oblenix.programedu.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.oblenix.programedu.widget.RoundProgressDialog;

/**
 * 页面基类
 */
public abstract class BaseActivity extends Activity {
    /**
     * The activity itself, kept as a Context for subclasses and for the toast.
     */
    public Context _context;
    private RoundProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _context = this;
        setLayout();
        bindOnClick();
        initData();
    }

    public abstract void setLayout();

    public abstract void bindOnClick();

    public abstract void initData();

    public void showToast(final String msg) {
        // Posted to the UI thread so background callbacks can show messages.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(_context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void showLoading() {
        // Created once on first use and reused; a call while it is already shown does nothing.
        if (progressDialog == null) {
            progressDialog = new RoundProgressDialog(this);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void cancelLoading() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
