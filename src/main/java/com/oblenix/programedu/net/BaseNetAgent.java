/*
 * Sends GET or POST requests through NetRequestUtil and turns the raw response into listener
 * calls. requestNet picks the method and wraps the listeners in an AgentNetHandler. That handler
 * parses the body into ResponseData, shows toasts on the activity stored in _context, calls
 * onSucceed or onFail, then calls onStop. The single instance is shared, but every instance() call
 * replaces the static _context and status.
 */
package com.oblenix.programedu.net;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.oblenix.programedu.base.BaseActivity;
import com.oblenix.programedu.config.Config;
import com.oblenix.programedu.model.ResponseData;
import com.oblenix.programedu.util.GsonUtil;
import com.oblenix.programedu.widget.RoundProgressDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 网络请求代理
 */

public class BaseNetAgent {
    /**
     * Cache options are bit flags: memory 1, disc 2, refresh 4. The combined constants are ORs of
     * these, e.g. CACHE_TO_MEMERY_REFRESH = 1|4 = 5 and CACHE_TO_MEMERY_DISC_REFRESH = 1|2|4 = 7.
     */
    private static final int CACHE_TO_DISC = 2;// 10 缓存到磁盘
    public static final int CACHE_TO_MEMERY = 1;// 01 缓存到内存中
    public static final int CAHE_TO_MEMERY_DISC = CACHE_TO_MEMERY | CACHE_TO_DISC;//缓存到内存中和磁盘中

    private static final int REFRESH = 1 << 2;// 100 是否只从服务器获取数据
    public static final int CACHE_TO_MEMERY_REFRESH = CACHE_TO_MEMERY | REFRESH; // 101 缓存到内存中且只从服务器获取数据
    public static final int CACHE_TO_MEMERY_DISC_REFRESH = CACHE_TO_MEMERY
            | CACHE_TO_DISC | REFRESH; // 111 缓存到内存中和磁盘中且只从服务器获取数据

    public static final int NO_CACHE = 0;// 00 不进行缓存
    public static final int REQUEST_SECCEEDED = 1;//请求成功
    public static final int REQUEST_FAILED = 0;//请求失败
    /**
     * Overwritten by every instance() call. It is the context cast to BaseActivity for toasts, so
     * the most recent caller must be a BaseActivity.
     */
    public static Context _context;
    public ProgressDialog pd;
    private static RoundProgressDialog mRoundProgressDialog = null;
    private static BaseNetAgent item;
    public static int status;
    //默认进度框
    public static OnNetRequestingListener defaultRequestingListener;

    public void requestNet(String url, Map<String, String> bizParams, OnNetResponseListener responseListener, int cache, int method) {

        // Each flag is tested by masking; e.g. cache = 5 gives memory true, disc false, refresh
        // true.
        boolean bCacheMemery = (cache & CACHE_TO_MEMERY) != 0;
        boolean bCacheDisc = (cache & CACHE_TO_DISC) != 0;
        boolean bForceRefresh = (cache & REFRESH) != 0;
        // An empty map replaces null because the GET path iterates over the parameters.
        if (bizParams == null) {
            bizParams = new HashMap<>();
        }
        Log.e(Config.TAG, url + bizParams.toString());
        // method 1 sends a GET with the parameters in the query string; any other value sends a
        // POST with them as form fields.
        if (method == 1) {
            NetRequestUtil.instance(_context).requestGetJsonString(url, bizParams, new AgentNetHandler(url,
                    defaultRequestingListener, responseListener));
        } else {
            NetRequestUtil.instance(_context).requestJsonString(url, bizParams, new AgentNetHandler(url,
                    defaultRequestingListener, responseListener));
        }
    }

    public void requestNet(String url, Map<String, String> bizParams,
                           final OnNetResponseListener responseListener, int method) {
        requestNet(url, bizParams, responseListener, NO_CACHE, method);
    }

    /**
     * Initialises NetRequestUtil with the first context and installs, once, a no-op requesting
     * listener that every request then uses.
     */
    private BaseNetAgent(Context context) {
        NetRequestUtil.instance(context);
        if (defaultRequestingListener == null)
            defaultRequestingListener = new OnNetRequestingListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onStop() {
                }
            };
    }

    /**
     * Resets status to 0; the two-argument form sets it to the given value instead.
     */
    public static BaseNetAgent instance(Context con) {
        status = 0;
        _context = con;
        if (item == null) {
            item = new BaseNetAgent(con);
        }
        return item;
    }

    public static BaseNetAgent instance(Context con, int status1) {
        status = status1;
        _context = con;
        if (item == null) {
            item = new BaseNetAgent(con);
        }
        return item;
    }


    private class AgentNetHandler extends BaseNetHandler {

        private String url;

        @SuppressWarnings("unused")
        public AgentNetHandler(String url, OnNetRequestingListener requestingListener,
                               OnNetResponseListener responseListener) {
            super(requestingListener, responseListener);
            this.url = url;
        }

        /**
         * Reacts only while the response listener is still reachable; the toasts are also skipped
         * when it is gone.
         */
        @Override
        public void handleMessage(Message msg) {
            OnNetRequestingListener requestingListener = getRequestingListener();
            OnNetResponseListener netResponseListener = getNetResponseListener();
            String strJson;
            if (msg.obj != null) {
                strJson = (String) msg.obj;
                if (netResponseListener != null) {
                    if (strJson != null) {
                        // Status 3 shows the server's info text as a toast and calls neither
                        // onSucceed nor onFail. Any other status passes the raw JSON string, not
                        // the parsed object, to onSucceed.
                        ResponseData result = GsonUtil.instance().fromJson(strJson, ResponseData.class);
                        if (result != null) {
                            if (result.getStatus() == 3) {
                                ((BaseActivity) _context).showToast(result.getInfo());
                            } else {
                                netResponseListener.onSucceed(REQUEST_SECCEEDED, strJson);
                            }
                        } else {
                            // A body that parses to null counts as a failure.
                            netResponseListener.onFail(REQUEST_FAILED);
                        }
                    } else {
                        ((BaseActivity) _context).showToast("服务繁忙，请稍后重试");
                        netResponseListener.onFail(REQUEST_FAILED);
                    }
                }
            } else {
                // A null message object is how NetRequestUtil reports a Volley error.
                if (netResponseListener != null) {
                    ((BaseActivity) _context).showToast("连接失败，请稍后重试");
                    netResponseListener.onFail(REQUEST_FAILED);
                }
            }
            // Runs after every outcome, including status 3 and failures.
            if (requestingListener != null)
                requestingListener.onStop();
        }

    }

}
