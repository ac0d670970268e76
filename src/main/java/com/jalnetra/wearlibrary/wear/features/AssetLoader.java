package com.jalnetra.wearlibrary.wear.features;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Loads the assets the watch app needs from the phone while the screen waits. This app ships no
 * assets to load, so loading is done at once.
 */
public class AssetLoader {
    public interface Callback {
        void onStartLoadingAssets();

        void onDoneLoadingAssets();

        void onProgressedLoadingAssets(int progress);
    }

    public static void startLoadingInForeground(Activity activity, final Callback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onDoneLoadingAssets();
            }
        });
    }
}
