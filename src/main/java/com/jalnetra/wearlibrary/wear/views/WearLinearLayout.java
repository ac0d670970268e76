package com.jalnetra.wearlibrary.wear.views;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.WindowInsets;
import android.widget.LinearLayout;

import com.jalnetra.wearlibrary.wear.util.WatchLayout;

/**
 * A layout that adapts to the watch's screen shape: onApplyWatchLayout runs once the view is
 * built (after the subclass's constructor and inflation).
 */
public class WearLinearLayout extends LinearLayout {

    public WearLinearLayout(Context context) {
        super(context);
        init();
    }

    public WearLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WearLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onApplyWatchLayout();
            }
        });
    }

    protected void onApplyWatchLayout() {
    }

    public boolean isRoundWatch() {
        return WatchLayout.isRoundWatch;
    }

    public int getFullWatchScreenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    public int getFullWatchScreenHeight() {
        return getResources().getDisplayMetrics().heightPixels;
    }

    /** The screen's height less the chin a flat-tyre round screen has at the bottom. */
    public int getVisibleWatchScreenHeight() {
        WindowInsets insets = getRootWindowInsets();
        return getFullWatchScreenHeight() - (insets == null ? 0 : insets.getSystemWindowInsetBottom());
    }

    /** Results of activities this view started, handed on by WearActivityBase. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
