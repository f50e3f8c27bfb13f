/*
 * Keeps the logged-in user in one instance, backed by a JSON copy under the "user_login"
 * preference key. The constructor reads that key once to set the user and the login flag. setUser
 * writes or removes the key, and the getters fall back to parsing it again when no user is cached.
 */
package com.oblenix.programedu.mannager;

import android.content.Context;

import com.oblenix.programedu.model.User;
import com.oblenix.programedu.util.GsonUtil;
import com.oblenix.programedu.util.SharedPreferencesUtil;

public class UserManager {

    private static final String TAG = "UserManager";
    private static UserManager userManager;
    /**
     * Static and assigned only in the constructor, so it keeps the context from the first
     * getInstance call; contexts passed later are ignored.
     */
    private static Context _context;
    private User user;
    private int isLogin;

    public static synchronized UserManager getInstance(Context context) {
        if (userManager == null) {
            userManager = new UserManager(context);
        }
        return userManager;
    }


    /**
     * isLogin is 1 when a stored user string exists and 0 otherwise; after this it changes only
     * through setIsLogin.
     */
    private UserManager(Context context) {
        _context = context;
        String strUser = SharedPreferencesUtil.getString(context, "user_login", "");
        if (strUser.equals("")) {
            user = null;
            isLogin = 0;
        } else {
            user = GsonUtil.instance().fromJson(strUser, User.class);
            isLogin = 1;
        }
    }

    /**
     * Parses the stored JSON again on every call when it is non-empty; with nothing stored, the
     * cached user, possibly null, is returned.
     */
    public User getUser() {
        String strUser = SharedPreferencesUtil.getString(_context, "user_login", "");
        if (!strUser.equals("")) {
            user = GsonUtil.instance().fromJson(strUser, User.class);
        }
        return user;
    }

    public int getIsLogin() {
        return isLogin;
    }

    /**
     * A null user removes the stored key, so the getters below fall back to their defaults;
     * isLogin is left unchanged in both branches.
     */
    public synchronized void setUser(User user) {
        this.user = user;
        if (user == null) {
            SharedPreferencesUtil.remove(_context, "user_login");
        } else {
            SharedPreferencesUtil.saveString(_context, "user_login", GsonUtil.instance().toJson(user));
        }
    }

    public void setIsLogin(int s) {
        isLogin = s;
    }


    /**
     * Uses the cached user first, otherwise parses and caches the stored one, and returns "" when
     * neither exists. getID and getToken follow the same path with 0 and "" as their defaults.
     */
    public String getUid() {
        if (this.user != null) {
            return this.user.getUserid();
        } else {
            String strUser = SharedPreferencesUtil.getString(_context, "user_login", "");
            if (!strUser.equals("")) {
                this.user = GsonUtil.instance().fromJson(strUser, User.class);
                if (this.user != null) {
                    return this.user.getUserid();
                }
            }
            return "";
        }

    }

    public int getID() {
        if (this.user != null) {
            return this.user.getId();
        } else {
            String strUser = SharedPreferencesUtil.getString(_context, "user_login", "");
            if (!strUser.equals("")) {
                this.user = GsonUtil.instance().fromJson(strUser, User.class);
                if (this.user != null) {
                    return this.user.getId();
                }
            }
            return 0;
        }

    }

    public String getToken() {
        if (this.user != null) {
            return this.user.getToken();
        } else {
            String strUser = SharedPreferencesUtil.getString(_context, "user_login", "");
            if (!strUser.equals("")) {
                this.user = GsonUtil.instance().fromJson(strUser, User.class);
                if (this.user != null) {
                    return this.user.getToken();
                }
            }
            return "";
        }
    }
}
