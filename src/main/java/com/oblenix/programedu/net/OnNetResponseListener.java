package com.oblenix.programedu.net;

/**
 * 请求回调
 */

public interface OnNetResponseListener {
    /**
     * The handlers in this package always pass REQUEST_FAILED, which is 0.
     */
    void onFail(int responseCode);

    /**
     * 请求成功后执行当前方法
     *
     * @param responseCode resulutCode
     * @param responseObj  网络请求返回结果
     */
    void onSucceed(int responseCode, Object responseObj);
}
