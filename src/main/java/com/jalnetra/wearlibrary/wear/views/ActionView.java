/*
 * A vertical, centred LinearLayout that holds a square icon, sized by a dimension resource, above
 * a text label; setAction fills both and keeps a Runnable that the whole view's click listener
 * runs.
 */
package com.jalnetra.wearlibrary.wear.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnetra.wearlibrary.R;

/**
 * A page of an ActionPagerActivityLayout: an icon with its label below. Tapping it runs the action.
 */
public class ActionView extends LinearLayout {
    private ImageView icon;
    private TextView label;
    private Runnable action;

    public ActionView(Context context) {
        super(context);
        init();
    }

    public ActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // The same pixel size is used for width and height, so the icon stays square.
        int size = getResources().getDimensionPixelSize(R.dimen.calview_action_icon_size);
        icon = new ImageView(getContext());
        addView(icon, size, size);
        label = new TextView(getContext());
        label.setGravity(Gravity.CENTER);
        label.setTextColor(getResources().getColor(R.color.calview_action_label));
        // The unit is pixels because getDimension already returns pixels; the default SP unit
        // would scale them a second time.
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.calview_action_label_size));
        addView(label, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before setAction is called, taps do nothing.
                if (action != null) action.run();
            }
        });
    }

    public void setAction(int labelResId, int iconResId, Runnable action) {
        label.setText(labelResId);
        icon.setImageResource(iconResId);
        this.action = action;
    }
}
