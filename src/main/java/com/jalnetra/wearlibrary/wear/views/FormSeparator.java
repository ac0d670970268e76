/*
 * A form row holding only a line. Each constructor builds the row through FormView and then calls
 * init, which adds one child view filled with the separator colour.
 */
package com.jalnetra.wearlibrary.wear.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.jalnetra.wearlibrary.R;

/**
 * Form row drawing a thin horizontal line between rows.
 */
public class FormSeparator extends FormView {

    public FormSeparator(Context context) {
        super(context);
        init();
    }

    public FormSeparator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FormSeparator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        View line = new View(getContext());
        line.setBackgroundColor(getResources().getColor(R.color.form_separator));
        // The thickness is the display density truncated to whole pixels, with a minimum of 1.
        // Density 0.75 truncates to 0 and is raised to 1 px, and density 2.0 gives 2 px.
        addView(line, LayoutParams.MATCH_PARENT, Math.max(1, (int) getResources().getDisplayMetrics().density));
    }
}
