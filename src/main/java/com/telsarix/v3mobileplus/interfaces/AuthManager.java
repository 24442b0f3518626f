package com.telsarix.v3mobileplus.interfaces;

import android.content.Context;

public class AuthManager {
    static {
        // A failed load is swallowed here. It shows up as a link error at the first native call.
        try {
            System.loadLibrary("authmanager");
        } catch (Throwable tr) {
        }
    }

    private static AuthManager instance = null;

    private AuthManager() {
    }

    public static AuthManager getInstance(Context context)
    {
        if (null == instance) {
            synchronized ( AuthManager.class) {
                // initAuth runs under the lock with the caller's package name. If it throws an
                // Exception, instance goes back to null so a later call retries.
                if (null == instance) {
                    instance = new AuthManager();
                    try {
                        instance.initAuth(context.getPackageName());
                    } catch (Exception ex) {
                        instance = null;
                    }
                }
            }
        }
        return instance;
    }

    public String getAuthKey() {
        // Each call asks the native side for a key. Nothing is cached here.
        return createAuthKey();
    }

    private native String createAuthKey();

    private native int initAuth(String caller);
}
