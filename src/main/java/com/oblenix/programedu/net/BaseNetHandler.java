/*
 * Handler that forwards a network result message to weakly held listeners. A null message object
 * becomes onFail, anything else becomes onSucceed with that object, and the requesting listener
 * then gets onStop. The weak references let a listener be collected while a request is pending;
 * its callbacks are then skipped.
 */
package com.oblenix.programedu.net;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 网络请求回调
 */

public class BaseNetHandler extends Handler {

    protected WeakReference<OnNetRequestingListener> requestingListener;
    protected WeakReference<OnNetResponseListener> responseListener;

    @Override
    public void handleMessage(Message msg) {
        OnNetRequestingListener requestListener = requestingListener.get();
        OnNetResponseListener responseCallback = responseListener.get();
        if (responseCallback != null) {
            if (msg.obj == null)
                responseCallback.onFail(BaseNetAgent.REQUEST_FAILED);
            else
                responseCallback.onSucceed(BaseNetAgent.REQUEST_SECCEEDED, msg.obj);
        }
        if (requestListener != null)
            requestListener.onStop();
    }

    public OnNetRequestingListener getRequestingListener() {
        return requestingListener.get();
    }

    public OnNetResponseListener getNetResponseListener() {
        return responseListener.get();
    }

    /**
     * Uses the no-argument Handler constructor, so messages are handled on the Looper of the
     * creating thread, which must have one.
     */
    public BaseNetHandler(OnNetRequestingListener requestingListener, OnNetResponseListener responseListener) {
        this.requestingListener = new WeakReference<>(requestingListener);
        this.responseListener = new WeakReference<>(responseListener);
    }
}
