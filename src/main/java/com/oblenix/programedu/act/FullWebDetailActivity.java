/*
 * Hosts the app's HTML interface from bundled assets in a WebView and serves as its native side:
 * the page calls the "control" bridge, and results go back through global JavaScript functions run
 * with loadUrl. The bridge starts one download thread per lesson file and rebuilds progress from
 * FileService records. It also talks to hardware over BLE through the shared BluetoothLeClass, or
 * over UDP and FTP once a device is picked. Wi‑Fi broadcasts keep the SSID, BSSID and a status
 * flag current, and an EspTouch AsyncTask uses them to provision devices. Other parts handle the
 * version check, the H5 file chooser and the camera or gallery results.
 */
package com.oblenix.programedu.act;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.espressif.iot.esptouch.EsptouchTask;
import com.espressif.iot.esptouch.IEsptouchResult;
import com.espressif.iot.esptouch.IEsptouchTask;
import com.espressif.iot.esptouch.util.ByteUtil;
import com.espressif.iot.esptouch.util.TouchNetUtil;
import com.google.gson.reflect.TypeToken;
import com.oblenix.programedu.R;
import com.oblenix.programedu.base.BaseActivity;
import com.oblenix.programedu.ble.BleUtils;
import com.oblenix.programedu.ble.BluetoothLeClass;
import com.oblenix.programedu.config.Config;
import com.oblenix.programedu.downloader.DownloadProgressListener;
import com.oblenix.programedu.downloader.FileDownloader;
import com.oblenix.programedu.downloader.FileService;
import com.oblenix.programedu.log.LogUtil;
import com.oblenix.programedu.mannager.DataManager;
import com.oblenix.programedu.mannager.UserManager;
import com.oblenix.programedu.model.DeviceInfoData;
import com.oblenix.programedu.model.Node;
import com.oblenix.programedu.model.ResponseData;
import com.oblenix.programedu.model.User;
import com.oblenix.programedu.model.VersionInfo;
import com.oblenix.programedu.net.BaseNetAgent;
import com.oblenix.programedu.net.OnNetResponseListener;
import com.oblenix.programedu.util.FTPUtil;
import com.oblenix.programedu.util.FileUtil;
import com.oblenix.programedu.util.GsonUtil;
import com.oblenix.programedu.util.IntentUtil;
import com.oblenix.programedu.util.NetWorkUtils;
import com.oblenix.programedu.util.PermissUtil;
import com.oblenix.programedu.util.StringUtil;
import com.oblenix.programedu.util.UdpUtil;
import com.oblenix.programedu.util.VersionUtil;
import com.oblenix.programedu.widget.ChooseImagePopWin;
import com.oblenix.programedu.widget.EspFailDialog;
import com.oblenix.programedu.widget.EspSuccessDialog;
import com.oblenix.programedu.widget.EsptouchDialog;
import com.oblenix.programedu.widget.UpdateDialog;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 打开webview
 */
public class FullWebDetailActivity extends BaseActivity {
    /**
     * Intent extra key for a page address.
     */
    public static final String WEB_URL = "web_url";
    /**
     * Request string sent over BLE once the connection poll in connectRun sees the link up; the
     * device's reply comes back through bleNotify.dealStr.
     */
    public final static String DEVICE_INFO = "getDeviceInfo";
    /**
     * Becomes true the first time page progress reaches 100 and is never reset. Only sendInfoToJs
     * checks it; the other page callbacks run whether or not the page has finished.
     */
    private boolean  isLoadFinish = false;
    /**
     * Hardware type chosen by the page through setDeviceType. The code compares it with "bot", "c"
     * and "s7"; while it is still empty, bleNotify.dealStr forwards nothing.
     */
    private String deviceType = "";
    private static final String TOKEN = "TOKEN";
    private static final String TAG = "FullWebActivity";
    /**
     * Request codes for camera and gallery results. onActivityResult also handles the literal
     * codes 400 and 101.
     */
    private static final int PHOTO_REQUEST_TAKEPHOTO = 100;
    private static final int PHOTO_REQUEST_GALLERY = 200;
    private static final int PHOTO_REQUEST_CUT = 300;
    public EsptouchDialog esptouchDialog;
    private static final int FAILURE = -1;
    /**
     * Status value that makes sendWifi refuse to provision. It is set for a 5 GHz network or when
     * no location provider is enabled.
     */
    private static final int UNSUPPORTED = 1;
    private static boolean mDestroyed;
    private WebView webView;
    private View view;
    /**
     * Output URI of the picture being taken. It is stored before the camera starts, and
     * onActivityResult hands this field to the page rather than reading the result intent.
     */
    private Uri imageUri = null;
    private String mCurrentPhotoPath;
    /**
     * Root of the lesson file cache. Downloads are written here, and cached files are looked up
     * here by each node's file URL.
     */
    private File saveDir;
    /**
     * Store of per-URL download progress records. getCountData reads them and delete removes them.
     */
    private FileService fileService;
    private ChooseImagePopWin choosePhotoPW = null;
    /**
     * File-chooser callback from onShowFileChooser, which takes an array of URIs. onActivityResult
     * checks this one first, so it wins whenever it has been set.
     */
    private ValueCallback<Uri[]> mFilePathCallback = null;
    /**
     * Single-URI callback from the openFileChooser variants. It is set to null after each delivery
     * so that one result is never sent twice.
     */
    private ValueCallback<Uri> mUploadMsg = null;
    /**
     * Keeps the receiver from being registered twice and from being unregistered when it never
     * was.
     */
    private boolean mReceiverRegistered = false;
    /**
     * Latest Wi‑Fi name with surrounding quotes removed, or Config.UNCONNECT_WIFI. A null WifiInfo
     * clears neither this field nor mBssid.
     */
    private String mSsid;
    /**
     * BSSID of the current network. sendWifi parses it into bytes for EspTouch, and getWifiName
     * reports an empty name while it is empty.
     */
    private String mBssid;
    /**
     * The single provisioning task in flight. sendWifi cancels any previous one, and it is cleared
     * in onPostExecute or when Wi‑Fi info goes null.
     */
    private EsptouchAsyncTask mTask;
    /**
     * Value supplied by the page and passed on to the device picker in chooseDevice.
     */
    private String communicateType = "";
    /**
     * Logged-in user, read again on every onResume. The bridge returns null or -1 from it when
     * nobody is logged in.
     */
    private User user;

    public String getCommunicateType() {
        return communicateType;
    }

    public void setCommunicateType(String communicateType) {
        this.communicateType = communicateType;
    }

    @Override
    public void setLayout() {
        // The workaround is attached right after setContentView, so the content view already
        // exists when it takes hold.
        setContentView(R.layout.act_full_web);
        //处理沉浸式
        AndroidBug5497Workaround.assistActivity(this);
    }

    @Override
    public void initData() {
        // Every cached lesson file lives under this directory, which is created when missing.
        saveDir = getApplicationContext().getExternalCacheDir();
        if(!saveDir.exists()){
            saveDir.mkdirs();
            LogUtil.i("创建页面是  初始化的保存文件夹的路径"+saveDir.getAbsolutePath());
        }

        fileService = new FileService(getApplicationContext());
        webView = findViewById(R.id.webView);
        view = findViewById(R.id.view);
        // Everything the user sees comes from this bundled single-page app. The bridge and the
        // page callbacks all assume that page is the one loaded.
        webView.loadUrl("file:///android_asset/build/index.html");
        WebSettings webSettings = webView.getSettings();
        //允许访问文件
        webSettings.setAllowFileAccess(true);
        // 启用或禁用DOM存储
        webSettings.setDomStorageEnabled(true);
        //支持js
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        //设置缓存模式
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        // The page sees the user agent string from Config.CHROME_VERSION instead of the WebView
        // default.
        webSettings.setUserAgentString(Config.CHROME_VERSION);

        //注入js接口
        webView.addJavascriptInterface(new JsInterface(), "control");
        //禁止调用手机浏览器
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads every link in this same WebView instead of handing it to an external
                // browser. Returning true tells the WebView the load has been taken care of.
                view.loadUrl(url);
                return true;
            }
        });
        // Overlay view, hidden at start and hidden again by hideLoading.
        view.setVisibility(View.GONE);
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Gives the WebView focus on touch down or up, which focused inputs in the page
                // need for key input. Returning false still lets the WebView handle the event
                // itself.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        if (!v.hasFocus()) {
                            v.requestFocus();
                        }
                        break;
                }
                return false;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress can report 100 more than once; every report after the first just sets
                // true again.
                if (newProgress == 100) {
                    isLoadFinish = true;
                }
            }

            // WebView支持H5的File，弹出选择图片的窗口
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                //在这里处理相册数据为uri ，再交给Html
                mFilePathCallback = filePathCallback;
                // Returning true claims the request, so the stored callback must later get a
                // value. onActivityResult or the cancel button sends it one.
                showChooseImageDialog();
                return true;
            }

            // Variants with a single URI for older WebView versions. Each stores mUploadMsg and
            // opens the same picker.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                mUploadMsg = uploadMsg;
                showChooseImageDialog();
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                mUploadMsg = uploadMsg;
                showChooseImageDialog();
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType,
                                        String capture) {
                mUploadMsg = uploadMsg;
                showChooseImageDialog();
            }

        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Makes the page debuggable from desktop developer tools on KitKat and later.
            WebView.setWebContentsDebuggingEnabled(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Android M and later ask for storage access here; older versions ask for location.
            PermissUtil.verifyStoragePermissions(this);
        } else {
            PermissUtil.requestLocation(this);
        }
        // Wi‑Fi state begins to flow from this point. The first sticky network broadcast fills
        // mSsid and mBssid before provisioning can run.
        registerBroadcastReceiver();
    }

    /**
     * JSONObject.quote escapes the name into a double-quoted JS string literal, and String.valueOf
     * turns a null name into "null". This method calls loadUrl directly, so callers must already
     * be on the UI thread, as the receiver and getWifiName are.
     */
    public void onWiFiName(String wifiName){
        webView.loadUrl("javascript:onWiFiName(" + JSONObject.quote(String.valueOf(wifiName)) + ")");
    }

    public void blackScreen() {
        // Calls loadUrl directly, with no switch to the UI thread.
        webView.loadUrl("javascript:blackScreen()");
    }

    /**
     * Forwards device data to the page's dealMessage. Until the page has finished loading, the
     * message is dropped rather than queued.
     */
    public void sendInfoToJs(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isLoadFinish) {
                    webView.loadUrl("javascript:dealMessage(" + JSONObject.quote(String.valueOf(msg)) + ")");
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The page decides what Back does. Leaving the app goes through its call to quit.
        goback();
    }

    /**
     * Posted to the UI thread because both the back key and other threads may call it.
     */
    public void goback() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:goback()");
            }
        });
    }

    /**
     * The name is quoted with JSONObject.quote, so quotes or backslashes in a device name reach
     * the page as plain text.
     */
    public void connecting(final String deviceName) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:connecting(" + JSONObject.quote(String.valueOf(deviceName)) + ")");
            }
        });
    }

    public void connectSuccess(final String deviceName) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:connectSuccess(" + JSONObject.quote(String.valueOf(deviceName)) + ")");
            }
        });
    }

    /**
     * Sends the chosen UDP device to the page as its Gson JSON text inside single quotes.
     */
    public void connectUdp(final DeviceInfoData deviceInfoData) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:connectUdp('" +GsonUtil.instance().toJson(deviceInfoData)+ "')");
            }
        });
    }

    public void disconnect() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:disconnect()");
            }
        });
    }

    public void connectTypeError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:connectTypeError()");
            }
        });
    }

    /**
     * fileArr is a Gson JSON array string; the page gets it as a string to parse.
     */
    public void onFtpList(final String fileArr) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:onFtpList('" + fileArr + "')");
            }
        });
    }

    public void onFtpPutSuccess() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:onFtpPutSuccess()");
            }
        });
    }

    public void onWriteFileSuccess() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:onWriteFileSuccess()");
            }
        });
    }

    public void onFtpError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:onFtpError()");
            }
        });
    }

    /**
     * Reports the installed version name as a string.
     */
    public void onSoftwareVersion() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:onSoftwareVersion('" + VersionUtil.getVersionName(_context)+ "')");
            }
        });
    }

    /**
     * Called from download and bridge threads, so the UI thread runs the loadUrl. All three values
     * go to the page as strings.
     */
    public void fileCachePercent(final Integer percent, final String nodeId, final String lessonId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.i("下载进度-----" + String.valueOf(percent));
                LogUtil.i("下载进度--nodeId---" + nodeId);
                LogUtil.i("下载进度--lessonId---" + lessonId);
                webView.loadUrl("javascript:fileCachePercent('" + String.valueOf(percent) + "'" + ",'" + nodeId +"','" + lessonId + "')");
            }
        });
    }

    public void fileCacheLose(final String lessonId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:fileCacheLose('" + lessonId + "')");
            }
        });
    }

    public void fileCacheComplete(final String nodeId, final String lessonId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:fileCacheComplete('" + nodeId + "'" + ",'" + lessonId +"')");
            }
        });
    }

    public void fileCachePath(final String path) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Adds a trailing slash, so the page can join a file URL straight onto the path.
                webView.loadUrl("javascript:fileCachePath('" + path+ "/" + "')");
            }
        });
    }

    /**
     * Sends "1" when the network is connected and "0" when it is not.
     */
    public void internetAvailable(final String isConnect) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:internetAvailable('" + isConnect + "')");
            }
        });
    }


    /**
     * Every task started is added here. exit scans the list to stop all tasks for one lesson.
     */
    private List<DownloadTask> taskList = new ArrayList<DownloadTask>();

    /**
     * 开始下载的方法
     * ps:主要对文件下载管理
     *
     * @param path:下载路径
     * @param savDir:下载存储的路径
     */
    private void download(final String lessonId, final String nodeId, final String path, File savDir) {
        // Each node file gets its own thread. One lesson can therefore have several tasks running
        // at once.
        DownloadTask task = new DownloadTask(lessonId, nodeId, path, savDir);
        taskList.add(task);
        new Thread(task).start();
    }

    /**
     * Stops every task with a matching lessonId, which can be several node files at once. A
     * lessonId of null matches nothing.
     */
    private void exit(String lessonId) {
        for (DownloadTask task : taskList) {
            if (task != null && task.lessonId.equals(lessonId))
                task.exit();
        }
    }

    /**
     * Downloads one node file on its own thread and reports progress through the page callbacks
     * for that node and lesson.
     */
    private final class DownloadTask implements Runnable {
        private String nodeId;
        private String lessonId;
        private String path;
        private File saveDir;
        private FileDownloader loader;

        //实时更新的进度
        DownloadProgressListener downloadProgressListener = new DownloadProgressListener() {
            @Override
            public void onDownloadSize(Integer percent, String nodeId,String lessonId) {
                if (percent == 100) {
                    fileCacheComplete(nodeId,lessonId);
                } else {
                    fileCachePercent(percent, nodeId, lessonId);
                }
            }
        };

        public DownloadTask(String lessonId, String nodeId, String path, File saveDir) {
            this.lessonId = lessonId;
            this.nodeId = nodeId;
            this.path = path;
            this.saveDir = saveDir;
        }

        /**
         * loader is only assigned inside run, so exit called before the thread gets there does
         * nothing.
         */
        public void exit() {
            if (null != this.loader) this.loader.exit();
        }

        public void run() {
            try {
                LogUtil.i("下载路径");
                loader = new FileDownloader(FullWebDetailActivity.this.getApplicationContext(), this.lessonId, this.nodeId,
                        this.path, this.saveDir, 3);

                // Blocks this worker thread until the download ends or exit stops the loader.
                loader.download(downloadProgressListener);
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure marks the whole lesson as lost, not only this node.
                fileCacheLose(lessonId);
            }
        }
    }


    /**
     * Time of the last quit press that showed the warning; used for the two-second double press.
     */
    private long exitTime = 0;
    /**
     * One progress dialog shared by sendMessage and modifyName. It is created on first use, on the
     * UI thread.
     */
    private EsptouchDialog bleDialog;

    /**
     * Methods the page can call as control.*. Each runs on a WebView background thread, so UI work
     * in them is posted with runOnUiThread.
     */
    public class JsInterface {

        @JavascriptInterface
        public void destory() {
            finish();
        }

        @JavascriptInterface
        public void changeLocationHref(String path) {
            // Opens the given path in another web detail screen and leaves this one in place.
            IntentUtil.startWebDetailActivity(_context,path);
        }

        @JavascriptInterface
        public void quit() {
            // Two presses within two seconds leave the app. Example: exitTime 0, press at 10000 ms
            // gives 10000 > 2000, so the toast shows and exitTime becomes 10000; a press at 11500
            // ms gives 1500, so System.exit(0) runs.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序"
                        , Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                System.exit(0);
            }
        }

        @JavascriptInterface
        public void setCommunicateType(String communicateType){
            FullWebDetailActivity.this.communicateType = communicateType;
        }

        //设置硬件类型
        @JavascriptInterface
        public void setDeviceType(String type) {
            // mBLE must already be set by onResume. Any type other than "bot" also gets a UDP
            // helper that starts listening. udpUtil stays null until such a type is set, and UDP
            // sends and getUdpDevice depend on it.
            deviceType = type;
            mBLE.setDeviceType(deviceType);
            if (!deviceType.equals("bot")) {
                udpUtil = UdpUtil.getInstance(_context, deviceType);
                udpUtil.setNotify(udpNotify);
                udpUtil.receiveMsg();
            }
        }

        @JavascriptInterface
        public void getFileCachesPercent(final String lessonId, String nodeArray) {
            // nodeArray is a JSON list of Node. Each node's file is checked under saveDir, and its
            // progress records are looked up by full download URL.
            ArrayList<Node> nodeConvert = GsonUtil.instance().fromJson(nodeArray, new TypeToken<List<Node>>() {//解析后的数据
            }.getType());
            String absolutePath = saveDir.getAbsolutePath();
            for (Node convertNode : nodeConvert) {
                File file = new File(absolutePath+"/" + convertNode.getFileUrl());
                List<Map> downloadCount = fileService.getCountData(Config.VIDEO_DOWNLOAD_URL + convertNode.getFileUrl());
                // A file with no progress records counts as fully cached. A file that has records
                // is partial, and its progress is rebuilt from them.
                if (file.exists()) {
                    if(downloadCount.size()==0)
                    {
                        fileCacheComplete(convertNode.getId(),lessonId);
                        continue;
                    }
                    // Adds downlength over all records and takes allLength from the last one.
                    // Example: records of 300 and 200 with allLength 1000 give 500 × 100 / 1000 =
                    // 50. With allLength 0 the float result is not finite, and the BigDecimal
                    // constructor throws NumberFormatException.
                    int downLength = 0;
                    int allLength = 0;
                    for (Map map : downloadCount) {
                        downLength = downLength + ((Integer) map.get("downlength")).intValue();
                        allLength = (Integer) map.get("allLength");
                    }
                    // Rounds half-up to two places, then the int cast drops the fraction: 66.666
                    // becomes 66.67 and then 66.
                    BigDecimal quotient = new BigDecimal(downLength * 100f / allLength).setScale(2, BigDecimal.ROUND_HALF_UP);
                    int transactPercent = (int) quotient.doubleValue();
                    fileCachePercent(transactPercent, convertNode.getId(), lessonId);//叠加进度
                } else {
                    // A missing file marks the lesson lost, once for each such node, so the page
                    // can get this call more than once.
                    fileCacheLose(lessonId);
                }

            }
        }

        /**
         * 检查网络是否可用
         */
        @JavascriptInterface
        public void checkInternetAvailable() {
            // "1" means connected and "0" means not. The result goes back through
            // internetAvailable, not as a return value.
            String isConnect = "0";
            if (NetWorkUtils.isNetworkConnected(getApplicationContext())) {
                isConnect = "1";
            }
            internetAvailable(isConnect);
        }

        //获取缓存路径
        @JavascriptInterface
        public void getCachePath() {
            //返回缓存路径
            LogUtil.i("获取缓存路径---" + saveDir.getAbsolutePath());
            fileCachePath(saveDir.getAbsolutePath());
        }

        //暂停下载
        @JavascriptInterface
        public void pauseFileCaches(final String lessonId) {
            // Stops the loaders of every task for the lesson; their entries stay in taskList.
            exit(lessonId);
        }

        //删除缓存
        @JavascriptInterface
        public void deleteFileCaches(String lessonId, String nodeArray) {
            // Removes the record keyed by node name for every node. The URL-keyed record and the
            // file go only when the file exists, and then all of the lesson's tasks are stopped
            // first, not only this node's.
            ArrayList<Node> convertNodes = GsonUtil.instance().fromJson(nodeArray, new TypeToken<List<Node>>() {
            }.getType());
            String absolutePath = saveDir.getAbsolutePath();
            for (Node node : convertNodes) {
                File file = new File(absolutePath +"/"+ node.getFileUrl());
                fileService.delete(node.getNodeName());
                if (file.exists()) {
                    exit(lessonId);
                    fileService.delete(Config.VIDEO_DOWNLOAD_URL + node.getFileUrl());
                    file.delete();
                }
            }
        }

        //创建下载任务
        @JavascriptInterface
        public void createDownloadTask(String lessonId, String nodeArray) {
            // Download URL is Config.VIDEO_DOWNLOAD_URL plus the node's file URL. A download
            // starts only while external storage is mounted; otherwise a toast shows for that
            // node.
            ArrayList<Node> nodes = GsonUtil.instance().fromJson(nodeArray, new TypeToken<List<Node>>() {
            }.getType());
            String downloadUrl = Config.VIDEO_DOWNLOAD_URL;
            for (Node node : nodes) {
                String fileName = node.getFileUrl();
                LogUtil.i("下载节点文件名称-----"+fileName);
                String path = downloadUrl + fileName;

                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    String[] mPermissionList = new String[]{
                            "android.permission.WRITE_EXTERNAL_STORAGE",
                            "android.permission.READ_EXTERNAL_STORAGE"
                    };
                    // requestPermissions returns at once, and the download thread starts in the
                    // same step, before the user answers.
                    ActivityCompat.requestPermissions(FullWebDetailActivity.this, mPermissionList, REQUEST_PERMISSION);
                    download(lessonId, node.getId(), path, saveDir);
                } else {
                    Toast.makeText(getApplicationContext(), R.string.sdcarderror, Toast.LENGTH_LONG).show();
                }
            }
            // With an empty node array the loop does nothing and get(0) throws
            // IndexOutOfBoundsException.
            LogUtil.i("==========================" + nodes.get(0).getNodeName());
        }


        @JavascriptInterface
        public void getSoftwareVersion() {
            onSoftwareVersion();
        }

        @JavascriptInterface
        public void checkSoftwareVersion() {
            // getVersion shows toasts and dialogs and sets up the request, so it runs on the UI
            // thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getVersion();
                }
            });
        }

        @JavascriptInterface
        public String getUserid() {
            // Returns null when no user is logged in; getRoleId returns -1 in that case.
            return user != null ? user.getUserid() :null;
        }

        @JavascriptInterface
        public int getRoleId() {
            return user != null ? user.getRoleId() : -1;
        }

        @JavascriptInterface
        public void sendMessage(final String... params) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (params != null) {
                        if (params.length == 1) {
                            if (mBLE.isConnect()) {
                                // Payloads containing this marker first get the progress dialog,
                                // posted to the UI thread, followed by a 300 ms pause before
                                // sending.
                                if (params[0].contains("c56a3c")) {
                                    try {
                                        runOnUiThread(new Runnable() { //对话框只能在主线程创建
                                        public void run() {
                                        if (bleDialog == null) {
                                            bleDialog = new EsptouchDialog(_context);
                                            bleDialog.setCanceledOnTouchOutside(false);
                                        }
                                        if (!bleDialog.isShowing()) {
                                            bleDialog.show();
                                        }
                                        }});
                                        Thread.sleep(300);
                                    } catch (Exception ignore) {
                                    }
                                }
                                // "bot" devices get sendBotCode and every other type gets
                                // sendQuick.
                                if ("bot".equals(deviceType)) {
                                    mBLE.sendBotCode(params[0]);
                                } else {
                                    mBLE.sendQuick(params[0]);
                                }

                            } else {
                                showToast("您未连接硬件设备");
                            }

                        } else if (params.length == 2) {
                            // Needs udpUtil, which exists only after setDeviceType has been given
                            // a type other than "bot".
                            udpUtil.sendMsg(params[1], params[0]);
                        }
                    }
                }
            }).start();
        }

        /**
         * 准备文件并通过FTP上传到已连接的设备
         *
         * @param nameArray 文件名的JSON数组
         */
        @JavascriptInterface
        public void ftpPut(String nameArray) {
            // nameArray is a JSON list of file names. Uploading needs a chosen UDP device
            // (deviceInfoData); otherwise a toast shows on the UI thread.
            LogUtil.e("ftpPut:" + nameArray);
            final List<String> names = GsonUtil.instance().fromJson(nameArray, new TypeToken<List<String>>() {
            }.getType());
            if (deviceInfoData != null) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // A null or empty list means nothing is uploaded and the page gets no
                        // callback.
                        if (!StringUtil.isNullCollect(names)) {
                            //1.非 .py 文件从Assets中取出
                            for (String name : names) {
                                // uploadFile reads every name from Config.DIR_CODE_SAVE. Only the
                                // non-.py names are fetched here, from the s7img asset folder; .py
                                // names must already be in place.
                                if (!name.endsWith(".py")) {
                                    FileUtil.getAssetsFile(_context, "s7img/" + name, name);
                                }
                            }
                            //2.上传文件到设备
                            uploadFile(deviceInfoData.getDeviceIp(), names);
                        }

                    }
                }).start();
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast("您未连接S7设备");
                    }
                });
            }
        }

        /**
         * 获取本地FTP地址下的文件
         */
        @JavascriptInterface
        public void getFtpList() {
            if (deviceInfoData != null) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Lists the device's FTP root path. A failed connection is reported
                            // through onFtpError, and any exception is swallowed without a
                            // callback.
                            FTPUtil ftpUtil = new FTPUtil(deviceInfoData.getDeviceIp());
                            String[] files = ftpUtil.getFileList("", new FTPUtil.DeleteFileProgressListener() {
                                @Override
                                public void onDeleteProgress(String currentStep) {
                                    if (currentStep.equals(FTPUtil.FTP_CONNECT_FAIL)) {
                                        LogUtil.d("getFtpList:ftp连接失败");
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                onFtpError();
                                            }
                                        });
                                    }
                                }
                            });
                            // onFtpList posts to the UI thread itself, so this worker thread can
                            // call it directly.
                            onFtpList(GsonUtil.instance().toJson(files));
                        } catch (Exception e) {
                        }
                    }
                }).start();
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        showToast("您未连接S7设备");

                    }
                });
            }
        }

        @JavascriptInterface
        public void writeFile(String python, String name) {
            // Reports success as soon as writeCodeToFile returns.
            FileUtil.writeCodeToFile(python, name);
            onWriteFileSuccess();
        }

        @JavascriptInterface
        public void disconnectDevice() {
            // Clears both transports: BLE when connected, and the chosen UDP device. The shared
            // DataManager entries are reset too, so a later getBleDevice or getUdpDevice finds
            // nothing.
            if (mBLE.isConnect()) {
                DataManager.getInstance().setObj(null);
                mBLE.disconnect();
            }
            if (deviceInfoData != null) {
                deviceInfoData = null;
                DataManager.getInstance().setDevice(null);
            }

        }

        @JavascriptInterface
        public void showMessage(String msg) {
            showToast(msg);
        }

        @JavascriptInterface
        public void sendWifiMsg(final String number, final String wifiName, final String pwd) {
            // AsyncTask must be started from the UI thread, so the provisioning request is posted
            // there.
            FullWebDetailActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sendWifi(number, wifiName, pwd);
                }
            });
        }

        @JavascriptInterface
        public void getWifiName() {
            FullWebDetailActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // An empty BSSID means no known network, so the page gets an empty name
                    // instead of a stale SSID.
                    if(TextUtils.isEmpty(mBssid)) {
                        onWiFiName("");
                    } else {
                    onWiFiName(mSsid);
                    }
                }
            });
        }

        @JavascriptInterface
        public void chooseDevice(String deviceName) {
            // The picker's answer comes back in onActivityResult, request 101.
            fromDevice = true;
            IntentUtil.startDeviceActivity(_context,communicateType,deviceName);
        }

        /**
         * Works like sendMessage, but after a BLE send it schedules a disconnect 500 ms later on a
         * new Timer thread. Each call creates its own Timer.
         */
        @JavascriptInterface
        public void modifyName(final String... params) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (params != null) {
                        if (params.length == 1) {
                            if (mBLE.isConnect()) {
                                if (params[0].contains("c56a3c")) {
                                    try {
                                        runOnUiThread(new Runnable() { //对话框只能在主线程创建
                                        public void run() {
                                        if (bleDialog == null) {
                                            bleDialog = new EsptouchDialog(_context);
                                            bleDialog.setCanceledOnTouchOutside(false);
                                        }
                                        if (!bleDialog.isShowing()) {
                                            bleDialog.show();
                                        }
                                        }});
                                        Thread.sleep(300);
                                    } catch (Exception ignore) {
                                    }
                                }
                                if ("bot".equals(deviceType)) {
                                    mBLE.sendBotCode(params[0]);
                                } else {
                                    mBLE.sendQuick(params[0]);
                                }
                                // The BLE link is dropped 500 ms after the send. The page then
                                // gets disconnect through bleNotify's connection-change event.
                                TimerTask task = new TimerTask() {
                                    @Override
                                    public void run() {
                                        mBLE.disconnect();
                                    }
                                };
                                Timer timer = new Timer();
                                //500ms 之后断开连接
                                timer.schedule(task, 500);
                            } else {
                                showToast("您未连接硬件设备");
                            }

                        } else if (params.length == 2) {
                            udpUtil.sendMsg(params[1], params[0]);
                        }
                    }
                }
            }).start();
        }

        @JavascriptInterface
        public void hideLoading() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Hides the overlay and cancels the base class's loading indicator together.
                    view.setVisibility(View.GONE);
                    cancelLoading();
                }
            });

        }


    }

    /**
     * 0 allows provisioning. UNSUPPORTED is set for 5 GHz Wi‑Fi or when location is off, and only
     * onWifiChanged sets it back to 0, on Lollipop and later.
     */
    private int status = 0;

    /**
     * Turns WifiInfo into mSsid and mBssid, reports the name to the page and updates status. A
     * null info clears the page's name and cancels provisioning.
     */
    private void onWifiChanged(WifiInfo info) {
        if (info == null) {
            Log.e("hxl", "WifiInfo is null");
            onWiFiName("");
            if (mTask != null) {
                mTask.cancelEsptouch();
                mTask = null;
            }
        } else {
            mSsid = info.getSSID();
            mBssid = info.getBSSID();
            // Strips the quotes the platform puts around SSIDs, so "\"Home\"" becomes "Home".
            if (mSsid.startsWith("\"") && mSsid.endsWith("\"")) {
                mSsid = mSsid.substring(1, mSsid.length() - 1);
            }
            // A hidden "<unknown ssid>" falls back to the active network's extra info. An empty
            // value, "3gnet" or another unknown value becomes Config.UNCONNECT_WIFI.
            if (mSsid.contains("<unknown")) {
                ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = manager.getActiveNetworkInfo();
                if (networkInfo != null) {
                    mSsid = networkInfo.getExtraInfo();
                    if (TextUtils.isEmpty(mSsid) || mSsid.equals("3gnet") || mSsid.contains("<unknown")) mSsid = Config.UNCONNECT_WIFI;
                } else {
                    mSsid = Config.UNCONNECT_WIFI;
                }
            }
            onWiFiName(mSsid);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                int frequency = info.getFrequency();
                // Frequencies strictly between 4900 and 5900 MHz count as 5 GHz. For example, 5180
                // cancels any task and sets UNSUPPORTED, while 2437 sets status to 0.
                if (frequency > 4900 && frequency < 5900) {
                    // Connected 5G wifi. Device does not support 5G
                    if (mTask != null) {
                        mTask.cancelEsptouch();
                    }
                    status = UNSUPPORTED;
                } else {
                    status = 0;
                }
            }

        }
    }

    /**
     * Sets UNSUPPORTED when neither GPS nor the network provider is on. Turning location back on
     * does not reset status here.
     */
    private void onLocationChanged() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean locationEnable = false;
        if (locationManager != null) {
            boolean gpsEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean netProviderEnable = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            locationEnable = gpsEnable || netProviderEnable;
        }
        if (!locationEnable) {
            status = UNSUPPORTED;
        }
    }

    /**
     * Android P and later also listen for location provider changes. The flag keeps repeat calls
     * from registering twice.
     */
    private void registerBroadcastReceiver() {
        IntentFilter filter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        if (isSDKAtLeastP()) {
            filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        }
        if (!mReceiverRegistered) {
            registerReceiver(mReceiver, filter);
            mReceiverRegistered = true;
        }
    }

    /**
     * Runs on the main thread. It prefers the WifiInfo in the broadcast and falls back to asking
     * WifiManager.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }

            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            switch (action) {
                case WifiManager.NETWORK_STATE_CHANGED_ACTION:
                    WifiInfo info;
                    if (intent.hasExtra(WifiManager.EXTRA_WIFI_INFO)) {
                        info = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
                    } else {
                        info = wifiManager.getConnectionInfo();
                    }
                    onWifiChanged(info);
                    break;
                case LocationManager.PROVIDERS_CHANGED_ACTION:
                    // onWifiChanged runs before onLocationChanged, so location being off overrides
                    // a 2.4 GHz reset to 0.
                    onWifiChanged(wifiManager.getConnectionInfo());
                    onLocationChanged();
                    break;
            }
        }
    };

    private boolean isSDKAtLeastP() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    /**
     * Starts EspTouch provisioning with the Wi‑Fi name, BSSID and password. num is the expected
     * device count as text. A 5 GHz network or disabled location stops it here with a toast.
     */
    public void sendWifi(String num, String wifiName, String pwd) {
        if (status == UNSUPPORTED) {
            showToast("5G Wi-Fi不支持Wi-Fi配网，请切换蓝牙配网");
            return;
        }

        byte[] apSsid = ByteUtil.getBytesByString(wifiName);
        byte[] apBssid = TouchNetUtil.parseBssid2bytes(mBssid);
        byte[] apPassword = ByteUtil.getBytesByString(pwd);
        byte[] deviceCountData = num.getBytes();
        // {1} turns on broadcast packets, since doInBackground checks for broadcastData[0] == 1.
        byte[] broadcastData = {1};

        // Only one provisioning run at a time: the previous one is cancelled and replaced.
        if (mTask != null) {
            mTask.cancelEsptouch();
        }
        mTask = new EsptouchAsyncTask(this);
        mTask.execute(apSsid, apBssid, apPassword, deviceCountData, broadcastData);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            // Pauses WebView timers and media along with the activity.
            webView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the BLE connection poll so it cannot run after the activity is gone.
        handler.removeCallbacks(connectRun);
        if (mReceiverRegistered) {
            unregisterReceiver(mReceiver);
            mReceiverRegistered = false;
        }
        if (webView != null) {
            webView.destroy();
        }
    }

    /**
     * Static and holding only a WeakReference, so a running task does not keep the activity alive.
     * Dialog setup runs on the UI thread, the search runs in the background, and each found device
     * publishes progress; onPostExecute shows success or failure.
     */
    private static class EsptouchAsyncTask extends AsyncTask<byte[], IEsptouchResult, List<IEsptouchResult>> {
        private final WeakReference<FullWebDetailActivity> mActivity;
        private EsptouchDialog esptouchDialog;

        /**
         * Guards mEsptouchTask between its creation in the background and cancel requests from the
         * dialog on the UI thread.
         */
        private final Object mLock = new Object();
        private IEsptouchTask mEsptouchTask;
        private int deviceCount = 0;
        private String wifiName,wifiPwd;

        EsptouchAsyncTask(FullWebDetailActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        /**
         * Cancels the AsyncTask, closes its dialog and interrupts the EspTouch search. Calling it
         * before the search exists only cancels and closes.
         */
        void cancelEsptouch() {
            cancel(true);
            if (esptouchDialog != null) {
                esptouchDialog.dismiss();
            }
            if (mEsptouchTask != null) {
                mEsptouchTask.interrupt();
            }
        }

        @Override
        protected void onPreExecute() {
            FullWebDetailActivity activity = mActivity.get();
            esptouchDialog = new EsptouchDialog(activity );
            esptouchDialog.setCanceledOnTouchOutside(false);
            // Both the dialog's own cancel and its callback interrupt the search under the lock.
            // An interrupt that arrives before the search is created does nothing.
            esptouchDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    synchronized (mLock) {
                        if (mEsptouchTask != null) {
                            mEsptouchTask.interrupt();
                        }
                    }
                }
            });
            esptouchDialog.setCallBack(new EsptouchDialog.CallBack() {
                @Override
                public void cancel() {
                    synchronized (mLock) {
                        if (mEsptouchTask != null) {
                            mEsptouchTask.interrupt();
                        }
                    }
                }
            });
            esptouchDialog.show();
        }


        @Override
        protected void onProgressUpdate(IEsptouchResult... values) {
            FullWebDetailActivity activity = mActivity.get();
            if (activity != null) {
                IEsptouchResult result = values[0];
                Log.i(TAG, "EspTouchResult: " + result);
            }
        }

        @Override
        protected List<IEsptouchResult> doInBackground(byte[]... params) {
            FullWebDetailActivity activity = mActivity.get();
            int taskResultCount;
            synchronized (mLock) {
                byte[] apSsid = params[0];
                byte[] apBssid = params[1];
                byte[] apPassword = params[2];
                byte[] deviceCountData = params[3];
                byte[] broadcastData = params[4];
                // Empty count data means -1; otherwise the text is parsed, so "3" waits for three
                // devices. Text that is not a number throws NumberFormatException in the
                // background.
                taskResultCount = deviceCountData.length == 0 ? -1 : Integer.parseInt(new String(deviceCountData));
                deviceCount = taskResultCount;
                Context context = activity.getApplicationContext();
                mEsptouchTask = new EsptouchTask(apSsid, apBssid, apPassword, context);
                mEsptouchTask.setPackageBroadcast(broadcastData[0] == 1);
                // Each device found is passed on to publishProgress and onProgressUpdate.
                mEsptouchTask.setEsptouchListener(this::publishProgress);
            }

            // Runs outside the lock, so a cancel on the UI thread can take the lock and interrupt
            // the search while it is running.
            return mEsptouchTask.executeForResults(taskResultCount);
        }

        @Override
        protected void onPostExecute(List<IEsptouchResult> result) {

            // A null result list shows failure in the dialog and skips the rest, including
            // clearing mTask.
            if(result == null){
                esptouchDialog.fail();
                return;
            }

            FullWebDetailActivity activity = mActivity.get();
            // The first result decides the outcome. A cancelled run shows nothing but still clears
            // mTask.
            IEsptouchResult firstResult = result.get(0);
            // check whether the task is cancelled and no results received
            if (!firstResult.isCancelled()) {
                // check whether the result is success
                if (firstResult.isSuc()) {
                    StringBuilder sb = new StringBuilder();
                    // count stops at 5. Example: expecting 3 with 3 results gives count 3 and a
                    // success dialog for 3. Expecting 8 with 8 results stops at 5, so 8 > 5 and
                    // the fail dialog shows 3.
                    int count = 0;
                    // show at most 5 results
                    for (IEsptouchResult touchResult : result) {
                        sb.append("Esptouch success, bssid = ").append(touchResult.getBssid())
                                .append(", InetAddress = ")
                                .append(touchResult.getInetAddress().getHostAddress())
                                .append("\n");
                        count++;
                        if (count >= 5) {
                            break;
                        }
                        LogUtil.e(sb.toString());
                    }
                    // Notes how many results went past the five counted.
                    if (count < result.size()) {
                        sb.append("\nthere's ").append(result.size() - count).append(" more result(s) without showing\n");
                    }

                    esptouchDialog.dismiss();
                    LogUtil.e("EspSuccess:"+sb.toString());
                    // 配网成功的设备数达到预期时显示成功，否则显示未配网成功的数量
                    if(activity != null) {
                        if(deviceCount<=count) {
                            EspSuccessDialog successDialog = new EspSuccessDialog(activity);
                            successDialog.setCanceledOnTouchOutside(false);
                            successDialog.setCount(deviceCount);
                            successDialog.show();
                        }else {
                            EspFailDialog failDialog = new EspFailDialog(activity);
                            failDialog.setCanceledOnTouchOutside(false);
                            failDialog.setCount(deviceCount - count);
                            failDialog.show();
                        }
                    }
                } else {
                    try {
                        esptouchDialog.fail();
                    } catch (Exception e) {

                    }
                }
            }
            // Clears the activity's slot so the next sendWifi starts fresh.
            activity.mTask = null;
        }
    }


    /*****************************************以上是EspWifi******************************************************/


    private void getVersion() {
        // isClick keeps a second request from starting while one is pending; both callbacks set it
        // back.
        if (!isClick ) {
            isClick = true;
            listener = new OnNetResponseListener() {
                @Override
                public void onSucceed(int responseCode, Object result) {
                    isClick = false;
                    ResponseData<VersionInfo> response = GsonUtil.instance().fromJson((String) result,new TypeToken<ResponseData<VersionInfo>>(){}.getType());
                    // Status 1 is success. Example: server version code 12 against installed 11
                    // opens the update dialog; 11 or lower shows the up-to-date toast.
                    if (response != null && response.getStatus() == 1) {
                        VersionInfo info = response.getData();
                        int currentVersionCode = VersionUtil.getVersionCode(_context);
                        if (info.getVersionCode() > currentVersionCode) {
                            showVersionDialog(info);
                        } else {
                            Toast.makeText(FullWebDetailActivity.this, "当前已是最新版本", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Any other response shows the server's info message.
                        showToast(response.getInfo());
                    }
                }

                @Override
                public void onFail(int responseCode) {
                    isClick = false;
                    showToast("获取版本信息失败");
                    cancelLoading();
                }
            };
            HashMap<String, String> params = new HashMap<>();
            // Request parameters: platform "1" and the app type from Config.
            params.put("platform", "1");
            params.put("app", Config.APP_TYPE);
            BaseNetAgent.instance(_context).requestNet(Config.VERSION_URL, params, listener, 0);

        }
    }


    private boolean isClick = false;
    private OnNetResponseListener listener = null;

    private void showVersionDialog(VersionInfo info) {
        // The update dialog cannot be dismissed with Back.
        UpdateDialog dialog = new UpdateDialog(_context,info);
        dialog.setCancelable(false);
        dialog.show();
    }


    /**
     * Shared BLE helper, fetched and given this activity's listener in onResume.
     */
    private BluetoothLeClass mBLE = null;
    private boolean fromDevice = false;
    /**
     * Connection poll on the main-thread handler. Once connected it sends message 1 and stops.
     * Otherwise it retries connect at most every 3000 ms and runs again every 300 ms. It stops for
     * good if the device or its name or address is null.
     */
    private Runnable connectRun = new Runnable() {
        public void run() {

            Message msg = Message.obtain();
            if (mBLE.isConnect()) {
                LogUtil.i(" -------------- connectRun   what = 1");
                msg.what = 1;
                handler.sendMessage(msg);
                handler.removeCallbacks(connectRun);
            } else {
                LogUtil.i(" -------------- connectRun   what = 2");
                msg.what = 2;
                handler.sendMessage(msg);
                if (device == null || device.getName() == null || device.getAddress() == null)
                    return;
                // connectTime starts at 0, so the first pass connects at once; later passes wait
                // until three seconds have passed since the last try.
                if (System.currentTimeMillis() - connectTime > 3000) {
                    mBLE.connect(device.getAddress());
                    connectTime = System.currentTimeMillis();
                }
                handler.postDelayed(this, 300);
            }
        }
    };
    /**
     * Made during activity construction, so it is bound to the main looper. Message 1 asks the
     * device for its info and message 2 is only logged.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    LogUtil.i(" -------------- handler   what = 1");
                    mBLE.sendQuick(DEVICE_INFO);
                    break;
                case 2:
                    LogUtil.i(" -------------- handler   what = 2");
                    break;
            }
        }
    };

    /**
     * BLE callbacks, each posted to the UI thread. dealStr gets incoming data as hex text, and
     * dealView gets connection and send events.
     */
    public BluetoothLeClass.Notify bleNotify = new BluetoothLeClass.Notify() {
        @Override
        public void dealStr(final String hex) {
            runOnUiThread(new Runnable() {

                public void run() {
                    try {
                        LogUtil.i("FullWebDetailActivity    dealStr   " + "处理蓝牙接受数据" + hex);
                        // For "c", data is forwarded only after the device is confirmed as a
                        // product. The first reply after getBleDevice is checked once, because
                        // isCheck blocks any later check. A failed check disconnects and reports
                        // the wrong type. "bot" data is always forwarded; other types forward
                        // nothing.
                        switch (deviceType) {
                            case "c":
                                LogUtil.i("FullWebDetailActivity    dealStr   " + "isProduct  " + isProduct);
                                if (isProduct) {
                                    sendInfoToJs(hex);
                                } else {
                                    LogUtil.i("FullWebDetailActivity    dealStr   " + "isProduct  " + isCheck);
                                    if (!isCheck) {
                                        boolean isP = BleUtils.CheckDeviceIsProduct(deviceType, hex);
                                        isCheck = true;
                                        if (isP) {
                                            isProduct = true;
                                            connectSuccess(device.getName());
                                        } else {
                                            mBLE.disconnect();
                                            connectTypeError();
                                        }
                                    }
                                }
                                break;
                            case "bot":
                                sendInfoToJs(hex);
                                break;
                        }
                    } catch (Exception e) {
                        LogUtil.e("BLE_dealStr:" + e.getMessage());
                    }
                }
            });
        }

        @Override
        public void dealView(final int type) {
            runOnUiThread(new Runnable() {
                public void run() {
                    // Type 1 is a connection change and type 4 is a failed send.
                    switch (type) {
                        case 1:// 连接状态改变
                            LogUtil.i("FullWebDetailActivity  bleNotify " + "蓝牙是否连接 " + mBLE.isConnect());
                            if (mBLE.isConnect()) {
                                device = mBLE.getConnectDevice();
                                LogUtil.i("FullWebDetailActivity  bleNotify " + "蓝牙是否连接 " + device.getName());
                                // Only devices already marked as products are reported as
                                // connected here. For "c", success comes later, from the check in
                                // dealStr.
                                if (isProduct) {
                                    connectSuccess(device.getName());
                                }
                            } else {
                                device = null;
                                disconnect();
                            }
                            break;
                        case 4:// 发送失败
                            showToast("发送数据失败，请重试");
                            break;
                    }
                }
            });
        }
    };

    /**
     * Takes the device chosen in the picker from DataManager. "bot" and "s7" are treated as
     * products and connect directly; other types reset the product check and start the connectRun
     * poll.
     */
    private void getBleDevice() {
        try {
            device = (BluetoothDevice) DataManager.getInstance().getObj();
            if (device != null) {
                if (deviceType.equals("bot") || deviceType.equals("s7")) {
                    isProduct = true;
                    connecting(device.getName());
                    mBLE.connect(device.getAddress());
                } else {
                    LogUtil.i("FullWebDetailActivity    getBleDevice   " + "蓝牙是否连接" + mBLE.isConnect());
                    LogUtil.i("FullWebDetailActivity    getBleDevice   " + "执行时间   -- " + new Date().getTime());
                    isProduct = false;
                    isCheck = false;
                    handler.post(connectRun);
                    connecting(device.getName());
                }
            }
        } catch (Exception e) {
            cancelLoading();
        }
    }

    /**
     * Created in setDeviceType for types other than "bot"; null until then.
     */
    private UdpUtil udpUtil = null;
    /**
     * The UDP device chosen in the picker. While it is set, ftpPut and getFtpList can run and UDP
     * messages reach the page.
     */
    private DeviceInfoData deviceInfoData = null;

    public UdpUtil.Notify udpNotify = new UdpUtil.Notify() {
        @Override
        public void dealStr(final String ip, final String msg) {
            // UDP messages are dropped unless a UDP device is currently chosen.
            if (deviceInfoData != null) {
                sendInfoToJs(msg);
            }
        }

        @Override
        public void dealView(final String msg, final int type) {

        }
    };


    private BluetoothDevice device = null;
    private long connectTime = 0;
    /**
     * isProduct marks a verified device whose data may reach the page; isCheck records that the
     * single product check has been done.
     */
    private boolean isProduct = false;
    boolean isCheck = false;

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }

        // The BLE and UDP helpers come from getInstance calls, so this activity's listeners are
        // set again on every resume.
        user = UserManager.getInstance(_context).getUser();
        mBLE = BluetoothLeClass.getInstance(_context);
        mBLE.setNotify(bleNotify);
        if(!mBLE.initialize()){
            showToast("初始化蓝牙失败");
        }
        LogUtil.i("FullWebDetailActivity  onResume "+"蓝牙是否连接 " + mBLE.isConnect());

        // udpUtil 在设置非 bot 的硬件类型后才创建
        if (udpUtil != null){
            LogUtil.e(udpUtil.toString());
            udpUtil.setNotify(udpNotify);
        }

    }

    /**
     * Runs on the caller's worker thread and uploads each named file from Config.DIR_CODE_SAVE to
     * the device folder "/fff". Success and each kind of failure go to the page on the UI thread.
     */
    public void uploadFile(String ip, List<String> names) {
        final LinkedList<File> files = new LinkedList<>();
        for (String name : names) {
            files.add(new File(Config.DIR_CODE_SAVE + name));
        }

        try {
            FTPUtil ftpUtil = new FTPUtil(ip);
            ftpUtil.uploadMultiFile(files, "/fff", new FTPUtil.UploadProgressListener() {
                @Override
                public void onUploadProgress(String currentStep, long uploadSize, File targetFile) {
                    LogUtil.d(currentStep);
                    if (currentStep.equals(FTPUtil.FTP_UPLOAD_SUCCESS)) {
                        LogUtil.d("-----shanchuan--successful");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onFtpPutSuccess();
                            }
                        });
                    } else if (currentStep.equals(FTPUtil.FTP_UPLOADING)) {
                        // Logs percent done: 512 bytes of a 2048-byte file logs 25%.
                        LogUtil.d("-----shangchuan---" + (int) (((float) uploadSize / targetFile.length()) * 100) + "%");
                    } else if (currentStep.equals(FTPUtil.FTP_CONNECT_FAIL)) {
                        LogUtil.d("uploadFile:ftp连接失败");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onFtpError();
                            }
                        });
                    } else if (currentStep.equals(FTPUtil.FTP_CONNECT_SUCCESS)) {
                        LogUtil.d("uploadFile:ftp连接成功");
                    } else if (currentStep.equals(FTPUtil.FTP_UPLOAD_FAIL)) {
                        LogUtil.d("uploadFile:ftp文件上传失败");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onFtpError();
                            }
                        });
                    }
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            // onFtpError posts to the UI thread itself, so it can be called from this worker
            // thread.
            onFtpError();
        }
    }


    /**
     * 下载前申请存储读写权限的请求码
     */
    private static final int REQUEST_PERMISSION = 1;

    // 4: 请求相机权限, 5: 请求录音权限
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A granted camera permission (4) goes on to ask for audio. A denial shows a toast and
        // asks again only when the platform says a rationale should be shown.
        switch (requestCode) {
            case 4:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    PermissUtil.requestAudio(this);
                } else {
                    showToast("相机被禁用了。请务必开启相机权限");
                    //重新请求
                    if (grantResults.length > 0 && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA))
                        PermissUtil.requestCamera(this);
                }
                break;
            case 5:
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    showToast("录音被禁用了。请务必开启录音权限");
                    //重新请求
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO))
                        PermissUtil.requestAudio(this);
                }
                break;
            default:
                // Request codes other than 4 and 5, including storage, are passed to the base
                // class.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }


    //******************************************************处理H5相册**************************************************


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each branch gives the waiting chooser callback one value. A cancel or an empty result
        // sends an empty array or null, so the page is not left waiting.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case PHOTO_REQUEST_TAKEPHOTO://拍照
                try {
                    if (null != mFilePathCallback) {
                        // On success the page gets the imageUri stored by takePhoto. Any other
                        // result code sends an empty array.
                        mFilePathCallback.onReceiveValue(resultCode == RESULT_OK ? new Uri[]{imageUri} : new Uri[]{});
                    } else {
                        if (null != mUploadMsg) {
                            mUploadMsg.onReceiveValue(resultCode == RESULT_OK ? imageUri : null);
                            mUploadMsg = null;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case PHOTO_REQUEST_GALLERY://相册
                if (null != data && resultCode != RESULT_CANCELED) {
                    Uri uri = data.getData();
                    LogUtil.log(uri + "");
                    if (null != mFilePathCallback) {
                        mFilePathCallback.onReceiveValue(new Uri[]{uri});
                    } else {
                        if (null != mUploadMsg) {
                            mUploadMsg.onReceiveValue(uri);
                            mUploadMsg = null;
                        }
                    }
                } else {
                    if (null != mFilePathCallback) {
                        mFilePathCallback.onReceiveValue(new Uri[]{});
                    } else {
                        if (null != mUploadMsg) {
                            mUploadMsg.onReceiveValue(null);
                            mUploadMsg = null;
                        }
                    }
                }
                break;
            // Result 400 carries a file path in its "url" extra. A path that does not exist
            // delivers nothing, and a null path throws, which the catch absorbs.
            case 400:
                try {
                    if (data != null) {
                        String path = data.getStringExtra("url");
                        File file = new File(path);
                        if (file.exists()) {
                            Uri uri = Uri.fromFile(file);
                            LogUtil.log(path + "||" + uri);
                            if (null != mFilePathCallback) {
                                mFilePathCallback.onReceiveValue(new Uri[]{uri});
                            } else {
                                if (null != mUploadMsg) {
                                    mUploadMsg.onReceiveValue(uri);
                                    mUploadMsg = null;
                                }
                            }
                        }
                    } else {
                        if (null != mFilePathCallback) {
                            mFilePathCallback.onReceiveValue(new Uri[]{});
                        } else {
                            if (null != mUploadMsg) {
                                mUploadMsg.onReceiveValue(null);
                                mUploadMsg = null;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Device picker result: 202 means a UDP device was chosen and 201 a BLE device; any
            // other code does nothing.
            case 101:
                if (resultCode == 202)
                    getUdpDevice();
                else if (resultCode == 201)
                    getBleDevice();
                break;
        }
    }

    /**
     * Loads the chosen UDP device and tells the page. If no type other than "bot" was set, udpUtil
     * is null and the catch only cancels loading.
     */
    private void getUdpDevice() {
        try {
            deviceInfoData = DataManager.getInstance().getDevice();
            if (deviceInfoData != null) {
                udpUtil.setNotify(udpNotify);
                connectUdp(deviceInfoData);
            }
        } catch (Exception e) {
            cancelLoading();
        }
    }

    /**
     * Bottom pop-up for the file chooser. R.id.camera_bt opens the gallery picker,
     * R.id.takephoto_bt the camera, and cancel gives the array callback an empty result.
     */
    private void showChooseImageDialog() {
        choosePhotoPW = new ChooseImagePopWin(this, new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                switch (v.getId()) {

                    case R.id.camera_bt:
                        choosePhotoPW.dismiss();
                        Intent intent = new Intent(Intent.ACTION_PICK, null);
                        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
                        break;

                    case R.id.takephoto_bt:
                        choosePhotoPW.dismiss();
                        takePhoto();
                        break;
                    case R.id.cancel_bt:
                        mFilePathCallback.onReceiveValue(new Uri[]{});
                        choosePhotoPW.dismiss();
                        break;
                    default:
                        break;
                }
            }
        }, 2);

        // 设置Popupwindow显示位置（从底部弹出）
        choosePhotoPW.showAtLocation(findViewById(R.id.whole_layout), Gravity.BOTTOM, 0, 0);

        // Touches outside do not close the pop-up, so a choice or cancel always answers the
        // chooser.
        choosePhotoPW.setOutsideTouchable(false);
    }

    //调起拍照
    private void takePhoto() {
        // Android N and later share the file through FileProvider with read permission granted;
        // older versions use a plain file URI. imageUri is stored before launch so
        // onActivityResult can return it.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File photoFile;
        try {
            photoFile = getCreateFile();
            Uri uri;
            // 7.0 及以上使用 FileProvider
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                uri = FileProvider.getUriForFile(this, "com.oblenix.programedu.fileprovider", photoFile);
            } else {
                uri = Uri.fromFile(photoFile);
            }
            imageUri = uri;
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the external cache when storage is mounted or not removable, otherwise the internal
     * cache. The name holds a timestamp to the second, so a name clash within one second deletes
     * and recreates the older file empty.
     */
    private File getCreateFile() {
        String cachePath;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            cachePath = _context.getExternalCacheDir().getPath();
        } else {
            cachePath = _context.getCacheDir().getPath();
        }
        File tempFile = new File(cachePath);
        String name = "kairan_"
                + new SimpleDateFormat("yyyyMMdd_HHmmss")
                .format(new Date()) + ".png";
        File mediaFile = new File(tempFile, name);
        if (mediaFile.exists()) {
            mediaFile.delete();
        }
        try {
            mediaFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mCurrentPhotoPath = mediaFile.getAbsolutePath();
        return mediaFile;
    }

    @Override
    public void bindOnClick() {

    }
}
