/*
 * A row of the more-apps list: a display name and a package name. MoreAppAdapter also uses the
 * package name as the preference key for the row's red point.
 */
package com.selrivia.airenzi.model;

/** One app of the more-apps list. */
public class MoreItem {

    private String name;
    private String androidPackage;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAndroidPackage() {
        return androidPackage;
    }

    public void setAndroidPackage(String androidPackage) {
        this.androidPackage = androidPackage;
    }
}
