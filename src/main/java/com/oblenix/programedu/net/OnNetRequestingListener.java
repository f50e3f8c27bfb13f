package com.oblenix.programedu.net;

/**
 * 请求状态监听
 */

public interface OnNetRequestingListener {
    /**
     * Both events are no-ops in the default listener of BaseNetAgent.
     */
    void onStart();

    /**
     * 请求完成后具体回调交由onSucceed(int responseCode, Object responseObj)来执行
     */
    void onStop();
}
