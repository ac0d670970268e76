package com.jalnetra.wearlibrary.wear.views;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnetra.wearlibrary.wear.activities.WearActivityBase;

/** Test-only host of a FormActivityLayout, as the app's form screens host it. */
public class FormTestActivity extends WearActivityBase {
    public FormActivityLayout layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout = new FormActivityLayout(this));
    }

    /**
     * The view under root that shows the text (String, its first line) or the image (Integer
     * resource), or else its nearest clickable ancestor; null if none shows it.
     */
    public static View find(View root, Object what) {
        return find(root, what, null);
    }

    private static View find(View root, Object what, View clickable) {
        if (root.isClickable())
            clickable = root;
        if (root instanceof TextView ? what.equals(((TextView) root).getText().toString().split("\n")[0])
                : root instanceof ImageView && ((ImageView) root).getDrawable() != null
                && what.equals(shadowOf(((ImageView) root).getDrawable()).getCreatedFromResId()))
            return clickable != null ? clickable : root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), what, clickable);
            if (found != null)
                return found;
        }
        return null;
    }
}
