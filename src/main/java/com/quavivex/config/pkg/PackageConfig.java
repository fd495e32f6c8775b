/*
 * Holds package entries in a package-private field that same-package code may also set directly.
 */
package com.quavivex.config.pkg;

public class PackageConfig {
    PackageItem[] packageItems;

    public PackageItem[] getPackageItems() {
        return packageItems;
    }
}
