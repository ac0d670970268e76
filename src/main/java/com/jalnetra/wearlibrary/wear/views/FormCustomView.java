/*
 * A form row whose content is one view supplied by the caller, stretched to the row's width and as
 * tall as it needs. The constructors only forward to FormView, which makes the row a vertical
 * layout.
 */
package com.jalnetra.wearlibrary.wear.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Form row holding any view the caller gives.
 */
public class FormCustomView extends FormView {

    public FormCustomView(Context context) {
        super(context);
    }

    public FormCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FormCustomView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Replaces the row's content.
     */
    public void setContentView(View view) {
        // Clearing first keeps the row to a single child, so a second call swaps the content
        // instead of stacking it under the old view.
        removeAllViews();
        addView(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }
}
