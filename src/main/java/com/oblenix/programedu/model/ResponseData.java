/*
 * Wraps a server reply: a status code, an info text and a payload of type T, all read-only through
 * getters.
 */
package com.oblenix.programedu.model;

/**
 * 服务器返回的数据
 */
public class ResponseData<T> {
    private int status;
    private String info;
    private T data;

    public int getStatus() {
        return status;
    }

    public String getInfo() {
        return info;
    }

    public T getData() {
        return data;
    }
}
