/*
 * A base RecyclerView adapter whose subclasses supply each item's text and, through the
 * overridable hooks, its bullet icon, colour and fill or the speech icon; onBindViewHolder picks
 * one of three looks per row. Every row is a third of the parent's height, so three rows fill the
 * screen. makePreferencesLabel builds two-line row text with the summary at three quarters size.
 */
package com.jalnetra.wearlibrary.wear.util;

import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.jalnetra.wearlibrary.R;
import com.jalnetra.wearlibrary.wear.views.WearListItemLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a WearListView's items as rows: each item's text with a bullet icon, or the speech
 * recognition icon. A null item is an empty row.
 */
public abstract class WearListViewAdpater<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<T> items = new ArrayList<T>();

    public abstract CharSequence getText(T item);

    /** A drawable resource; 0 or less shows none. */
    public int getBulletIcon(T item) {
        return 0;
    }

    /** 0 gives the default action colour. */
    public int getBulletColor(T item) {
        return 0;
    }

    public boolean isBulletFilled(T item) {
        return true;
    }

    public boolean isSpeechRecognitionIcon(T item) {
        return false;
    }

    public void setItems(List<T> items) {
        // The list is kept, not copied, so later changes to it show only after another setItems or
        // a notify call.
        this.items = items;
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        WearListItemLayout view = (WearListItemLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.wear_list_item, parent, false);
        // Before the parent is laid out its height is 0, so the display height is used instead;
        // e.g. a 390 px height gives rows of 130 px.
        int height = parent.getHeight() > 0 ? parent.getHeight() : parent.getResources().getDisplayMetrics().heightPixels;
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, height / 3));
        return new RecyclerView.ViewHolder(view) {};
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        WearListItemLayout view = (WearListItemLayout) holder.itemView;
        T item = getItem(position);
        // Null items get no icon and empty text, which also clears whatever a recycled view showed
        // before.
        if (item == null) {
            view.setImageIcon(0);
            view.setText("");
        } else if (isSpeechRecognitionIcon(item)) {
            view.setSpeechRecognitionIcon();
            view.setText(getText(item));
        } else {
            view.setBulletIcon(getBulletIcon(item), getBulletColor(item), isBulletFilled(item));
            view.setText(getText(item));
        }
    }

    /** A preference's row text: its title. */
    public static CharSequence makePreferencesLabel(CharSequence title) {
        return makePreferencesLabel(title, null);
    }

    /** A preference's row text: its title, and below it its summary in smaller type. */
    public static CharSequence makePreferencesLabel(CharSequence title, CharSequence summary) {
        // A null title becomes empty text, and a null or empty summary adds no newline.
        SpannableStringBuilder label = new SpannableStringBuilder(title == null ? "" : title);
        if (summary != null && summary.length() > 0) {
            label.append('\n');
            // start is the summary's first index, after the newline, so only the summary shrinks;
            // e.g. the title "Sound" makes start 6.
            int start = label.length();
            label.append(summary);
            label.setSpan(new RelativeSizeSpan(0.75f), start, label.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return label;
    }
}
