/*
 * Builds the home activity under Robolectric with each page's day count and the week start set in
 * default shared preferences, taps a day on the first calendar page, and checks where the pager
 * goes and which date it shows. It then taps the add action and checks that EventActivity is
 * started with that same date. The pages sit side by side inside the pager, so a page is found by
 * its type and its left edge, which is a multiple of the pager width. Both tests share one routine
 * and differ only in which of pages 2 and 3 gets "0" days.
 */
package com.jalnetra.wearcalendar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.android.providers.calendar.CalendarStorage;
import com.jalnetra.wearlibrary.wear.util.IntentHelper;
import com.jalnetra.wearlibrary.wear.views.ActionPagerActivityLayout;
import com.jalnetra.wearlibrary.wear.views.ActionView;
import com.jalnetra.wearlibrary.wear.views.CalendarViewActivityLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.GregorianCalendar;

/** The home screen's pages: their zoom from the settings, where a tapped day goes, the add action. */
@RunWith(RobolectricTestRunner.class)
public class WearActivityPagesTest {

    /**
     * Depth-first search in child order for the first view of the type whose left edge, relative
     * to its own parent, equals left; returns null when none matches. Inside the pager, 0 picks
     * the first page, one pager width the second and two widths the third.
     */
    private static <T extends View> T find(View view, Class<T> type, int left) {
        if (type.isInstance(view) && view.getLeft() == left) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, left);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void aTapOnPage1ShowsTheDayPageAtThatDateAndAddOpensTheForm() {
        // Page 2 is left out, page 3 is the day view.
        tapOnPage1ThenAdd("0", "1");
    }

    @Test
    public void withPage3LeftOutAddTakesTheDateOfPage2() {
        // Page 2 is the day view, page 3 is left out and never scrolled.
        tapOnPage1ThenAdd("1", "0");
    }

    private void tapOnPage1ThenAdd(String page2Days, String page3Days) {
        // Serves CalendarContract's authority from CalendarStorage, so the calendar reads the
        // activity makes during setup are answered inside the test.
        Robolectric.setupContentProvider(CalendarStorage.class, CalendarContract.AUTHORITY);
        GregorianCalendar today = new GregorianCalendar();
        // Rebuilds today at midnight so the expected date can equal the page's date under
        // GregorianCalendar.equals, which compares the exact instant and not just the day.
        today = new GregorianCalendar(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        // Page 1 shows rows of 4 days from today (7 would start on the week start, today too).
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("calendar1_days", "4").putString("calendar2_days", page2Days).putString("calendar3_days", page3Days)
                .putString("week_start_day", String.valueOf(today.get(Calendar.DAY_OF_WEEK))).commit();
        // setup() runs create, start and resume, and idling the main looper then runs the layout
        // and loading work they posted, so the views have their sizes before they are searched.
        WearActivity home = Robolectric.buildActivity(WearActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ActionPagerActivityLayout.Pager pager = find(home.getWindow().getDecorView(), ActionPagerActivityLayout.class, 0).getPager();
        CalendarViewActivityLayout page1 = find(pager, CalendarViewActivityLayout.class, 0);

        // The middle of the third of four columns: with a width of 320 the columns are 80 wide and
        // x is 200, which falls in column 2 (160 to 240), so the tapped day is today plus 2.
        float x = page1.getWidth() * 2.5f / 4;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 10 ms apart make a tap rather than a drag; y 5 keeps
        // it in the top row.
        page1.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
        page1.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, 5, 0));
        ShadowLooper.idleMainLooper();

        GregorianCalendar expected = (GregorianCalendar) today.clone();
        expected.add(Calendar.DAY_OF_MONTH, 2);
        // In both tests one of pages 2 and 3 is left out, so the day view always lands at item 1.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(expected, find(pager, CalendarViewActivityLayout.class, pager.getWidth()).getCurrentDate());

        // The add action sits at two pager widths in both layouts, and its intent must be read
        // before any other activity is started, because getNextStartedActivity pops it.
        find(pager, ActionView.class, 2 * pager.getWidth()).performClick();
        android.content.Intent form = shadowOf(home).getNextStartedActivity();
        assertEquals(EventActivity.class.getName(), form.getComponent().getClassName());
        assertEquals(expected, IntentHelper.getObject(form, "EXTRA_DATE"));
    }
}
