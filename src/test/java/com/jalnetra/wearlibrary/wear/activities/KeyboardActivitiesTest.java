/*
 * Drives the keyboard's own screens under Robolectric. Speech choices returns either the tapped
 * choice or the first recognition result. A language picked in the keyboard settings changes the
 * board of a form field that is already open. The settings chain is run by hand: each started
 * intent is popped, the next activity is built from it, and its result is passed back to the
 * screen that asked, as the host would.
 */
package com.jalnetra.wearlibrary.wear.activities;

import static com.jalnetra.wearlibrary.wear.views.FormTestActivity.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.view.View;

import com.jalnetra.wearcalendar.R;
import com.jalnetra.wearlibrary.wear.views.FormEditText;
import com.jalnetra.wearlibrary.wear.views.FormTestActivity;
import com.jalnetra.wearlibrary.wear.views.WearListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** The keyboard's own screens: speech with choices, and the settings that change the keyboard. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardActivitiesTest {

    /**
     * Builds the activity from the given intent so its extras reach it, runs full setup, and
     * drains the main looper so posted layout work is done.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Offers two phrases; the shown activity is built from the intent the parent recorded.
     */
    private static KeyboardSpeechChoicesActivity speechChoices() {
        Activity parent = PickersTest.parent();
        KeyboardSpeechChoicesActivity.show(parent, 1, Arrays.asList("On my way", "Later"));
        return PickersTest.started(parent);
    }

    @Test
    public void speechChoicesReturnsTheTappedChoice() {
        KeyboardSpeechChoicesActivity activity = speechChoices();
        find(activity.getWindow().getDecorView(), "Later").performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Later", shadowOf(activity).getResultIntent().getStringExtra(KeyboardSpeechChoicesActivity.EXTRA_RESULT));
    }

    @Test
    public void speechChoicesReturnsWhatWasSaid() {
        KeyboardSpeechChoicesActivity activity = speechChoices();
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("see you soon", "see you moon")));
        // The activity's recognizer is the latest one the shadow created; its results list two
        // hypotheses, and the first one is expected back.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
        // The result is delivered after a delay, so the clock is advanced 5 seconds first.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals("see you soon", shadowOf(activity).getResultIntent().getStringExtra(KeyboardSpeechChoicesActivity.EXTRA_RESULT));
    }

    @Test
    public void languageChosenInSettingsChangesTheKeyboard() {
        FormTestActivity form = Robolectric.setupActivity(FormTestActivity.class);
        FormEditText field = new FormEditText(form);
        field.setHint("Title");
        form.layout.appendView(field);
        // Clicking the field opens the form's keyboard, whose board is then searched; before the
        // change it holds no "ü".
        field.click();
        View board = form.findViewById(R.id.keyboardBoard);
        assertNull(find(board, "\u00fc"));

        // the settings key sits on the signs board
        find(board, R.drawable.key_iterate).performClick();
        find(board, R.drawable.key_iterate).performClick();
        find(board, R.drawable.key_settings).performClick();
        // The settings screen is started for a result, so its intent is read from the for-result
        // queue and built by hand.
        ShadowActivity.IntentForResult settingsIntent = shadowOf(form).getNextStartedActivityForResult();
        KeyboardSettingsActivity settings = start(KeyboardSettingsActivity.class, settingsIntent.intent);

        find(settings.getWindow().getDecorView(), settings.getString(R.string.keyboard_pref_language)).performClick();
        ShadowActivity.IntentForResult listIntent = shadowOf(settings).getNextStartedActivityForResult();
        ListPreferenceActivity list = start(ListPreferenceActivity.class, listIntent.intent);
        ((WearListView) list.findViewById(R.id.listLayoutList)).scrollToPosition(4);
        // Lets the list lay out after the scroll, so the "Deutsch" row is bound before it is
        // searched.
        ShadowLooper.idleMainLooper();
        find(list.getWindow().getDecorView(), "Deutsch").performClick();
        // Hands the list's result to the settings screen, which keeps the chosen language.
        shadowOf(settings).receiveResult(listIntent.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        settings.finish();

        // The form only gets a cancelled, empty result, so the German board must come from what
        // the settings screen kept.
        shadowOf(form).receiveResult(settingsIntent.intent, Activity.RESULT_CANCELED, null);
        // back on the signs board, now of the German keyboard; shift leads to its letters
        find(board, R.drawable.key_iterate).performClick();
        assertNotNull(find(board, "\u00fc"));
    }
}
