/*
 * Runs a SearchableListActivityLayout inside a small fruit-list activity. Typed search text
 * reaches onSearchFilterChanged, which filters three fixed names and hands the result back through
 * setListItems, and shown reads the adapter to see what is listed. One test checks filtering, item
 * clicks and the empty state. The other drags the list down past its top and checks that it
 * settles with the first item centred, failing if it reaches the idle state more than 20 times.
 */
package com.jalnetra.wearlibrary.wear.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.wearable.view.WearableListView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.jalnetra.wearlibrary.R;
import com.jalnetra.wearlibrary.wear.activities.WearActivityBase;
import com.jalnetra.wearlibrary.wear.util.WearListViewAdpater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SearchableListActivityLayoutTest {

    /** A screen that lists fruit and filters them by the search text. */
    public static class FruitActivity extends WearActivityBase {
        /**
         * Every item passed to onItemClicked, in order.
         */
        final List<String> clicked = new ArrayList<String>();
        SearchableListActivityLayout layout;

        @Override
        protected void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            layout = new SearchableListActivityLayout(this);
            setContentView(layout);
            layout.setEmptyText(R.string.search_hint);
            layout.setListAdapter(new WearListViewAdpater<String>() {
                @Override
                public CharSequence getText(String item) {
                    return item;
                }
            });
            layout.setOnUserInteractionListener(new SearchableListActivityLayout.OnUserInteractionListener<String>() {
                @Override
                public void onItemClicked(String item) {
                    clicked.add(item);
                }

                @Override
                public void onItemLongClicked(String item) {
                }

                // A null filter lists every fruit; otherwise a case-sensitive contains test picks
                // the names.
                @Override
                public void onSearchFilterChanged(String filter, boolean isVoiceInput) {
                    List<String> found = new ArrayList<String>();
                    for (String fruit : Arrays.asList("apple", "apricot", "banana"))
                        if (filter == null || fruit.contains(filter))
                            found.add(fruit);
                    layout.setListItems(filter, found);
                }

                @Override
                public void onKeyboardVisibilityChanged(String currentSearch, boolean isVisible) {
                }
            });
            // The starting list, with no filter.
            layout.setListItems(null, Arrays.asList("apple", "apricot", "banana"));
        }
    }

    /**
     * Idles the main looper first so pending filter results reach the adapter, then returns every
     * adapter item in order.
     */
    private static List<Object> shown(FruitActivity activity) {
        ShadowLooper.idleMainLooper();
        WearListView list = (WearListView) activity.findViewById(R.id.searchableList);
        List<Object> items = new ArrayList<Object>();
        for (int i = 0; i < list.getListAdapter().getItemCount(); i++)
            items.add(list.getListAdapter().getItem(i));
        return items;
    }

    @Test
    public void typingFiltersTheList() {
        FruitActivity activity = Robolectric.buildActivity(FruitActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FruitActivity.class)).setup().get();
        EditText search = (EditText) activity.findViewById(R.id.searchableListSearchText);
        assertEquals(3, shown(activity).size());

        // "A" is reported lowercased, so the filter is "ap", which keeps apple and apricot but not
        // banana.
        search.getText().append("A");
        search.getText().append("p");
        assertEquals("ap", activity.layout.getSearchFilter());
        assertEquals(Arrays.<Object>asList("apple", "apricot"), shown(activity));
        search.getText().append("r");
        assertEquals(Arrays.<Object>asList("apricot"), shown(activity));

        WearListView list = (WearListView) activity.findViewById(R.id.searchableList);
        // Position 0 holds the only item left, apricot.
        list.getLayoutManager().findViewByPosition(0).performClick();
        assertEquals(Arrays.asList("apricot"), activity.clicked);

        // nothing found: one empty row, which clicks nothing, and the empty text
        search.getText().append("x");
        // An empty result shows as one null item.
        assertEquals(Arrays.asList((Object) null), shown(activity));
        // The empty row is no item: nothing is centred, and clicking it adds nothing to clicked.
        assertNull(activity.layout.getCenterItem());
        list.getLayoutManager().findViewByPosition(0).performClick();
        assertEquals(1, activity.clicked.size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.searchableListEmptyText).getVisibility());
    }

    @Test
    public void aListDraggedToItsTopComesToRestThere() {
        FruitActivity activity = Robolectric.buildActivity(FruitActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FruitActivity.class)).setup().get();
        ShadowLooper.idleMainLooper();
        // Counts idle states; more than 20 means the list keeps starting to scroll again, and the
        // listener fails the test.
        final int[] rests = new int[1];
        ((WearListView) activity.findViewById(R.id.searchableList)).addOnScrollListener(new WearableListView.OnScrollListener() {
            public void onScroll(int scroll) {
            }

            public void onAbsoluteScrollChange(int scroll) {
            }

            public void onScrollStateChanged(int state) {
                if (state == RecyclerView.SCROLL_STATE_IDLE && ++rests[0] > 20)
                    throw new AssertionError("the list never comes to rest");
            }

            public void onCentralPositionChanged(int position) {
            }
        });
        View root = activity.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        // Drags down 250 pixels from y 200 in five 50-pixel moves, pulling the list past its top.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
        for (int i = 1; i <= 5; i++)
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 100, 200 + 50 * i, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 450, 0));
        // Lets 3 seconds of settling run before asking which item is centred.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals("apple", activity.layout.getCenterItem());
    }
}
