/*
 * FTP client for one host. Each public operation opens a new connection on Config.FTP_PORT, logs
 * in anonymously in passive binary mode, does its work and disconnects, reporting each step to a
 * listener as one of the status strings. Uploads go into a remote directory, created if needed,
 * one file at a time, with a progress call for each block written. Listing returns the names under
 * a remote path. One FTPClient field is shared by every call on the object.
 */
package com.oblenix.programedu.util;

import com.oblenix.programedu.config.Config;
import com.oblenix.programedu.log.LogUtil;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * S7设备的ftp客户端，每一步通过监听报告给页面
 */
public class FTPUtil {
    /**
     * These strings are both the step names passed to listeners and text that can be shown as is.
     */
    public static final String FTP_CONNECT_SUCCESS = "ftp连接成功";
    public static final String FTP_CONNECT_FAIL = "ftp连接失败";
    public static final String FTP_UPLOADING = "ftp文件正在上传";
    public static final String FTP_UPLOAD_SUCCESS = "ftp文件上传成功";
    public static final String FTP_UPLOAD_FAIL = "ftp文件上传失败";

    private FTPClient ftpClient;
    private String hostName;

    public interface UploadProgressListener {
        /**
         * uploadSize and file are 0 and null for the connect and final steps; while uploading,
         * uploadSize is the count of bytes of that file sent so far.
         */
        void onUploadProgress(String currentStep, long uploadSize, File file);
    }

    public interface DeleteFileProgressListener {
        void onDeleteProgress(String currentStep);
    }

    public FTPUtil(String hostName) {
        this.hostName = hostName;
        this.ftpClient = new FTPClient();
    }

    private void openConnect() throws IOException {
        // Set before connect so that the control channel, which carries the file names, uses
        // UTF-8.
        ftpClient.setControlEncoding("UTF-8");
        ftpClient.connect(hostName, Config.FTP_PORT);
        // Login is tried only when the connect reply is positive; either failure drops the
        // connection and raises an IOException carrying the server's reply.
        if (!FTPReply.isPositiveCompletion(ftpClient.getReplyCode()) || !ftpClient.login("anonymous", "")) {
            closeConnect();
            throw new IOException("connect fail: " + ftpClient.getReplyString());
        }
        // Passive mode and binary type are set after login; binary type sends the bytes unchanged.
        ftpClient.enterLocalPassiveMode();
        ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
    }

    private void closeConnect() throws IOException {
        if (ftpClient.isConnected()) {
            ftpClient.disconnect();
        }
    }

    /**
     * 上传多个文件到remotePath
     */
    public void uploadMultiFile(List<File> files, String remotePath, UploadProgressListener listener) throws IOException {
        try {
            openConnect();
            listener.onUploadProgress(FTP_CONNECT_SUCCESS, 0, null);
        } catch (IOException e) {
            // A connect failure is logged and reported to the listener, then the method returns
            // without throwing.
            LogUtil.e("uploadMultiFile:" + e.getMessage());
            listener.onUploadProgress(FTP_CONNECT_FAIL, 0, null);
            return;
        }
        // The result of makeDirectory is not checked, because the directory may already exist;
        // whether the upload can go ahead is decided by changeWorkingDirectory.
        ftpClient.makeDirectory(remotePath);
        boolean flag = ftpClient.changeWorkingDirectory(remotePath);
        for (File file : files) {
            // Once flag is false, the && skips uploadingSingle, so no further files are sent after
            // the first failure.
            flag = flag && uploadingSingle(file, listener);
        }
        listener.onUploadProgress(flag ? FTP_UPLOAD_SUCCESS : FTP_UPLOAD_FAIL, 0, null);
        closeConnect();
    }

    private boolean uploadingSingle(File file, UploadProgressListener listener) {
        try {
            InputStream in = new FileInputStream(file);
            // A null stream means the server would not open the data transfer for this name.
            OutputStream out = ftpClient.storeFileStream(file.getName());
            if (out == null) {
                in.close();
                return false;
            }
            byte[] buffer = new byte[8192];
            long size = 0;
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                size += len;
                // With full reads, a 20000-byte file reports 8192, 16384 and then 20000.
                listener.onUploadProgress(FTP_UPLOADING, size, file);
            }
            out.close();
            in.close();
            // The data stream must be closed before completePendingCommand reads the transfer's
            // final reply; that reply decides the result.
            return ftpClient.completePendingCommand();
        } catch (IOException e) {
            LogUtil.e("uploadingSingle:" + e.getMessage());
            return false;
        }
    }

    /**
     * 获取remotePath下的文件名
     */
    public String[] getFileList(String remotePath, DeleteFileProgressListener listener) throws IOException {
        try {
            openConnect();
            listener.onDeleteProgress(FTP_CONNECT_SUCCESS);
        } catch (IOException e) {
            // Unlike the upload, a connect failure here is reported and then rethrown to the
            // caller.
            listener.onDeleteProgress(FTP_CONNECT_FAIL);
            throw e;
        }
        // Commons-net returns null from listNames when the listing cannot be completed.
        String[] names = ftpClient.listNames(remotePath);
        closeConnect();
        return names;
    }
}
