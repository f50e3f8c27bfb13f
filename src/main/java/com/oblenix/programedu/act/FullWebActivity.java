/*
 * Hosts a full-screen WebView whose page drives connected hardware through a JavaScript bridge
 * named "control". Through it the page sends code over Bluetooth LE or UDP, pushes files over FTP,
 * starts Esptouch Wi-Fi provisioning and picks devices. The activity reports back by loading
 * javascript: URLs that call page functions such as dealMessage, connectSuccess or onFtpList.
 * Shared fields hold the device state: mBLE, udpUtil, deviceInfoData and deviceType, filled in by
 * onResume, setDeviceType and the device-picker result. A broadcast receiver tracks the Wi-Fi
 * SSID, BSSID and band, which sendWifi checks before provisioning. The page's file chooser is
 * served by a camera or gallery popup whose outcome returns through onActivityResult.
 */
package com.oblenix.programedu.act;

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
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.espressif.iot.esptouch.EsptouchTask;
import com.espressif.iot.esptouch.IEsptouchResult;
import com.espressif.iot.esptouch.IEsptouchTask;
import com.espressif.iot.esptouch.util.ByteUtil;
import com.espressif.iot.esptouch.util.TouchNetUtil;
import com.google.gson.reflect.TypeToken;
import com.oblenix.programedu.R;
import com.oblenix.programedu.base.BaseActivity;
import com.oblenix.programedu.ble.BluetoothLeClass;
import com.oblenix.programedu.config.Config;
import com.oblenix.programedu.log.LogUtil;
import com.oblenix.programedu.mannager.DataManager;
import com.oblenix.programedu.mannager.UserManager;
import com.oblenix.programedu.model.DeviceInfoData;
import com.oblenix.programedu.model.ResponseData;
import com.oblenix.programedu.model.User;
import com.oblenix.programedu.model.VersionInfo;
import com.oblenix.programedu.net.BaseNetAgent;
import com.oblenix.programedu.net.OnNetResponseListener;
import com.oblenix.programedu.util.FTPUtil;
import com.oblenix.programedu.util.FileUtil;
import com.oblenix.programedu.util.GsonUtil;
import com.oblenix.programedu.util.IntentUtil;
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
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Most bridge methods run on a WebView background thread, so any code that touches views, dialogs
 * or the WebView hops to the UI thread with runOnUiThread first.
 */
public class FullWebActivity extends BaseActivity {


    /**
     * Intent extra key holding the first page to load; initData loads it only when it is
     * non-empty.
     */
    public static final String WEB_URL = "web_url";
    /**
     * Becomes true when any page reports 100% progress, and nothing here sets it back to false.
     * sendInfoToJs and onResume both check it before calling page functions.
     */
    private boolean isLoadFinish = false;
    private WebView webView;
    /**
     * Holds the device type last set by the page. "bot" routes Bluetooth sends to sendBotCode and
     * skips UDP setup; any other value, including this default, uses sendQuick and starts a UDP
     * channel.
     */
    private String deviceType = "geco";
    private static final String TOKEN = "TOKEN";
    private User user;
    private static final int REQUEST_PERMISSION = 1;
    private static final String TAG = "FullWebActivity";
    /**
     * Content or file URI handed to the camera in takePhoto, read back in onActivityResult when
     * the photo result arrives.
     */
    private Uri imageUri = null;
    private static final int PHOTO_REQUEST_TAKEPHOTO = 100;// 拍照
    private static final int PHOTO_REQUEST_GALLERY = 200;// 从相册中选择
    private static final int PHOTO_REQUEST_CUT = 300;// 剪切
    /**
     * Absolute path of the newest file created by getCreateFile.
     */
    private String mCurrentPhotoPath;
    private ChooseImagePopWin choosePhotoPW = null;
    /**
     * Only one of these two callbacks is normally set. onShowFileChooser fills mFilePathCallback
     * and the older openFileChooser overloads fill mUploadMsg. onActivityResult answers
     * mFilePathCallback first when it is set; otherwise it answers mUploadMsg and then clears it.
     */
    private ValueCallback<Uri[]> mFilePathCallback = null;
    private ValueCallback<Uri> mUploadMsg = null;
    private static boolean mDestroyed;
    /**
     * Keeps registerBroadcastReceiver from registering mReceiver a second time.
     */
    private boolean mReceiverRegistered = false;
    /**
     * True while a getVersion request is in flight; both of its callbacks clear it, so repeated
     * calls do not stack requests.
     */
    private boolean isClick = false;
    private OnNetResponseListener listener = null;
    /**
     * Bluetooth singleton, fetched again and given this activity's notify in each onResume.
     */
    private BluetoothLeClass mBLE = null;//蓝牙
    /**
     * Current provisioning task. sendWifi cancels any earlier one before starting another, and
     * onPostExecute clears this field when a task finishes.
     */
    private EsptouchAsyncTask mTask;
    /**
     * Last SSID seen by onWifiChanged, without surrounding quotes. It stays "" until the first
     * Wi-Fi broadcast arrives.
     */
    private String mSsid = "";
    private String mBssid;
    private boolean fromDevice = false;
    private BluetoothDevice device = null;
    /**
     * Remains null until the page calls setDeviceType with a type other than "bot"; two-argument
     * sends and getUdpDevice depend on it.
     */
    private UdpUtil udpUtil = null;//udp通道
    /**
     * The selected UDP device. Non-null means "connected" for the FTP bridge methods and for
     * udpNotify's forwarding; disconnectDevice clears it.
     */
    private DeviceInfoData deviceInfoData = null;
    public EsptouchDialog esptouchDialog;
    /**
     * Progress dialog shown before a Bluetooth send whose payload contains the marker substring;
     * it is created lazily on the UI thread and reused.
     */
    private EsptouchDialog bleDialog;//加载动画
    private long connectTime = 0;
    private View view;

    @Override
    public void setLayout() {
        setContentView(R.layout.act_full_web);
    }

    @Override
    public void bindOnClick() {

    }


    /**
     * Wires the page and the platform together: load the start URL, configure WebView settings,
     * attach the bridge and clients, ask for permissions, start listening for Wi-Fi changes and
     * check for an app update.
     */
    @Override
    public void initData() {
        webView = findViewById(R.id.webView);
        Intent intent = getIntent();
        String url = intent.getStringExtra(WEB_URL);
        // With no URL extra nothing is loaded and no loading indicator is shown; the page later
        // hides the indicator through the bridge's hideLoading.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
            showLoading();
        }
        WebSettings webSettings = webView.getSettings();
        //设置是否能够访问文件数据
        webSettings.setAllowFileAccess(true);
        //启用DOM存储
        webSettings.setDomStorageEnabled(true);
        //设置是否支持javascript，如果没有这一句，网页里面的按钮是不会被点击的
        webSettings.setJavaScriptEnabled(true);
        //就是这一行，可以很简单的处理网页以自适应的形式显示在手机屏幕上
        webSettings.setUseWideViewPort(true);
        //设置是否自适应屏幕
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);//关闭webview 中缓存
        webSettings.setAllowFileAccess(true); //设置可以访问文件
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true); //支持通过JS打开新窗口
        webSettings.setLoadsImagesAutomatically(true); //支持自动加载图片
        webSettings.setDefaultTextEncodingName("utf-8");//设置编码格式

        // The page reaches JsInterface as window.control; only methods carrying
        // @JavascriptInterface are visible to it.
        webView.addJavascriptInterface(new JsInterface(), "control");
        // Loading every requested URL in this same WebView and returning true keeps link
        // navigation inside the app instead of handing it to an external browser.
        webView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //使用WebView加载显示url
                view.loadUrl(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int newProgress) {
                //在进度条变化时调用
                if (newProgress == 100) {
                    isLoadFinish = true;
                }
            }

            // Returning true promises the WebView that filePathCallback will be answered.
            // onActivityResult or the popup's cancel button gives the answer, with an empty array
            // for "nothing chosen".
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                mFilePathCallback = filePathCallback;
                showChooseImageDialog();
                return true;
            }

            // These three overloads are not in the public WebChromeClient API. Older WebView
            // versions look them up by name and signature, so their parameter lists must stay
            // exactly as written.
            public void openFileChooser(ValueCallback<Uri> valueCallback) {
                mUploadMsg = valueCallback;
                showChooseImageDialog();
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
                mUploadMsg = valueCallback;
                showChooseImageDialog();
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                mUploadMsg = valueCallback;
                showChooseImageDialog();
            }
        });
        // Remote debugging of the page is switched on for every build from KitKat onward, not only
        // debug builds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true); //打开远程调试，想用 则 chrome://inspect/#devices
        }
        // On M and later storage permission is asked first, and onRequestPermissionsResult asks
        // for location after that answer arrives; older versions go straight to location.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissUtil.verifyStoragePermissions(this);
        } else {
            PermissUtil.requestLocation(this);//申请定位权限
        }
        registerBroadcastReceiver();
        getVersion();
    }


    //发送wifi名字
    public void onWiFiName(String wifiName) {
        // Runs on the caller's thread with no hop, so it must be called on the UI thread;
        // getWifiName posts to it and the broadcast receiver already runs there. JSONObject.quote
        // escapes the text into a JS string literal: a name like My"Net becomes "My\"Net".
        // String.valueOf turns null into the text "null".
        webView.loadUrl("javascript:onWiFiName(" + JSONObject.quote(String.valueOf(wifiName)) + ")");
    }

    //显示或隐藏蓝屏
    public void blackScreen() {
        // Makes no thread hop, so callers must already be on the UI thread.
        webView.loadUrl("javascript:blackScreen()");
    }

    //发送信息
    public void sendInfoToJs(final String msg) {
        // Called from Bluetooth and UDP notify threads, so it posts to the UI thread. Messages
        // that arrive before the page has finished loading are dropped, not queued.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isLoadFinish) {
                    webView.loadUrl("javascript:dealMessage(" + JSONObject.quote(String.valueOf(msg)) + ")");
                }
            }
        });
    }

    //返回主界面
    public void backHome() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:backHome()");
            }
        });
    }

    //正在连接
    public void connecting(final String info) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:connecting(" + JSONObject.quote(String.valueOf(info)) + ")");
            }
        });
    }

    //设备上传代码
    public void onUploadData() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:onUploadData()");
            }
        });
    }

    //连接成功
    public void connectSuccess(final String info) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:connectSuccess(" + JSONObject.quote(String.valueOf(info)) + ")");
            }
        });
    }

    //连接udp设备
    public void connectUdp(DeviceInfoData infoData) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The device is serialised with Gson, and the JSON text goes into a single-quoted
                // JS string argument without further escaping.
                webView.loadUrl("javascript:connectUdp('" + GsonUtil.instance().toJson(infoData) + "')");
            }
        });
    }

    //断开连接
    public void disconnect() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:disconnect()");
            }
        });
    }


    //获取到ftp文件数组
    public void onFtpList(final String info) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // info is the Gson JSON of the FTP file array and is placed inside single quotes;
                // for a null array it is the text "null".
                webView.loadUrl("javascript:onFtpList('" + info + "')");
            }
        });
    }

    //ftp传入文件数组成功
    public void onFtpPutSuccess() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:onFtpPutSuccess()");
            }
        });
    }


    //创建到控制台py文件成功
    public void onWriteFileSuccess() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:onWriteFileSuccess()");
            }
        });
    }

    //ftp传入文件数组失败
    public void onFtpError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:onFtpError()");
            }
        });
    }

    //软件版本
    public void onSoftwareVersion() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Passes the installed versionName as a single-quoted string argument.
                webView.loadUrl("javascript:onSoftwareVersion('" + VersionUtil.getVersionName(_context) + "')");
            }
        });
    }

    /**
     * Each method is called from the page. user is refreshed in onResume, and mBLE is only
     * assigned there, so the Bluetooth methods expect onResume to have run.
     */
    public class JsInterface {

        //获取用户id
        @JavascriptInterface
        public String getUserid() {
            // Returns null to the page when no user is logged in.
            if (user != null) {
                return user.getUserid();
            } else {
                return null;
            }
        }

        //获取用户角色id
        @JavascriptInterface
        public int getRoleId() {
            if (user != null) {
                return user.getRoleId();
            } else {
                // -1 tells the page there is no logged-in user.
                return -1;
            }
        }

        @JavascriptInterface
        public void modifyName(final String... params) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (params != null) {
                        if (params.length == 1) {//蓝牙
                            if (!mBLE.isConnect()) {
                                showToast("您未连接硬件设备");
                            } else {
                                // For payloads containing this marker, the progress dialog is
                                // posted to the UI thread. The 300 ms sleep gives it time to
                                // appear before the send starts, and an interrupt during the sleep
                                // is ignored.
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
                                    } catch (Exception e) {
                                    }
                                }
                                if ("bot".equals(deviceType)) {
                                    mBLE.sendBotCode(params[0]);
                                } else {
                                    mBLE.sendQuick(params[0]);
                                }
                                // The Bluetooth link is dropped 500 ms after the send call
                                // returns, on a Timer thread.
                                TimerTask task = new TimerTask() {
                                    public void run() {
                                        mBLE.disconnect();
                                    }
                                };
                                //定时器类
                                Timer timer = new Timer();
                                // 开始 500 毫秒后，
                                timer.schedule(task, 500);
                            }
                        } else if (params.length == 2) {//udp通道
                            // The argument order is swapped on purpose: the page's second argument
                            // goes to sendMsg first. udpUtil must already exist from
                            // setDeviceType.
                            udpUtil.sendMsg(params[1], params[0]);
                        }
                    }
                }
            }).start();
        }

        @JavascriptInterface
        public void sendMessage(final String... params) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (params != null) {
                        if (params.length == 1) {//蓝牙
                            if (!mBLE.isConnect()) {
                                showToast("您未连接硬件设备");
                            } else {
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
                                    } catch (Exception e) {
                                    }
                                }
                                if ("bot".equals(deviceType)) {
                                    mBLE.sendBotCode(params[0]);
                                } else {
                                    mBLE.sendQuick(params[0]);
                                }
                            }
                        } else if (params.length == 2) {//udp通道
                            udpUtil.sendMsg(params[1], params[0]);
                        }
                    }
                }
            }).start();
        }


        //接收数据指令发送给设备
        @JavascriptInterface
        public void ftpPut(String array) {
            // Expects a JSON array of file names. For ["a.png","main.py"], a.png is copied from
            // assets/s7img/a.png, and main.py is not copied because names ending in .py are
            // skipped. Both names are then passed to uploadFile.
            LogUtil.e("ftpPut:" + array);
            final List<String> names = GsonUtil.instance().fromJson(array, new TypeToken<List<String>>() {
            }.getType());
            // The names are parsed on the bridge thread; the copying and the FTP upload run on a
            // worker thread. Without a UDP device only a toast appears, and the page gets no FTP
            // callback.
            if (deviceInfoData != null) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // A null or empty list leaves the worker with nothing to do, so the page
                        // hears neither success nor error.
                        if (!StringUtil.isNullCollect(names)) {
                            for (String name : names) {//将文件从assert文件夹中拷贝到本地
                                if (!name.endsWith(".py")) {
                                    FileUtil.getAssetsFile(_context, "s7img/" + name, name);
                                }
                            }
                            uploadFile(deviceInfoData.getDeviceIp(), names);
                        }
                    }
                }).start();
            } else {//您尚未连接设备
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast("您未连接S7设备");
                    }
                });
            }
        }

        //获取ftp一共有多少文件
        @JavascriptInterface
        public void getFtpList() {
            if (deviceInfoData != null) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Lists the device's FTP root (the "" path). A connect failure posts
                            // onFtpError, and onFtpList is still called afterwards with whatever
                            // array came back. Exceptions are caught and ignored.
                            FTPUtil ftpUtil = new FTPUtil(deviceInfoData.getDeviceIp());
                            String[] fileArray = ftpUtil.getFileList("", new FTPUtil.DeleteFileProgressListener() {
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
                            onFtpList(GsonUtil.instance().toJson(fileArray));
                        } catch (Exception e) {
                        }
                    }
                }).start();
            } else {//您尚未连接设备
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast("您未连接S7设备");
                    }
                });
            }
        }

        //创建py文件到控制台，初始化文件夹,python:内容，name:文件名
        @JavascriptInterface
        public void writeFile(String python, String name) {
            // Writes synchronously on the bridge thread; onWriteFileSuccess is posted once
            // writeCodeToFile returns.
            FileUtil.writeCodeToFile(python, name);
            onWriteFileSuccess();
        }

        //主动断开连接
        @JavascriptInterface
        public void disconnectDevice() {
            // Tears down both channels independently: the Bluetooth link if connected, and the UDP
            // device if one is selected. DataManager's stored device is cleared for each, so a
            // later device-picker result does not bring back the old one.
            if (mBLE.isConnect()) {//蓝牙设备
                DataManager.getInstance().setObj(null);
                mBLE.disconnect();
            }
            if (deviceInfoData != null) {//udp设备
                deviceInfoData = null;
                DataManager.getInstance().setDevice(null);
            }
        }

        //显示提示语句
        @JavascriptInterface
        public void showMessage(final String msg) {
            showToast(msg);
        }


        //发送配网配置
        @JavascriptInterface
        public void sendWifiMsg(final String number, final String wifiName, final String pwd) {
            // number is the expected device count as decimal text, for example "2". It is parsed
            // later in doInBackground. The call is posted because sendWifi creates an AsyncTask
            // and a dialog.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sendWifi(number, wifiName, pwd);
                }
            });
        }

        //获取wifi名字
        @JavascriptInterface
        public void getWifiName() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Reports the cached SSID, which may be "" or Config.UNCONNECT_WIFI. No fresh
                    // Wi-Fi query is made.
                    onWiFiName(mSsid);
                }
            });
        }

        //选择设备
        @JavascriptInterface
        public void chooseDevice(String type) {
            // Records the type, then opens the device list. onActivityResult's case 101 reads the
            // picked device back from DataManager.
            deviceType = type;
            fromDevice = true;
            IntentUtil.startDeviceActivity(_context, "", deviceType);
        }

        //改变浏览器定位href
        @JavascriptInterface
        public void changeLocationHref(String url) {
            // Opens the URL in a separate activity instead of navigating this WebView.
            IntentUtil.startWebDetailActivity(_context, url);
        }

        //获取软件版本
        @JavascriptInterface
        public void getSoftwareVersion() {
            onSoftwareVersion();
        }

        //检查软件版本
        @JavascriptInterface
        public void checkSoftwareVersion() {
            // Unlike getVersion, there is no isClick guard, and a toast also reports when the app
            // is already current.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    checkVersion();
                }
            });
        }

        //设置设备类型，示例：geco
        @JavascriptInterface
        public void setDeviceType(String type) {
            // Must be called before any two-argument send, because udpUtil is created here. For
            // "bot" only the Bluetooth side gets the type, and udpUtil keeps its previous value.
            deviceType = type;
            mBLE.setDeviceType(deviceType);
            if (!deviceType.equals("bot")) {//判断是蓝牙设备还是wifi设备
                udpUtil = UdpUtil.getInstance(_context, deviceType);
                udpUtil.setNotify(udpNotify);
                udpUtil.receiveMsg();
            }
        }

        //隐藏加载条
        @JavascriptInterface
        public void hideLoading() {
            // view is only hidden when it is non-null; cancelLoading dismisses the indicator
            // started in initData.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                    cancelLoading();
                }
            });
        }
    }


    /**
     * Silent startup check. It sends platform "1" and the app type, and shows the update dialog
     * only when the server's versionCode is greater than the installed one. For example, server 12
     * against installed 11 shows the dialog, while 11 against 11 shows nothing.
     */
    private void getVersion() {
        if (!isClick) {
            isClick = true;
            listener = new OnNetResponseListener() {
                @Override
                public void onSucceed(int responseCode, Object result) {
                    isClick = false;
                    ResponseData<VersionInfo> infoResponse = GsonUtil.instance().fromJson((String) result, new TypeToken<ResponseData<VersionInfo>>() {
                    }.getType());
                    // A status other than 1 means the server rejected the request, and its info
                    // text is shown as a toast.
                    if (infoResponse != null && infoResponse.getStatus() == 1) {
                        VersionInfo info = infoResponse.getData();
                        int versionCode = VersionUtil.getVersionCode(_context);
                        if (info.getVersionCode() > versionCode) {
                            showVersionDialog(info);
                        }
                    } else {
                        showToast(infoResponse.getInfo());
                    }
                }

                @Override
                public void onFail(int responseCode) {
                    isClick = false;
                    showToast("获取版本信息失败");
                    cancelLoading();
                }
            };
            HashMap<String, String> map = new HashMap<>();
            map.put("platform", "1");
            map.put("app", Config.APP_TYPE);
            BaseNetAgent.instance(_context).requestNet(Config.VERSION_URL, map, listener, 0);
        }
    }

    /**
     * Same request as getVersion, but it is started on each call. The result is always shown: the
     * update dialog when the app is outdated, otherwise a toast saying it is already the latest
     * version.
     */
    private void checkVersion() {
        listener = new OnNetResponseListener() {
            @Override
            public void onSucceed(int responseCode, Object result) {
                isClick = false;
                ResponseData<VersionInfo> infoResponse = GsonUtil.instance().fromJson((String) result, new TypeToken<ResponseData<VersionInfo>>() {
                }.getType());
                if (infoResponse != null && infoResponse.getStatus() == 1) {
                    VersionInfo info = infoResponse.getData();
                    int versionCode = VersionUtil.getVersionCode(_context);
                    if (info.getVersionCode() > versionCode) {
                        showVersionDialog(info);
                    } else {
                        Toast.makeText(FullWebActivity.this._context, "已经是最新版本了", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(FullWebActivity.this._context, infoResponse.getInfo(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFail(int responseCode) {
                isClick = false;
                showToast("获取版本信息失败");
                cancelLoading();
            }
        };
        HashMap<String, String> map = new HashMap<>();
        map.put("platform", "1");
        map.put("app", Config.APP_TYPE);
        BaseNetAgent.instance(_context).requestNet(Config.VERSION_URL, map, listener, 0);
    }


    /**
     * The dialog is made non-cancelable, so Back and outside touches cannot close it.
     */
    private void showVersionDialog(VersionInfo info) {
        UpdateDialog updateDialog = new UpdateDialog(_context, info);
        updateDialog.setCancelable(false);
        updateDialog.show();
    }

    //页面加载onResume页面
    public void onResume() {
        // Runs on first start and on every return from another activity, such as the device picker
        // or the camera.
        super.onResume();
        user = UserManager.getInstance(_context).getUser();
        //蓝牙设备
        mBLE = BluetoothLeClass.getInstance(_context);
        // The Bluetooth singleton is shared, so its notify is pointed back at this activity's
        // bleNotify on each resume. initialize is called each time, and a false result is only
        // reported with a toast.
        mBLE.setNotify(bleNotify);
        if (!mBLE.initialize()) {
            showToast("初始化蓝牙失败");
        }
        if (webView != null) {
            webView.onResume();
        }
        // On returning to an already loaded page, the page is told to refresh its upload state.
        if (isLoadFinish) {
            onUploadData();
        }
    }

    //拍照、从相册选择的回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 100, 200 and 400 answer whichever WebView file callback is pending; 101 is
        // the device picker, where result 201 means a Bluetooth device and 202 a UDP device.
        switch (requestCode) {
            case PHOTO_REQUEST_TAKEPHOTO:
                try {
                    if (mFilePathCallback != null) {
                        // imageUri is the file the camera was told to write. Any result other than
                        // RESULT_OK sends an empty array, which the WebView treats as "no file".
                        mFilePathCallback.onReceiveValue(resultCode == RESULT_OK ? new Uri[]{imageUri} : new Uri[]{});
                    } else if (mUploadMsg != null) {
                        mUploadMsg.onReceiveValue(resultCode == RESULT_OK ? imageUri : null);
                        mUploadMsg = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case PHOTO_REQUEST_GALLERY:
                // Both a cancelled result and a missing data Intent answer the page with no file.
                if (data != null && resultCode != RESULT_CANCELED) {
                    Uri uri = data.getData();
                    LogUtil.log("" + uri);
                    if (mFilePathCallback != null) {
                        mFilePathCallback.onReceiveValue(new Uri[]{uri});
                    } else if (mUploadMsg != null) {
                        mUploadMsg.onReceiveValue(uri);
                        mUploadMsg = null;
                    }
                } else {
                    if (mFilePathCallback != null) {
                        mFilePathCallback.onReceiveValue(new Uri[]{});
                    } else if (mUploadMsg != null) {
                        mUploadMsg.onReceiveValue(null);
                        mUploadMsg = null;
                    }
                }
                break;
            case 400:
                try {
                    if (data != null) {
                        String path = data.getStringExtra("url");
                        File file = new File(path);
                        if (file.exists()) {
                            Uri uri = Uri.fromFile(file);
                            LogUtil.log(path + "||" + uri);
                            if (mFilePathCallback != null) {
                                mFilePathCallback.onReceiveValue(new Uri[]{uri});
                            } else if (mUploadMsg != null) {
                                mUploadMsg.onReceiveValue(uri);
                                mUploadMsg = null;
                            }
                        }
                    } else {
                        if (mFilePathCallback != null) {
                            mFilePathCallback.onReceiveValue(new Uri[]{});
                        } else if (mUploadMsg != null) {
                            mUploadMsg.onReceiveValue(null);
                            mUploadMsg = null;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 101:
                if (resultCode == 201) {
                    getBleDevice();
                } else if (resultCode == 202) {
                    getUdpDevice();
                }
                break;
        }
    }

    private void getBleDevice() {
        try {
            // The picked device comes from DataManager and is cast to BluetoothDevice. A
            // connection by its address starts, and the page is told its name through connecting.
            // Exceptions, including a failed cast, are caught and ignored.
            device = (BluetoothDevice) DataManager.getInstance().getObj();
            if (device != null) {
                mBLE.connect(device.getAddress());
                connecting(device.getName());
            }
        } catch (Exception e) {
        }
    }

    private void getUdpDevice() {
        try {
            // Adopts the picked UDP device and points udpUtil's notify here again. Exceptions are
            // caught and ignored, so a failure here is not reported to the page.
            deviceInfoData = DataManager.getInstance().getDevice();
            if (deviceInfoData != null) {
                udpUtil.setNotify(udpNotify);
                connectUdp(deviceInfoData);
            }
        } catch (Exception e) {
        }
    }


    //向设备传入数据文件夹
    public void uploadFile(String ip, List<String> names) {
        // Each name resolves to a file under Config.DIR_CODE_SAVE, and all of them go to the
        // device's "/fff" directory. The caller's thread blocks for the whole upload, so callers
        // must not run this on the UI thread.
        List<File> fileList = new LinkedList<>();
        for (String name : names) {
            fileList.add(new File(Config.DIR_CODE_SAVE + name));
        }
        try {
            FTPUtil ftpUtil = new FTPUtil(ip);
            ftpUtil.uploadMultiFile(fileList, "/fff", new FTPUtil.UploadProgressListener() {
                @Override
                public void onUploadProgress(String currentStep, long uploadSize, File file) {
                    LogUtil.d(currentStep);
                    // Each progress step is matched against FTPUtil's constants. Success and
                    // failure are posted to the page; connect success and uploading steps are only
                    // logged.
                    if (currentStep.equals(FTPUtil.FTP_UPLOAD_SUCCESS)) {
                        LogUtil.d("-----shanchuan--successful");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onFtpPutSuccess();
                            }
                        });
                    } else if (currentStep.equals(FTPUtil.FTP_UPLOADING)) {
                        // Percentage of the current file sent: 512 of 2048 bytes gives
                        // (512/2048)*100 = 25%.
                        LogUtil.d("-----shangchuan---" + (int) (((float) uploadSize / file.length()) * 100) + "%");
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
            // onFtpError posts to the UI thread itself, so calling it from this worker thread is
            // allowed.
            onFtpError();
        }
    }

    /**
     * UDP replies are forwarded to the page only while deviceInfoData is set, so messages after
     * disconnectDevice are dropped.
     */
    public UdpUtil.Notify udpNotify = new UdpUtil.Notify() {
        @Override
        public void dealStr(String ip, final String msg) {
            if (deviceInfoData != null) {
                sendInfoToJs(msg);
            }
        }

        @Override
        public void dealView(String msg, int type) {

        }
    };

    /**
     * Set as mBLE's notify in each onResume; both callbacks hop to the UI thread before touching
     * the page.
     */
    public BluetoothLeClass.Notify bleNotify = new BluetoothLeClass.Notify()//连接成功后的响应，根据受到的信息更改界面
    {
        @Override
        public void dealView(final int status) {//连接状态处理
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (status) {

                        // Status 1 reports a connection change. The real state is read back from
                        // mBLE: connected sends the device name to the page, otherwise the page is
                        // told it disconnected.
                        case 1://连接
                            if (mBLE.isConnect()) {
                                device = mBLE.getConnectDevice();
                                connectSuccess(device.getName());
                            } else {
                                device = null;
                                disconnect();
                            }
                            break;
                        // Status 4 is a failed send; all other status values are ignored.
                        case 4:
                            showToast("发送数据失败，请重试");
                            break;

                    }
                }
            });
        }

        @Override
        public void dealStr(final String str) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // sendInfoToJs posts again and drops the message if the page has not
                        // finished loading.
                        sendInfoToJs(str);
                    } catch (Exception e) {
                        LogUtil.e("BLE_dealStr:" + e.getMessage());
                    }
                }
            });
        }
    };

    /**
     * A value of 1 blocks sendWifi. onWifiChanged sets it for a 5 GHz network or resets it to 0 on
     * another band; updateLocationState can only raise it to 1 when location is off.
     */
    private int status = 0;

    /**
     * Registered without a handler, so onReceive runs on the main thread, which onWiFiName relies
     * on.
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
                // 定位服务状态改变
                case LocationManager.PROVIDERS_CHANGED_ACTION:
                    // A change in location services can change what getConnectionInfo reveals
                    // about the SSID, so the Wi-Fi state is read again.
                    onWifiChanged(wifiManager.getConnectionInfo());
                    updateLocationState();
                    break;
                // 网络(包括wifi)连接状态(连接或断开)发生改变
                case WifiManager.NETWORK_STATE_CHANGED_ACTION:
                    WifiInfo info;
                    // The broadcast's own WifiInfo is preferred; the current connection info is
                    // the fallback when the extra is absent.
                    if (intent.hasExtra(WifiManager.EXTRA_WIFI_INFO)) {
                        info = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
                    } else {
                        info = wifiManager.getConnectionInfo();
                    }
                    onWifiChanged(info);
                    break;
            }
        }
    };


    private void onWifiChanged(WifiInfo info) {
        // A null info clears the name shown on the page and cancels any provisioning in progress.
        if (info == null) {
            Log.e("dev", "WifiInfo is null");
            onWiFiName("");
            if (mTask != null) {
                mTask.cancelEsptouch();
                mTask = null;
            }
        } else {
            mSsid = info.getSSID();
            mBssid = info.getBSSID();
            // The platform wraps SSIDs in double quotes, so "\"HomeNet\"" becomes HomeNet. Names
            // without both quotes are kept as they are.
            if (mSsid.startsWith("\"") && mSsid.endsWith("\"")) {
                mSsid = mSsid.substring(1, mSsid.length() - 1);
            }
            // An SSID reported as "<unknown ssid>" triggers a fallback to the active network's
            // extra info. If that is empty, equals "3gnet" or is still unknown,
            // Config.UNCONNECT_WIFI is used instead.
            if (mSsid.contains("<unknown")) {
                ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
                if (activeInfo != null) {
                    mSsid = activeInfo.getExtraInfo();
                    if (TextUtils.isEmpty(mSsid) || mSsid.equals("3gnet") || mSsid.contains("<unknown")) {
                        mSsid = Config.UNCONNECT_WIFI;
                    }
                } else {
                    mSsid = Config.UNCONNECT_WIFI;
                }
            }
            onWiFiName(mSsid);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                int mFrequency = info.getFrequency();
                // 5G频段不支持配网
                if (mFrequency > 4900 && mFrequency < 5900) {
                    if (mTask != null) {
                        mTask.cancelEsptouch();
                    }
                    status = 1;
                } else {
                    status = 0;
                }
            }
        }
    }

    /**
     * Sets status to 1 when neither the GPS nor the network location provider is enabled. It never
     * resets status to 0; only a later onWifiChanged on a band below 5 GHz does.
     */
    private void updateLocationState() {
        LocationManager locationManager = ((LocationManager) getSystemService(Context.LOCATION_SERVICE));
        boolean enable = false;
        if (locationManager != null) {
            boolean isGpsProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean isNetWorkProvider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            enable = isGpsProvider || isNetWorkProvider;
        }
        if (!enable) {
            this.status = 1;
        }
    }

    private void registerBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);

        // The location-provider change action is only listened to on Android P and later.
        if (isSDKAtLeastP()) {
            filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        }

        if (!mReceiverRegistered) {
            registerReceiver(mReceiver, filter);
            mReceiverRegistered = true;
        }
    }

    private boolean isSDKAtLeastP() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    //配网
    public void sendWifi(String count, String ssid, String wifiPwd) {
        // Refuses while status is 1, whether that came from a 5 GHz network or from location being
        // off, and tells the user to use Bluetooth instead.
        if (status == 1) {
            showToast("5G Wi-Fi不支持Wi-Fi配网，请切换蓝牙配网");
            return;
        }
        byte[] ssidBytes = ByteUtil.getBytesByString(ssid);
        byte[] passwordBytes = ByteUtil.getBytesByString(wifiPwd);
        byte[] bssidBytes = TouchNetUtil.parseBssid2bytes(mBssid);
        // The count stays as its decimal text bytes, so "3" travels as one byte and doInBackground
        // parses it back to 3. The single byte 1 in broadcastData later becomes
        // setPackageBroadcast(true).
        byte[] deviceCountData = count.getBytes();
        byte[] broadcastData = {1};
        if (mTask != null) {
            mTask.cancelEsptouch();
        }
        mTask = new EsptouchAsyncTask(this);
        mTask.execute(ssidBytes, bssidBytes, passwordBytes, deviceCountData, broadcastData);
    }

    /**
     * Holds the activity only weakly, so a running provisioning task does not keep a destroyed
     * activity in memory.
     */
    private static class EsptouchAsyncTask extends AsyncTask<byte[], IEsptouchResult, List<IEsptouchResult>> {
        private final WeakReference<FullWebActivity> mActivity;
        private EsptouchDialog esptouchDialog;
        /**
         * Guards mEsptouchTask between doInBackground, which creates it, and the dialog's cancel
         * callbacks on the UI thread, which interrupt it.
         */
        private final Object mLock = new Object();
        private IEsptouchTask mEsptouchTask;
        private int deviceCount = 0;
        private String wifiName;
        private String wifiPwd;

        void cancelEsptouch() {
            // cancel(true) stops the AsyncTask, and interrupting the Esptouch task lets a blocked
            // executeForResults return; the dialog is dismissed in between.
            cancel(true);
            if (esptouchDialog != null) {
                esptouchDialog.dismiss();
            }
            if (mEsptouchTask != null) {
                mEsptouchTask.interrupt();
            }
        }

        EsptouchAsyncTask(FullWebActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        protected void onPreExecute() {
            FullWebActivity activity = mActivity.get();
            // onPreExecute runs on the UI thread right after execute, while the activity is still
            // alive.
            esptouchDialog = new EsptouchDialog(activity);
            esptouchDialog.setCanceledOnTouchOutside(false);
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
            FullWebActivity activity = mActivity.get();
            if (activity != null) {
                IEsptouchResult result = values[0];
                Log.i(TAG, "EspTouchResult: " + result);
            }
        }

        //开始配网，传入参数
        @Override
        protected List<IEsptouchResult> doInBackground(byte[]... params) {
            FullWebActivity activity = mActivity.get();
            int taskResultCount;
            synchronized (mLock) {
                byte[] apSsid = params[0];
                byte[] apBssid = params[1];
                byte[] apPassword = params[2];
                byte[] deviceCountData = params[3];
                byte[] broadcastData = params[4];
                // An empty count gives -1; otherwise the text must be decimal digits, or
                // Integer.parseInt throws. For "2", both taskResultCount and deviceCount become 2.
                taskResultCount = deviceCountData.length == 0 ? -1 : Integer.parseInt(new String(deviceCountData));
                deviceCount = taskResultCount;
                Context context = activity.getApplicationContext();
                mEsptouchTask = new EsptouchTask(apSsid, apBssid, apPassword, context);
                mEsptouchTask.setPackageBroadcast(broadcastData[0] == 1);
                // Each device found along the way is passed to onProgressUpdate, which only logs
                // it.
                mEsptouchTask.setEsptouchListener(progress -> publishProgress(progress));
            }
            // This call runs outside the lock, so the cancel callbacks can take mLock and
            // interrupt the task while it blocks.
            return mEsptouchTask.executeForResults(taskResultCount);
        }

        @Override
        protected void onPostExecute(List<IEsptouchResult> result) {
            // A null list means provisioning produced no result, and the dialog switches to its
            // failure state.
            if (result == null) {
                esptouchDialog.fail();
                return;
            }
            FullWebActivity activity = mActivity.get();

            IEsptouchResult firstResult = result.get(0);
            // The first result decides the outcome: cancelled shows nothing, unsuccessful shows
            // the dialog's failure state, and success counts the devices that answered.
            if (!firstResult.isCancelled()) {
                if (firstResult.isSuc()) {
                    StringBuilder sb = new StringBuilder();
                    int count = 0;
                    for (IEsptouchResult resultInList : result) {
                        sb.append("Esptouch success, bssid = ")
                                .append(resultInList.getBssid())
                                .append(", InetAddress = ")
                                .append(resultInList.getInetAddress().getHostAddress())
                                .append("\n");
                        count++;
                        // The count is capped at 5, so later results only add to the "more
                        // results" note.
                        if (count >= 5) {
                            break;
                        }
                        LogUtil.e(sb.toString());
                    }
                    if (count < result.size()) {
                        sb.append("\nthere's ").append(result.size() - count).append(" more result(s) without showing\n");
                    }
                    esptouchDialog.dismiss();
                    LogUtil.e("EspSuccess:" + sb.toString());

                    if (activity != null) {
                        // count is compared with the expected number. With deviceCount 3 and two
                        // results, the fail dialog reports 1 missing; with deviceCount 1 and one
                        // result, the success dialog reports 1.
                        if (deviceCount <= count) {
                            EspSuccessDialog espSuccessDialog = new EspSuccessDialog(activity);
                            espSuccessDialog.setCanceledOnTouchOutside(false);
                            espSuccessDialog.setCount(deviceCount);
                            espSuccessDialog.show();
                        } else {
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
            if (activity != null) {
                // Clears the finished task, so the next sendWifi does not cancel it.
                activity.mTask = null;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        LogUtil.log("onRequestPermissionsResult" + requestCode);
        // Request code 1 is the storage request. Whatever the answer, location is asked for next,
        // so both permissions are requested in turn. For request code 2, a denial toast warns that
        // Bluetooth devices will not be found.
        if (requestCode == REQUEST_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                LogUtil.log("这里进行授权被允许的处理" + requestCode);
            } else {
                LogUtil.log("这里进行权限被拒绝的处理" + requestCode);
                showToast("您将无法正常更新应用");
            }
            PermissUtil.requestLocation(this);
        } else if (requestCode == 2) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                LogUtil.log("这里进行授权被允许的处理" + requestCode);
            } else {
                LogUtil.log("这里进行权限被拒绝的处理" + requestCode);
                showToast("您将无法正常搜索到蓝牙");
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void onPause() {
        super.onPause();
        if (webView != null) {
            // Lets the WebView pause its processing while the activity is hidden; onResume resumes
            // it.
            webView.onPause();
        }
    }

    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // The WebView cannot be used after this, so no page call may arrive once the activity
            // is destroyed.
            webView.destroy();//在activity结束的时候，会调用WebView的destroy()方法来销毁WebView
        }
    }


    //获取图片的popwindow设置
    private void showChooseImageDialog() {
        // The button with id camera_bt opens the gallery picker (ACTION_PICK on external images),
        // and takephoto_bt opens the camera. Cancel answers only mFilePathCallback, with an empty
        // array.
        choosePhotoPW = new ChooseImagePopWin(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.camera_bt:
                        choosePhotoPW.dismiss();
                        Intent intentFromGallery = new Intent(Intent.ACTION_PICK, null);
                        intentFromGallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        startActivityForResult(intentFromGallery, PHOTO_REQUEST_GALLERY);
                        break;
                    case R.id.cancel_bt:
                        if (mFilePathCallback != null) {
                            mFilePathCallback.onReceiveValue(new Uri[0]);
                        }
                        choosePhotoPW.dismiss();
                        break;
                    case R.id.takephoto_bt:
                        choosePhotoPW.dismiss();
                        takePhoto();
                        break;
                    default:
                        break;
                }
            }
        }, 2);
        // The popup is anchored to the bottom of whole_layout, and touches outside it do not close
        // it.
        choosePhotoPW.showAtLocation(findViewById(R.id.whole_layout), Gravity.BOTTOM, 0, 0);
        choosePhotoPW.setOutsideTouchable(false);
    }

    //拍照的图片存储
    private void takePhoto() {
        Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri uriData = null;
        try {
            File imagesPath = getCreateFile();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intentFromCapture.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                uriData = FileProvider.getUriForFile(this, "com.oblenix.programedu.fileprovider", imagesPath);
            } else {
                uriData = Uri.fromFile(imagesPath);
            }
            imageUri = uriData;
            intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, uriData);
            startActivityForResult(intentFromCapture, PHOTO_REQUEST_TAKEPHOTO);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //创建文件夹，存储拍照的照片文件
    private File getCreateFile() {
        String path;
        // The external cache is used when external storage is mounted or cannot be removed;
        // otherwise the internal cache holds the photo.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            path = _context.getExternalCacheDir().getPath();
        } else {
            path = _context.getCacheDir().getPath();
        }
        // 创建文件夹
        File file = new File(path);
        // The name is a fixed prefix, a yyyyMMdd_HHmmss timestamp and .png. Two photos taken in
        // the same second share a name, and the older file is deleted before the new one is
        // created.
        String time = "kairan_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        time = time + ".png";
        // 创建文件
        File filePath = new File(file, time);
        if (filePath.exists()) {
            filePath.delete();
        }
        try {
            filePath.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mCurrentPhotoPath = filePath.getAbsolutePath();
        return filePath;
    }
}
