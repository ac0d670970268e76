/*
 * Converts dp to pixels by the display density and writes sizes and margins into the view's layout
 * params, or padding through setPadding. A view without layout params gets new wrap-content margin
 * params, which the setter then installs.
 */
package com.jalnetra.wearlibrary.wear.util;

import android.view.View;
import android.view.ViewGroup;

/**
 * Sets a view's layout size, margins and padding, in dp or pixels.
 */
public class AndroidHelper {

    public static int dpToPixels(View view, float dp) {
        // Rounds to the nearest pixel: at density 2.625, 10 dp gives 26.25 and becomes 26.
        return Math.round(dp * view.getResources().getDisplayMetrics().density);
    }

    private static ViewGroup.LayoutParams params(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        return params != null ? params : new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public static void setLayoutHeightPixels(View view, int height) {
        ViewGroup.LayoutParams params = params(view);
        params.height = height;
        view.setLayoutParams(params);
    }

    public static void setLayoutHeightDp(View view, float height) {
        // Layout constants are negative and get scaled too: MATCH_PARENT (-1) at density 2 becomes
        // -2, which is WRAP_CONTENT, so pass them through setLayoutHeightPixels instead.
        setLayoutHeightPixels(view, dpToPixels(view, height));
    }

    /**
     * Both sizes go in with one setLayoutParams call.
     */
    public static void setLayoutSizeDp(View view, float width, float height) {
        ViewGroup.LayoutParams params = params(view);
        params.width = dpToPixels(view, width);
        params.height = dpToPixels(view, height);
        view.setLayoutParams(params);
    }

    public static void setLayoutMarginLeftDp(View view, float left) {
        ViewGroup.LayoutParams params = params(view);
        // Params that carry no margins leave the view unchanged.
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).leftMargin = dpToPixels(view, left);
            view.setLayoutParams(params);
        }
    }

    public static void setLayoutMarginRightDp(View view, float right) {
        ViewGroup.LayoutParams params = params(view);
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).rightMargin = dpToPixels(view, right);
            view.setLayoutParams(params);
        }
    }

    /** Padding in pixels. */
    public static void setPadding(View view, float left, float top, float right, float bottom) {
        // Values are already pixels and are only rounded, so 2.5 becomes 3.
        view.setPadding(Math.round(left), Math.round(top), Math.round(right), Math.round(bottom));
    }

    public static void setPaddingLeftDp(View view, float left) {
        // Only one side changes; the other three keep their current padding.
        view.setPadding(dpToPixels(view, left), view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
    }

    public static void setPaddingTopDp(View view, float top) {
        view.setPadding(view.getPaddingLeft(), dpToPixels(view, top), view.getPaddingRight(), view.getPaddingBottom());
    }

    public static void setPaddingRightDp(View view, float right) {
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), dpToPixels(view, right), view.getPaddingBottom());
    }

    public static void setPaddingBottomDp(View view, float bottom) {
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), dpToPixels(view, bottom));
    }
}
