/*
 * Callbacks for when a package is installed or removed.
 */
package com.telsarix.v3mobileplus.interfaces;

public interface PackageListener {
    public void onPackageAdded();
    public void onPackageRemoved();
}
