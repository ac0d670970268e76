/*
 * Wraps WearableListView so that callers deal with item objects instead of positions. Each child
 * view attached to the window gets click and long-click handlers that turn its adapter position
 * into the adapter's item and pass it to the one OnItemClickListener. A GestureDetector fed from
 * onTouchEvent separately catches taps and long presses that hit no row and lie above the first
 * one. The scroll listener turns each change of centred position into the centred item. The
 * ambient flag is kept in a field and pushed to WearListItemLayout children, both at the switch
 * and as later children attach.
 */
package com.jalnetra.wearlibrary.wear.views;

import android.content.Context;
import android.os.Bundle;
import android.support.wearable.view.WearableListView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.jalnetra.wearlibrary.wear.util.WearListViewAdpater;

import java.util.List;

/**
 * A WearableListView over a WearListViewAdpater: a tap on a row clicks its item; a tap above the
 * first row (the top empty region, seen while the first row is centred) is reported on its own.
 */
public class WearListView extends WearableListView implements AmbientView {
    /**
     * Typed as Object so that one field can hold an adapter for any item type; setListAdapter and
     * getListAdapter cast to and from the caller's type.
     */
    private WearListViewAdpater<Object> adapter;
    private OnItemClickListener<Object> onItemClickListener;
    private OnCenterItemChangeListener<Object> onCenterItemChangeListener;
    private boolean ambient;
    private final GestureDetector gestureDetector;

    public WearListView(Context context) {
        this(context, null);
    }

    public WearListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WearListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (onItemClickListener != null && isInTopEmptyRegion(e))
                    onItemClickListener.onTopEmptyRegionClick();
                // onTouchEvent ignores this result and passes every event on to the list anyway.
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (onItemClickListener != null && isInTopEmptyRegion(e))
                    onItemClickListener.onTopEmptyRegionLongClick();
            }
        });
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScroll(int scroll) {
            }

            @Override
            public void onAbsoluteScrollChange(int scroll) {
            }

            @Override
            public void onScrollStateChanged(int scrollState) {
            }

            @Override
            public void onCentralPositionChanged(int centralPosition) {
                if (onCenterItemChangeListener != null)
                    onCenterItemChangeListener.onCenterItemChanged(getCenterItem());
            }
        });
    }

    private boolean isInTopEmptyRegion(MotionEvent e) {
        // A point over any child is a row tap, which that child's own click listener handles.
        if (findChildViewUnder(e.getX(), e.getY()) != null)
            return false;
        View first = getLayoutManager().findViewByPosition(0);
        // An empty list counts as all top region. Otherwise the point must lie above the top of
        // the row at position 0, which is found only while that row is laid out; once it has
        // scrolled away, the region does not exist.
        return getChildCount() == 0 || (first != null && e.getY() < first.getTop());
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // The detector sees every event first so it can time long presses, but it never consumes
        // any of them.
        gestureDetector.onTouchEvent(e);
        return super.onTouchEvent(e);
    }

    @SuppressWarnings("unchecked")
    public <T> void setListAdapter(WearListViewAdpater<T> adapter) {
        // Generics are erased, so this unchecked cast only lets items pass through as Object.
        this.adapter = (WearListViewAdpater<Object>) adapter;
        setAdapter(adapter);
    }

    @SuppressWarnings("unchecked")
    public <T> WearListViewAdpater<T> getListAdapter() {
        return (WearListViewAdpater<T>) adapter;
    }

    /** An adapter must be set first. */
    @SuppressWarnings("unchecked")
    public <T> void setListItems(List<T> items) {
        // This throws a NullPointerException if no adapter was set. If the current centre falls
        // outside the new list, for example centre 5 with 3 items or a negative centre, the list
        // jumps back to the first row.
        adapter.setItems((List<Object>) items);
        if (getCentralPosition() < 0 || getCentralPosition() >= items.size())
            scrollToPosition(0);
    }

    @SuppressWarnings("unchecked")
    public <T> void setOnItemClickListener(OnItemClickListener<T> listener) {
        onItemClickListener = (OnItemClickListener<Object>) listener;
    }

    @SuppressWarnings("unchecked")
    public void setOnCenterItemChangeListener(OnCenterItemChangeListener listener) {
        onCenterItemChangeListener = listener;
    }

    /** The centred row's item, or null. */
    public Object getCenterItem() {
        int position = getCentralPosition();
        // Guards against a missing adapter and against a centre index left over from a longer
        // list.
        if (adapter == null || position < 0 || position >= adapter.getItemCount())
            return null;
        return adapter.getItem(position);
    }

    public View getCenterItemView() {
        // Null when there is no centre. The layout manager can also return null if that row is not
        // laid out.
        return getCentralPosition() < 0 ? null : getLayoutManager().findViewByPosition(getCentralPosition());
    }

    public boolean isSpeechRecognitionItemCentered() {
        Object item = getCenterItem();
        // The adapter is non-null here, because getCenterItem returns null when there is none.
        return item != null && adapter.isSpeechRecognitionIcon(item);
    }

    public void clickItem(Object item) {
        if (onItemClickListener != null)
            onItemClickListener.onItemClick(item);
    }

    @Override
    public void onChildAttachedToWindow(final View child) {
        super.onChildAttachedToWindow(child);
        // Without this, children attached after an ambient switch would miss it, since setAmbient
        // reaches only the children present at that moment.
        if (child instanceof WearListItemLayout)
            ((WearListItemLayout) child).setAmbient(ambient);
        // The listeners are set on every attach and look the position up at click time, because a
        // recycled view can now show a different position.
        child.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = getChildAdapterPosition(v);
                // A negative position means the view no longer maps to an adapter row. Null items
                // are not clickable.
                if (position >= 0 && adapter.getItem(position) != null)
                    clickItem(adapter.getItem(position));
            }
        });
        child.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = getChildAdapterPosition(v);
                // Returning false when nothing handles the long press leaves it unconsumed.
                // Returning true below marks it as handled.
                if (position < 0 || onItemClickListener == null || adapter.getItem(position) == null)
                    return false;
                onItemClickListener.onItemLongClick(adapter.getItem(position));
                return true;
            }
        });
    }

    @Override
    public void onEnterAmbient(Bundle ambientDetails) {
        setAmbient(true);
    }

    @Override
    public void onExitAmbient() {
        setAmbient(false);
    }

    @Override
    public void onUpdateAmbient() {
    }

    private void setAmbient(boolean ambient) {
        this.ambient = ambient;
        for (int i = 0; i < getChildCount(); i++)
            if (getChildAt(i) instanceof WearListItemLayout)
                ((WearListItemLayout) getChildAt(i)).setAmbient(ambient);
    }

    public interface OnItemClickListener<T> {
        void onItemClick(T item);

        void onItemLongClick(T item);

        void onTopEmptyRegionClick();

        void onTopEmptyRegionLongClick();
    }

    public interface OnCenterItemChangeListener<T> {
        void onCenterItemChanged(T item);
    }
}
