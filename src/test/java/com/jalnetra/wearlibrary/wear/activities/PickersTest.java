/*
 * Holds helpers shared with the other activity tests, and tests for the value picker, time picker,
 * list preference, confirm screen and delayed drawer action. Each test follows the same path: a
 * parent calls a screen's static show(), started() builds the activity from the intent the parent
 * recorded, the test drives it by clicks or speech, and result() checks that it is finishing and
 * returns its result intent. Many results are posted after a delay, so tests advance the main
 * looper clock before reading them.
 */
package com.jalnetra.wearlibrary.wear.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnetra.wearlibrary.R;
import com.jalnetra.wearlibrary.wear.views.ActivityActionDrawerItem;
import com.jalnetra.wearlibrary.wear.views.ListActivityLayout;
import com.jalnetra.wearlibrary.wear.views.WearListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PickersTest {

    /**
     * A plain activity taken through full setup, so it can start other activities for their
     * results.
     */
    static Activity parent() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Starts the activity the parent's show() asked for, as the host does. */
    @SuppressWarnings("unchecked")
    static <A extends Activity> A started(Activity parent) {
        Intent intent = Shadows.shadowOf(parent).getNextStartedActivity();
        try {
            Class<A> type = (Class<A>) Class.forName(intent.getComponent().getClassName());
            A activity = Robolectric.buildActivity(type, intent).setup().get();
            ShadowLooper.idleMainLooper();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    static WearListView list(Activity activity) {
        return (WearListView) activity.findViewById(R.id.listLayoutList);
    }

    /**
     * Drains the looper first so scrolling and binding have finished; findViewByPosition returns
     * null for a row that is not laid out.
     */
    static View row(Activity activity, int position) {
        ShadowLooper.idleMainLooper();
        return list(activity).getLayoutManager().findViewByPosition(position);
    }

    /**
     * Depth-first search for a TextView whose full text equals the given text. The loop condition
     * checks for a ViewGroup on each pass, so a plain view is searched zero times.
     */
    static TextView findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
            return (TextView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null)
                return found;
        }
        return null;
    }

    /**
     * Asserts the activity is finishing with the given code and returns its result intent, which
     * the caller reads extras from.
     */
    static Intent result(Activity activity, int code) {
        assertTrue(activity.isFinishing());
        assertEquals(code, Shadows.shadowOf(activity).getResultCode());
        return Shadows.shadowOf(activity).getResultIntent();
    }

    @Test
    public void valuePickerShowsLabelsAndReturnsTheValue() {
        Activity parent = parent();
        // Values and labels are paired by index; the current value is given by its label, so the
        // list is centred on "Ten minutes" at row 1. Tapping row 2 returns its value "30", not its
        // label.
        ValuePickerActivity.show(parent, 7, "Ten minutes", Arrays.asList("5", "10", "30"),
                Arrays.asList("Five minutes", "Ten minutes", "Half an hour"), R.drawable.pref_abc);
        ValuePickerActivity picker = started(parent);
        assertEquals("Ten minutes", list(picker).getCenterItem());
        assertEquals("Ten minutes", ((TextView) row(picker, 1).findViewById(R.id.wlistItemText)).getText().toString());

        row(picker, 2).performClick();
        assertEquals("30", result(picker, Activity.RESULT_OK).getStringExtra(ValuePickerActivity.EXTRA_VALUE));
    }

    @Test
    public void spokenItemIsClickedAndCancelFinishes() {
        Activity parent = parent();
        ValuePickerActivity.show(parent, 7, "b", Arrays.asList("alpha", "beta", "gamma"), 0);
        ValuePickerActivity picker = started(parent);
        // The ListActivityLayout is the list's grandparent, and it receives the recognized speech.
        ListActivityLayout layout = (ListActivityLayout) list(picker).getParent().getParent();

        // "delta" matches no item and is passed over, and "Gamma" selects "gamma" regardless of
        // case; the click is delayed, hence the 3 seconds of looper time.
        layout.onSpeechRecognized(Arrays.asList("delta", "Gamma"), null);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals("gamma", result(picker, Activity.RESULT_OK).getStringExtra(ValuePickerActivity.EXTRA_VALUE));

        ValuePickerActivity.show(parent, 7, "b", Arrays.asList("alpha", "beta"), 0);
        picker = started(parent);
        layout = (ListActivityLayout) list(picker).getParent().getParent();
        // The spoken word "close" cancels the picker instead of choosing an item.
        layout.onSpeechRecognized(Arrays.asList("close"), null);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(picker).getResultCode());
        assertTrue(picker.isFinishing());
    }

    @Test
    public void timePickerReturnsPickedHourAndMinuteOnTheSameDay() {
        Activity parent = parent();
        // GregorianCalendar months count from 0, so 4 is May; the start is 12 May 2026, 10:37:42.
        TimePickerActivity.show(parent, 3, new GregorianCalendar(2026, 4, 12, 10, 37, 42));
        TimePickerActivity picker = started(parent);
        View content = picker.findViewById(android.R.id.content);

        // The half control reads "AM" or "<12" depending on the clock format, so the test taps
        // whichever one is present before picking hour 14 and minute 05.
        TextView half = findText(content, "AM") != null ? findText(content, "AM") : findText(content, "<12");
        half.performClick();
        findText(content, "14").performClick();
        findText(content, "05").performClick();
        assertFalse(picker.isFinishing());
        // The picker finishes only after a delay, which the 2 seconds cover.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        GregorianCalendar picked = (GregorianCalendar) result(picker, Activity.RESULT_OK).getSerializableExtra(TimePickerActivity.EXTRA_DATE);
        // The result is 12 May 2026 at 14:05:00: the date is kept, and the seconds from the start
        // time are not.
        assertEquals(new GregorianCalendar(2026, 4, 12, 14, 5).getTimeInMillis(), picked.getTimeInMillis());
        assertEquals(12, picked.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void listPreferenceReturnsNameAndChosenValue() {
        Activity parent = parent();
        // Request 5 edits "colour", whose current value "green" is at index 1, so the list is
        // centred there; the result carries the preference name with the tapped value.
        ListPreferenceActivity.show(parent, 5, "colour", "green", new String[]{"red", "green", "blue"},
                new String[]{"Red", "Green", "Blue"}, R.drawable.pref_abc);
        ListPreferenceActivity picker = started(parent);
        assertEquals(1, list(picker).getCentralPosition());

        row(picker, 2).performClick();
        Intent result = result(picker, Activity.RESULT_OK);
        assertEquals("colour", result.getStringExtra(ListPreferenceActivity.EXTRA_PREF_NAME));
        assertEquals("blue", result.getStringExtra(ListPreferenceActivity.EXTRA_PREF_VALUE));
    }

    @Test
    public void confirmAnswersYesOrNo() {
        Activity parent = parent();
        // The screen is shown twice: "Yes" must finish with RESULT_OK and "No" with
        // RESULT_CANCELED, and each time the message resource shows as "Search".
        for (String answer : new String[]{"Yes", "No"}) {
            ConfirmActivity.show(parent, 9, R.string.actions, R.string.search_hint);
            ConfirmActivity confirm = started(parent);
            View content = confirm.findViewById(android.R.id.content);
            assertTrue(findText(content, "Search") != null);
            findText(content, answer).performClick();
            result(confirm, answer.equals("Yes") ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
        }
    }

    @Test
    public void delayedDrawerActionRunsAfterItsDelayUnlessTappedAgain() {
        Activity parent = parent();
        ConfirmActivity.show(parent, 9, R.string.actions, R.string.search_hint);
        final int[] clicks = {0};
        ActivityActionDrawerItem item = ((ConfirmActivity) started(parent)).getDrawer().addAction();
        item.setDelayedAction(R.drawable.pref_abc, R.string.confirm_yes, R.string.confirm_no, new ActivityActionDrawerItem.OnActionListener() {
            // Returning false lets the delay run its course.
            public boolean onInterceptDelay() {
                return false;
            }

            public void onClick() {
                clicks[0]++;
            }
        });
        item.performClick();
        // A second tap within the delay cancels the first, so 3 seconds later nothing has run; a
        // third tap starts over and the action runs once after its delay.
        item.performClick();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(0, clicks[0]);
        item.performClick();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(1, clicks[0]);
    }
}
