/*
 * Tests the vibration preference, the gate that keeps preset vibrations for the full version, and
 * the keyboard settings, using the PickersTest helpers. The vibration test records a pattern on
 * the recorder screen, hands the result back to the preference screen, and checks that the key and
 * pattern come back to the parent. The preset test expects a notification on the phone side and an
 * unfinished screen, because the licence is not owned. The settings test checks that each tapped
 * row is written to default shared preferences and shown in its label.
 */
package com.jalnetra.wearlibrary.wear.activities;

import static com.jalnetra.wearlibrary.wear.activities.PickersTest.findText;
import static com.jalnetra.wearlibrary.wear.activities.PickersTest.list;
import static com.jalnetra.wearlibrary.wear.activities.PickersTest.parent;
import static com.jalnetra.wearlibrary.wear.activities.PickersTest.result;
import static com.jalnetra.wearlibrary.wear.activities.PickersTest.row;
import static com.jalnetra.wearlibrary.wear.activities.PickersTest.started;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jalnetra.wearlibrary.R;
import com.jalnetra.wearlibrary.phone.marketing.InAppShop;
import com.jalnetra.wearlibrary.wear.views.Keyboard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    /**
     * One event at (10, 10) whose down time and event time are both the given time, so the
     * recorder measures press lengths from these times. The event is recycled after dispatch.
     */
    private static void touch(View view, int action, long time) {
        MotionEvent event = MotionEvent.obtain(time, time, action, 10, 10, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static String text(Activity activity, int position) {
        return ((TextView) row(activity, position).findViewById(R.id.wlistItemText)).getText().toString();
    }

    @Test
    public void vibrationIsRecordedAndReturnedForTheKey() {
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        Activity parent = parent();
        VibratePreferenceActivity.show(parent, 4, "event_vibrate", "0,100,50,200");
        VibratePreferenceActivity prefs = started(parent);
        // a recorded pattern is no preset: the record entry is centred, and the pattern plays
        assertEquals("record", ((String[]) RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.pref_vibrate_values))[list(prefs).getCentralPosition()]);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertArrayEquals(new long[]{0, 100, 50, 200}, Shadows.shadowOf(vibrator).getPattern());

        row(prefs, list(prefs).getCentralPosition()).performClick();
        VibrateRecordActivity recorder = started(prefs);
        View pad = findText(recorder.findViewById(android.R.id.content), recorder.getString(R.string.vibrate_record_hint));
        long t = SystemClock.uptimeMillis();
        // The recorder vibrates while the pad is pressed and stops on release.
        touch(pad, MotionEvent.ACTION_DOWN, t);
        assertTrue(Shadows.shadowOf(vibrator).isVibrating());
        touch(pad, MotionEvent.ACTION_UP, t + 300);
        touch(pad, MotionEvent.ACTION_DOWN, t + 500);
        touch(pad, MotionEvent.ACTION_UP, t + 600);
        assertFalse(Shadows.shadowOf(vibrator).isVibrating());
        findText(recorder.findViewById(android.R.id.content), recorder.getString(R.string.vibrate_record_save)).performClick();
        Intent recorded = result(recorder, Activity.RESULT_OK);
        // The presses give 0 ms before the first press, 300 on (t to t+300), 200 off (t+300 to
        // t+500) and 100 on (t+500 to t+600), which makes "0,300,200,100".
        assertEquals("0,300,200,100", recorded.getStringExtra(VibratePreferenceActivity.EXTRA_PATTERN));

        // Passing the recorder's result back makes the preference screen finish with the key and
        // the recorded pattern.
        Shadows.shadowOf(prefs).receiveResult(recorder.getIntent(), Activity.RESULT_OK, recorded);
        Intent chosen = result(prefs, Activity.RESULT_OK);
        assertEquals("event_vibrate", chosen.getStringExtra(VibratePreferenceActivity.EXTRA_KEY));
        assertEquals("0,300,200,100", chosen.getStringExtra(VibratePreferenceActivity.EXTRA_PATTERN));
    }

    @Test
    public void presetVibrationNeedsTheFullVersionAndOpensTheShopOnThePhone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the phone app's start (PhoneApplication) sets up its shop
        InAppShop.init(app, R.drawable.pref_abc, R.string.actions,
                PendingIntent.getActivity(app, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
        Activity parent = parent();
        // The "default" value centres row 0, and row 1 is a preset that needs the full version.
        VibratePreferenceActivity.show(parent, 4, "event_vibrate", "default");
        VibratePreferenceActivity prefs = started(parent);
        assertEquals(0, list(prefs).getCentralPosition());

        row(prefs, 1).performClick();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        long end = System.currentTimeMillis() + 5000;
        // The notification arrives asynchronously, so the looper is drained for up to 5 seconds of
        // wall-clock time; exactly one must appear, and the screen must stay open.
        while (Shadows.shadowOf(notifications).size() == 0 && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
        assertEquals(1, Shadows.shadowOf(notifications).size());
        assertFalse(prefs.isFinishing());
    }

    @Test
    public void keyboardSettingsStoreTheChoices() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        Activity parent = parent();
        // Passing true includes the predictions row at position 1; with false, as at the end, the
        // list has only three rows.
        KeyboardSettingsActivity.show(parent, 1, true);
        KeyboardSettingsActivity settings = started(parent);
        // nothing stored yet: the defaults show
        assertTrue(text(settings, 1).endsWith(settings.getString(R.string.on)));

        list(settings).scrollToPosition(2);
        row(settings, 2).performClick();
        assertTrue(prefs.getBoolean("keyboard_small_keys", false));
        assertTrue(text(settings, 2).endsWith(settings.getString(R.string.on)));
        row(settings, 1).performClick();
        assertFalse(prefs.getBoolean("keyboard_predictions", true));

        list(settings).scrollToPosition(0);
        row(settings, 0).performClick();
        ListPreferenceActivity languages = started(settings);
        list(languages).scrollToPosition(4);
        row(languages, 4).performClick();
        // The language list's OK result goes back to the settings screen, which stores
        // KEYBOARDS[4], shows its name in row 0 and starts nothing more.
        Shadows.shadowOf(settings).receiveResult(languages.getIntent(), Activity.RESULT_OK, result(languages, Activity.RESULT_OK));
        assertEquals(Keyboard.KEYBOARDS[4], prefs.getString("keyboard_language", null));
        assertTrue(text(settings, 0).endsWith(Keyboard.getKeyboardName(settings, Keyboard.KEYBOARDS[4])));
        assertNull(Shadows.shadowOf(settings).getNextStartedActivity());

        // a keyboard without predictions doesn't offer their setting
        KeyboardSettingsActivity.show(parent, 1, false);
        settings = started(parent);
        assertEquals(3, list(settings).getAdapter().getItemCount());
        assertFalse(text(settings, 1).startsWith(settings.getString(R.string.keyboard_pref_predictions)));
    }
}
