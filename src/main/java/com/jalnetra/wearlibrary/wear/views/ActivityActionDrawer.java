/*
 * A vertical LinearLayout with a text handle above a nested list of action rows; the drawer and
 * the list both start hidden. addAction creates each ActivityActionDrawerItem, adds it to the list
 * and shows the drawer, while clearActions empties the list and hides everything again. Tapping
 * the handle toggles only the list, so the handle stays in place.
 */
package com.jalnetra.wearlibrary.wear.views;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnetra.wearlibrary.R;
import com.jalnetra.wearlibrary.wear.util.AndroidHelper;

/**
 * The activity's action drawer at the bottom of the screen: hidden while it has no actions,
 * else its handle peeks; a tap on the handle opens or closes the list of actions.
 */
public class ActivityActionDrawer extends LinearLayout {
    private final TextView handle;
    private final LinearLayout actions;

    public ActivityActionDrawer(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // Stays hidden until the first addAction or peekActionMenu.
        setVisibility(GONE);
        handle = new TextView(context);
        handle.setText(R.string.actions);
        handle.setGravity(Gravity.CENTER);
        handle.setTextColor(getResources().getColor(R.color.text_light));
        actions = new LinearLayout(context);
        actions.setOrientation(VERTICAL);
        actions.setVisibility(GONE);
        addView(handle, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(actions, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        AndroidHelper.setPaddingTopDp(handle, 6);
        AndroidHelper.setPaddingBottomDp(handle, 6);
        handle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // GONE frees the list's space, so the drawer shrinks back to just the handle.
                actions.setVisibility(actions.getVisibility() == VISIBLE ? GONE : VISIBLE);
            }
        });
        setDrawerColor(getResources().getColor(R.color.action));
    }

    public void setDrawerColor(int color) {
        setBackgroundColor(color);
    }

    public ActivityActionDrawerItem addAction() {
        ActivityActionDrawerItem item = new ActivityActionDrawerItem(getContext());
        actions.addView(item, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        AndroidHelper.setPaddingLeftDp(item, 10);
        // The list's own visibility is left as it is, so a closed drawer stays closed after an
        // action is added.
        setVisibility(VISIBLE);
        return item;
    }

    public void clearActions() {
        actions.removeAllViews();
        actions.setVisibility(GONE);
        setVisibility(GONE);
    }

    /** Shows the closed drawer's handle. */
    public void peekActionMenu() {
        setVisibility(VISIBLE);
        // Also closes an open list, and shows the handle even when there are no actions.
        actions.setVisibility(GONE);
    }
}
