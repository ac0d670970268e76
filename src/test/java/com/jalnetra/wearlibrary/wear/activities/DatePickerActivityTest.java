/*
 * Shows the date picker from a parent activity for 16 Dec 2026 with weeks starting on Monday, taps
 * a day in the top row, and checks the outcome over simulated time. Given a full second, the
 * picker finishes with that date as its OK result; tapping the shown date text after half a second
 * goes back to the calendar instead, and the picker does not finish.
 */
package com.jalnetra.wearlibrary.wear.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnetra.wearlibrary.wear.views.CalendarViewActivityLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DatePickerActivityTest {
    private DatePickerActivity start() {
        Activity parent = PickersTest.parent();
        DatePickerActivity.show(parent, 1, new GregorianCalendar(2026, Calendar.DECEMBER, 16), 0, 0, Calendar.MONDAY);
        return PickersTest.started(parent);
    }

    /** The first view of the type that is shown. */
    private <T extends View> T find(View view, Class<T> type) {
        // isShown is true only when the view and all its ancestors are visible, so hidden views,
        // such as the calendar while another screen covers it, are skipped.
        if (type.isInstance(view) && view.isShown()) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the top row's fourth day: Thursday 17 Dec 2026 in weeks from Monday. */
    private void tapThursday(DatePickerActivity activity) {
        CalendarViewActivityLayout calendar = find(activity.getWindow().getDecorView(), CalendarViewActivityLayout.class);
        long now = SystemClock.uptimeMillis();
        // The middle of the fourth of seven columns: with a width of 280 each column is 40 wide
        // and x is 140, inside 120 to 160, which is Thursday in weeks from Monday.
        float x = calendar.getWidth() * 3.5f / 7;
        calendar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
        calendar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 5, 0));
    }

    @Test
    public void returnsTheTappedDate() {
        DatePickerActivity activity = start();
        tapThursday(activity);
        // The result is set after a delay, so the looper clock is advanced a full second before
        // checking that the picker is finishing.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(new GregorianCalendar(2026, Calendar.DECEMBER, 17),
                shadowOf(activity).getResultIntent().getSerializableExtra(DatePickerActivity.EXTRA_DATE));
    }

    @Test
    public void tappingTheShownDateInTimeGoesBackToTheCalendar() {
        DatePickerActivity activity = start();
        tapThursday(activity);
        // Only half a second passes, so the picker has not yet finished and the first shown
        // TextView is the date text, which is then tapped.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        find(activity.getWindow().getDecorView(), TextView.class).performClick();
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);

        assertFalse(activity.isFinishing());
        assertNotNull(find(activity.getWindow().getDecorView(), CalendarViewActivityLayout.class));
    }
}
