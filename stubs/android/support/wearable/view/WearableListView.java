// Stand-in for the Wear OS support library's WearableListView (not served): a vertical
// RecyclerView whose rows are a third of its height, with room above the first row and below the
// last, so that any row can stand in the centre. It tells scroll listeners and rows about the centred row.
package android.support.wearable.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class WearableListView extends RecyclerView {
    private final List<OnScrollListener> scrollListeners = new ArrayList<OnScrollListener>();
    private final LinearLayoutManager layoutManager;
    private int centralPosition = -1;
    private int pendingPosition = -1;
    private int absoluteScroll;
    private final Map<View, Boolean> centred = new WeakHashMap<View, Boolean>();

    public WearableListView(Context context) {
        this(context, null);
    }

    public WearableListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WearableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        layoutManager = new LinearLayoutManager(context);
        setLayoutManager(layoutManager);
        setItemAnimator(null);
        // Rows come into view only by being centred, never by taking focus.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        // A row's height of space above the first row and below the last, so each can be centred.
        addItemDecoration(new ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
                int position = parent.getChildAdapterPosition(view);
                outRect.top = position == 0 ? getRowHeight() : 0;
                outRect.bottom = position == state.getItemCount() - 1 ? getHeight() - 2 * getRowHeight() : 0;
            }
        });
    }

    public void addOnScrollListener(OnScrollListener listener) {
        scrollListeners.add(listener);
    }

    /** The adapter position of the row nearest the centre, or -1 when there is none. */
    public int getCentralPosition() {
        return centralPosition;
    }

    /** Brings the row at the position to the centre. */
    @Override
    public void scrollToPosition(int position) {
        pendingPosition = position;
        scrollToPendingPosition();
        absoluteScroll = position * getRowHeight();
        setCentralPosition(position);
        notifyScroll(0);
    }

    /** The height of one row: a third of the list's height, or of the screen before layout. */
    public int getRowHeight() {
        int height = getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
        return height / 3;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (pendingPosition >= 0)
            scrollToPendingPosition();
    }

    private void scrollToPendingPosition() {
        layoutManager.scrollToPositionWithOffset(pendingPosition, pendingPosition == 0 ? 0 : getRowHeight());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        updateCentre();
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        absoluteScroll += dy;
        notifyScroll(dy);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != SCROLL_STATE_IDLE)
            pendingPosition = -1;
        // Once the list comes to rest, the nearest row settles in the centre.
        View central = state == SCROLL_STATE_IDLE ? layoutManager.findViewByPosition(centralPosition) : null;
        int offset = central == null ? 0 : (central.getTop() + central.getBottom()) / 2 - getHeight() / 2;
        // At either end a pixel of rounding may be out of reach: scrolling there would never settle.
        if (offset != 0 && canScrollVertically(offset))
            smoothScrollBy(0, offset);
        for (OnScrollListener listener : new ArrayList<OnScrollListener>(scrollListeners))
            listener.onScrollStateChanged(state);
    }

    private void notifyScroll(int dy) {
        for (OnScrollListener listener : new ArrayList<OnScrollListener>(scrollListeners)) {
            listener.onScroll(dy);
            listener.onAbsoluteScrollChange(absoluteScroll);
        }
        updateCentre();
    }

    private void updateCentre() {
        int centre = getHeight() / 2;
        View nearest = null;
        int best = Integer.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int distance = Math.abs((child.getTop() + child.getBottom()) / 2 - centre);
            if (distance < best) {
                best = distance;
                nearest = child;
            }
        }
        if (nearest != null && pendingPosition < 0)
            setCentralPosition(getChildAdapterPosition(nearest));
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof OnCenterProximityListener) {
                boolean central = getChildAdapterPosition(child) == centralPosition;
                if (!Boolean.valueOf(central).equals(centred.put(child, central))) {
                    if (central)
                        ((OnCenterProximityListener) child).onCenterPosition(false);
                    else
                        ((OnCenterProximityListener) child).onNonCenterPosition(false);
                }
            }
        }
    }

    private void setCentralPosition(int position) {
        if (position != centralPosition) {
            centralPosition = position;
            for (OnScrollListener listener : new ArrayList<OnScrollListener>(scrollListeners))
                listener.onCentralPositionChanged(position);
        }
    }

    public interface OnScrollListener {
        void onScroll(int scroll);

        void onAbsoluteScrollChange(int scroll);

        void onScrollStateChanged(int scrollState);

        void onCentralPositionChanged(int centralPosition);
    }

    public interface OnCenterProximityListener {
        void onCenterPosition(boolean animate);

        void onNonCenterPosition(boolean animate);
    }
}
