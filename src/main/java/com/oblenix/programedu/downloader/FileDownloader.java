/*
 * Downloads one URL with several threads, each fetching its own byte range into a shared file
 * through HTTP Range requests. The constructor reads the size and earlier per-thread progress;
 * download starts threads for unfinished ranges, saves progress rows, then polls every 300 ms,
 * restarting failed threads and reporting percent until all finish or exit is called. update and
 * append are synchronized because all threads share the progress map and total.
 */
package com.oblenix.programedu.downloader;

import android.content.Context;

import com.oblenix.programedu.config.Config;
import com.oblenix.programedu.log.LogUtil;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 多线程断点续传下载，进度记录在FileService中
 */
public class FileDownloader {
    private FileService fileService;
    private String lessonId;
    private String nodeId;
    private String downloadUrl;
    private File saveFile;
    private int fileSize = 0;
    /**
     * Bytes per thread, rounded up so the ranges cover the whole file; the last range may be
     * shorter.
     */
    private int block;
    private int downloadSize = 0;
    /**
     * Thread id, counted from 1, to bytes that thread has written in its own range.
     */
    private Map<Integer, Integer> data;
    private DownloadThread[] threads;
    /**
     * Volatile so worker threads see exit without locking.
     */
    private volatile boolean exit = false;

    public FileDownloader(Context context, String lessonId, String nodeId, String downloadUrl, File fileSaveDir, int threadNum) throws Exception {
        this.fileService = new FileService(context);
        this.lessonId = lessonId;
        this.nodeId = nodeId;
        this.downloadUrl = downloadUrl;
        this.threads = new DownloadThread[threadNum];
        //文件保存为缓存目录下的 fileUrl
        this.saveFile = new File(fileSaveDir, downloadUrl.substring(Config.VIDEO_DOWNLOAD_URL.length()));
        // The save path is the URL with the download base removed, so downloadUrl must start with
        // Config.VIDEO_DOWNLOAD_URL and any subfolders in it become folders.
        this.saveFile.getParentFile().mkdirs();
        HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
        conn.setConnectTimeout(5000);
        if (conn.getResponseCode() != 200) {
            throw new RuntimeException("server no response " + conn.getResponseCode());
        }
        // getContentLength returns -1 when the server sends no length, which the check below
        // rejects.
        this.fileSize = conn.getContentLength();
        conn.disconnect();
        if (this.fileSize <= 0) {
            throw new RuntimeException("Unkown file size ");
        }
        // Example: 10 bytes over 3 threads gives block 4, so the ranges are 0-3, 4-7 and 8-9.
        this.block = (fileSize % threadNum) == 0 ? fileSize / threadNum : fileSize / threadNum + 1;
        //已有记录时从记录处继续
        this.data = fileService.getData(downloadUrl);
        // Saved progress is used only if it has one row per thread and the file is still there;
        // otherwise it starts from zero.
        if (data.size() == threadNum && saveFile.exists()) {
            for (int downLength : data.values()) {
                this.downloadSize += downLength;
            }
            LogUtil.i("已经下载的长度" + this.downloadSize);
        } else {
            data.clear();
        }
    }

    protected synchronized void append(int size) {
        downloadSize += size;
    }

    /**
     * Stores the thread's position both in memory and in the database, so a later FileDownloader
     * for the same URL resumes there.
     */
    protected synchronized void update(int threadId, int pos) {
        this.data.put(threadId, pos);
        this.fileService.update(this.downloadUrl, threadId, pos);
    }

    public boolean getExit() {
        return exit;
    }

    public void exit() {
        this.exit = true;
    }

    private int percent() {
        // Computed in long so size times 100 does not overflow int for large files.
        return (int) (downloadSize * 100L / fileSize);
    }

    public int download(DownloadProgressListener listener) throws Exception {
        RandomAccessFile randOut = new RandomAccessFile(this.saveFile, "rw");
        randOut.setLength(this.fileSize);
        randOut.close();
        URL url = new URL(this.downloadUrl);
        if (this.data.size() != this.threads.length) {
            this.data.clear();
            for (int i = 0; i < this.threads.length; i++) {
                this.data.put(i + 1, 0);
            }
            this.downloadSize = 0;
        }
        for (int i = 0; i < this.threads.length; i++) {
            // length is this thread's share: with block 4 and size 10, thread 3 gets min(4, 10-8)
            // = 2.
            int downLength = this.data.get(i + 1);
            int length = Math.min(block, fileSize - block * i);
            if (downLength < length) {
                this.threads[i] = new DownloadThread(this, url, this.saveFile, this.block, length, downLength, i + 1);
                this.threads[i].start();
            } else {
                this.threads[i] = null;
            }
        }
        // Old rows are removed before saving so each thread has one row for this URL.
        fileService.delete(this.downloadUrl);
        fileService.save(this.downloadUrl, this.data, this.fileSize);
        boolean notFinish = true;
        while (notFinish && !exit) {
            Thread.sleep(300);
            notFinish = false;
            for (int i = 0; i < this.threads.length; i++) {
                if (this.threads[i] != null && !this.threads[i].isFinish()) {
                    notFinish = true;
                    // A thread that threw marks itself -1 and never becomes finished, so it is
                    // replaced here.
                    if (this.threads[i].getDownLength() == -1) {
                        //下载失败的线程从记录处重新下载
                        this.threads[i] = new DownloadThread(this, url, this.saveFile, this.block, this.threads[i].length, this.data.get(i + 1), i + 1);
                        this.threads[i].start();
                    }
                }
            }
            // Progress is reported while threads run, and once more at the end only if the full
            // size arrived.
            if (listener != null && (notFinish || downloadSize == fileSize)) {
                listener.onDownloadSize(percent(), nodeId, lessonId);
            }
        }
        if (downloadSize == this.fileSize) {
            fileService.delete(this.downloadUrl);
        }
        return this.downloadSize;
    }

    /**
     * 下载文件的一段
     */
    private static class DownloadThread extends Thread {
        private FileDownloader downloader;
        private URL downUrl;
        private File saveFile;
        private int block;
        private int length;
        private int downLength;
        private int threadId;
        private volatile boolean finish = false;

        DownloadThread(FileDownloader downloader, URL downUrl, File saveFile, int block, int length, int downLength, int threadId) {
            this.downloader = downloader;
            this.downUrl = downUrl;
            this.saveFile = saveFile;
            this.block = block;
            this.length = length;
            this.downLength = downLength;
            this.threadId = threadId;
        }

        @Override
        public void run() {
            try {
                // Example: thread 2 with block 4, length 4 and 1 byte done requests bytes 5-7.
                int startPos = block * (threadId - 1) + downLength;
                int endPos = block * (threadId - 1) + length - 1;
                HttpURLConnection http = (HttpURLConnection) downUrl.openConnection();
                http.setConnectTimeout(5000);
                http.setRequestProperty("Range", "bytes=" + startPos + "-" + endPos);
                InputStream inStream = http.getInputStream();
                RandomAccessFile threadfile = new RandomAccessFile(this.saveFile, "rw");
                threadfile.seek(startPos);
                byte[] buffer = new byte[8192];
                int offset;
                // exit is checked before each read, so a stop takes effect within one buffer.
                while (!downloader.getExit() && (offset = inStream.read(buffer)) != -1) {
                    threadfile.write(buffer, 0, offset);
                    downLength += offset;
                    // The position is saved after every buffer so a later run resumes from the
                    // last written chunk.
                    downloader.update(this.threadId, downLength);
                    downloader.append(offset);
                }
                threadfile.close();
                inStream.close();
                this.finish = true;
            } catch (Exception e) {
                LogUtil.e("Thread " + this.threadId + ":" + e.getMessage());
                // -1 tells download's polling loop to start a fresh thread from the recorded
                // position.
                this.downLength = -1;
            }
        }

        boolean isFinish() {
            return finish;
        }

        int getDownLength() {
            return downLength;
        }
    }
}
