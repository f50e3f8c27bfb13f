/*
 * Writes files into Config.DIR_CODE_SAVE, either copied from the app's assets or from a code
 * string; both create the folder when needed and replace any file of the same name.
 */
package com.oblenix.programedu.util;

import android.content.Context;

import com.oblenix.programedu.config.Config;
import com.oblenix.programedu.log.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * 待上传到S7设备的文件，保存在Config.DIR_CODE_SAVE
 */
public class FileUtil {

    private static File codeFile(String name) {
        File dir = new File(Config.DIR_CODE_SAVE);
        if (!dir.exists()) {
            // mkdirs also makes missing parent folders.
            dir.mkdirs();
        }
        return new File(dir, name);
    }

    //把assets中的文件拷贝为 DIR_CODE_SAVE + name
    public static void getAssetsFile(Context context, String assetPath, String name) {
        try {
            InputStream in = context.getAssets().open(assetPath);
            // FileOutputStream truncates an existing file, so a second copy replaces the first.
            OutputStream out = new FileOutputStream(codeFile(name));
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.close();
            in.close();
        } catch (IOException e) {
            // Errors are only logged, so callers get no sign that the copy failed.
            LogUtil.e("getAssetsFile:" + e.getMessage());
        }
    }

    //把代码写入 DIR_CODE_SAVE + name
    public static void writeCodeToFile(String content, String name) {
        try {
            OutputStream out = new FileOutputStream(codeFile(name));
            // Encoded as UTF-8 regardless of the device default.
            out.write(content.getBytes(StandardCharsets.UTF_8));
            out.close();
        } catch (IOException e) {
            LogUtil.e("writeCodeToFile:" + e.getMessage());
        }
    }
}
