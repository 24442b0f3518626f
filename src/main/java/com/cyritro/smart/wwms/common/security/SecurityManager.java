/*
 * Wraps a single V3MobileClient bound to the application context and remembers the group code
 * given to registerToken. isVerified and checkToken act on that code, so registerToken must run
 * first for either one to reach the client. release unbinds the client's app service, but the same
 * instance is kept.
 */
package com.cyritro.smart.wwms.common.security;

import android.content.Context;

import com.telsarix.v3mobileplus.interfaces.PackageListener;
import com.telsarix.v3mobileplus.interfaces.V3MobileClient;

public class SecurityManager {
    private static SecurityManager instance = null;

    private Context appContext;
    private V3MobileClient v3Manager;
    private String token;

    private SecurityManager(Context context) {
        // Keeps the application context, so the singleton never holds the caller's Activity or
        // other shorter-lived context.
        this.appContext = context.getApplicationContext();
        v3Manager = V3MobileClient.getInstance(appContext);
        v3Manager.setIntroType(1);
    }

    /**
     * v3 서비스에 groupCode를 등록한다.
     */
    public int registerToken(String groupCode) {
        this.token = groupCode;
        return v3Manager.requestCheck(1, token);
    }

    public void addListener(PackageListener listener) {
        v3Manager.addListener(listener);
    }

    /**
     * 토큰이 등록되지 않았으면 검사 없이 true를 반환한다.
     */
    public boolean isVerified() {
        if (this.token == null) {
            return true;
        }

        // Only return code 0 counts as verified.
        int ret = v3Manager.requestCheck(2, token);
        return ret == 0;
    }

    public void removeListener(PackageListener listener) {
        v3Manager.removeListener(listener);
    }

    /**
     * 토큰이 등록되지 않았으면 false를 반환한다.
     */
    public boolean checkToken() {
        if (this.token == null) {
            return false;
        }

        return v3Manager.isServiceConnected(token);
    }

    public void release() {
        v3Manager.unbindAppService();
    }

    /**
     * Only the first call's context is used. Later calls return the existing instance and ignore
     * their argument.
     */
    public static SecurityManager getInstance(Context context) {
        synchronized (SecurityManager.class) {
            if (instance == null) {
                instance = new SecurityManager(context);
            }
        }
        return instance;
    }
}
