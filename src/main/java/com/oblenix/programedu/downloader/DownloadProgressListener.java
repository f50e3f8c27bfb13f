/*
 * Called from FileDownloader.download about every 300 ms while a download runs.
 */
package com.oblenix.programedu.downloader;

/**
 * 下载进度，percent为100时下载完成
 */
public interface DownloadProgressListener {
    void onDownloadSize(Integer percent, String nodeId, String lessonId);
}
