package com.jalnetra.wearlibrary.wear.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * One row of a FormActivityLayout. The layout sets itself and the initial-view flag when the row
 * is appended; show scrolls the row into view.
 */
public class FormView extends LinearLayout {
    private FormActivityLayout layout;
    private boolean isInitialView;

    public FormView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public FormView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public FormView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
    }

    public void setLayout(FormActivityLayout layout) {
        this.layout = layout;
    }

    public void setIsInitialView() {
        isInitialView = true;
    }

    public boolean isInitialView() {
        return isInitialView;
    }

    /**
     * 0 leaves the row unpainted.
     */
    public int getRowBackgroundColor() {
        return 0;
    }

    /**
     * The text a voice command names this row by; null if the row has none.
     */
    public String getActionText() {
        return null;
    }

    public void click() {
        performClick();
    }

    public void show() {
        if (layout != null)
            layout.showView(this);
    }
}
