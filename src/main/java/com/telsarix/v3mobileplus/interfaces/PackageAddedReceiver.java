/*
 * Broadcast receiver that, on a package-added broadcast for the com.telsarix.v3mobileplus package,
 * calls onPackageAdded on every listener in the shared service.listeners collection. Other actions
 * and other packages are ignored.
 */
package com.telsarix.v3mobileplus.interfaces;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PackageAddedReceiver extends BroadcastReceiver {
    final V3MobileClient service;

    public PackageAddedReceiver(V3MobileClient service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String pkgName = intent.getData().getSchemeSpecificPart();
        String act = intent.getAction();
        if(act.equals(Intent.ACTION_PACKAGE_ADDED) && pkgName.equals("com.telsarix.v3mobileplus")) {
            // A null or empty listener list leaves nothing to notify.
            if (service.listeners != null && service.listeners.size() > 0) {
                for(PackageListener listener : service.listeners) {
                    listener.onPackageAdded();
                }
            }
        }
    }
}
