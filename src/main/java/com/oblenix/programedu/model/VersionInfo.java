/*
 * App version offered by the server: numeric code, display name, description and file URL, with
 * getters only; the fields are filled from outside, since the class has no setters.
 */
package com.oblenix.programedu.model;

/**
 * 服务器上的应用版本
 */
public class VersionInfo {
    private int versionCode;
    private String versionName;
    private String versionDescribe;
    private String url;

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getVersionDescribe() {
        return versionDescribe;
    }

    public String getUrl() {
        return url;
    }
}
