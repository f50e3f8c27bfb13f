/*
 * Dialog showing a new version's name and description. Pressing update disables the button, shows
 * the progress area and downloads the package on a new thread into the app's external cache. The
 * worker posts progress, the install step and any failure to a main-looper Handler, so views and
 * startActivity are only touched there. Once the file is saved, it is handed through a
 * FileProvider URI to the system installer and the dialog closes. On any exception a toast is
 * shown and the dialog is dismissed.
 */
package com.oblenix.programedu.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.oblenix.programedu.databinding.DialogUpdateBinding;
import com.oblenix.programedu.log.LogUtil;
import com.oblenix.programedu.model.VersionInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 新版本提示，更新时下载安装包并交给系统安装
 */
public class UpdateDialog extends Dialog {
    private DialogUpdateBinding binding;
    private VersionInfo info;
    /**
     * Bound to the main looper, whichever thread builds the dialog.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public UpdateDialog(Context context, VersionInfo info) {
        super(context);
        this.info = info;
        binding = DialogUpdateBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.tvVersionName.setText(info.getVersionName());
        binding.tvVersionDescribe.setText(info.getVersionDescribe());
        binding.rlUpdateProgress.setVisibility(View.GONE);
        binding.ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        binding.tvUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled so that further taps cannot start a second download writing the same
                // file.
                binding.tvUpdate.setEnabled(false);
                binding.rlUpdateProgress.setVisibility(View.VISIBLE);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        download();
                    }
                }).start();
            }
        });
    }

    private void download() {
        // The file name is fixed, so each download overwrites the previous package.
        final File apk = new File(getContext().getExternalCacheDir(), "programedu.apk");
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(info.getUrl()).openConnection();
            // Taken from the response's Content-Length header, which HttpURLConnection gives as -1
            // when the server sends none.
            final int total = conn.getContentLength();
            InputStream in = conn.getInputStream();
            FileOutputStream out = new FileOutputStream(apk);
            byte[] buffer = new byte[8192];
            int len;
            int current = 0;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                current += len;
                // One post per chunk read; with 8192-byte chunks, a 3 MB package queues about 384
                // updates.
                showProgress(current, total);
            }
            out.close();
            in.close();
            // Posted only after both streams are closed, so the installer never sees a partial
            // file.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    install(apk);
                }
            });
        } catch (Exception e) {
            LogUtil.e("UpdateDialog:" + e.getMessage());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getContext(), "下载失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    dismiss();
                }
            });
        }
    }

    private void showProgress(final int current, final int total) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                binding.pbDownload.setMax(total);
                binding.pbDownload.setProgress(current);
                // Integer division in KB: 1536000 bytes shows as 1500KB.
                binding.tvCurrentsize.setText(current / 1024 + "KB");
                binding.tvTotalsize.setText(total / 1024 + "KB");
            }
        });
    }

    private void install(File apk) {
        // The authority string must equal that of a FileProvider registered for the app, or
        // getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(getContext(), "com.oblenix.programedu.fileprovider", apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The read grant lets the installer open the content URI; NEW_TASK allows starting it from
        // a context that is not an Activity.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
        dismiss();
    }
}
