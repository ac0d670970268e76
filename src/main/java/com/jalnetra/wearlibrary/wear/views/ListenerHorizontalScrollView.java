/*
 * A horizontal scroll view that reports to one registered listener how far its content moved
 * sideways on each scroll change. Setting a new listener replaces the old one, and setting null
 * stops the reports.
 */
package com.jalnetra.wearlibrary.wear.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * HorizontalScrollView that reports each change of its horizontal scroll position.
 */
public class ListenerHorizontalScrollView extends HorizontalScrollView {
    private OnScrollListener listener;

    public interface OnScrollListener {
        void onScrollChanged(int dx);
    }

    public ListenerHorizontalScrollView(Context context) {
        super(context);
    }

    public ListenerHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListenerHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Changes that are only vertical are skipped. The listener gets the signed step: l=120
        // after oldl=100 reports 20, and scrolling back the same way reports -20.
        if (listener != null && l != oldl)
            listener.onScrollChanged(l - oldl);
    }
}
