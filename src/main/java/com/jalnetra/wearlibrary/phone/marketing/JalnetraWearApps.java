/*
 * Lists the maker's watch apps as package name, launcher icon and release flag, with a single
 * entry here.
 */
package com.jalnetra.wearlibrary.phone.marketing;

import com.jalnetra.wearlibrary.R;

/**
 * The maker's watch apps; only this one is known here.
 */
public class JalnetraWearApps {
    public static class App {
        public final String packageName;
        public final int icon;
        public final boolean isReleased;

        public App(String packageName, int icon, boolean isReleased) {
            this.packageName = packageName;
            this.icon = icon;
            this.isReleased = isReleased;
        }
    }

    /**
     * Adding an App here is the only step needed to list another package.
     */
    public static final App[] ALL_APPS = {
            new App("com.jalnetra.wearcalendar", R.mipmap.ic_launcher_wear, true),
    };
}
