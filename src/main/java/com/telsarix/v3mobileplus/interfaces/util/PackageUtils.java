/*
 * Static helpers that check whether a package is installed and open a URL in a viewing activity.
 */
package com.telsarix.v3mobileplus.interfaces.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class PackageUtils {
    public static boolean isPackageInstalled(Context ctx, String pkgName) {
        if (pkgName == null) return false;
        PackageManager pm = ctx.getPackageManager();
        try {
            // Any lookup failure is reported as not installed, and a null name returns false
            // before the PackageManager is queried.
            pm.getPackageInfo(pkgName, PackageManager.GET_CONFIGURATIONS);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
    public static int openUrl(Context ctx, String url) {
        if (url == null) return -1;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets the activity start from a non-activity Context; the method returns 0 once
        // started, or -1 for a null URL or when no activity handles it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Uri.parse(url);
        intent.setData(uri);
        try {
            ctx.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            return -1;
        }
        return 0;
    }
}
