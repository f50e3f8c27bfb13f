/*
 * Logged-in user's ids, role and token, with getters only; the class never assigns its own fields.
 */
package com.oblenix.programedu.model;

/**
 * 登录的用户
 */
public class User {
    private String userid;
    private int roleId;
    private int id;
    private String token;

    public String getUserid() {
        return userid;
    }

    public int getRoleId() {
        return roleId;
    }

    public int getId() {
        return id;
    }

    public String getToken() {
        return token;
    }
}
