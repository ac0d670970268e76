/*
 * Types through the library's keyboard into a FormEditText appended to FormTestActivity's form,
 * finding keys by their label text or icon resource with FormTestActivity.find and clicking them.
 * The tests cover letters, predictions, the board-cycling key, long-press accents, emojis and
 * backspace; the three-board cycle and its reset on reopening; an enabled system input method; the
 * speech-choices activity; and voice commands. DeviceKeyCharacterMap is installed as a shadow for
 * every test here.
 */
package com.jalnetra.wearlibrary.wear.views;

import static com.jalnetra.wearlibrary.wear.views.FormTestActivity.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.jalnetra.wearcalendar.R;
import com.jalnetra.wearlibrary.wear.activities.KeyboardSpeechChoicesActivity;
import com.jalnetra.wearlibrary.wear.util.KeyboardEmojis;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** Typing with the library's keyboard into a form's text field. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceKeyCharacterMap.class)
public class KeyboardTest {
    private FormTestActivity activity;
    private FormEditText field;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(FormTestActivity.class);
        field = new FormEditText(activity);
        field.setHint("Title");
        activity.layout.appendView(field);
        // Runs the main-looper work queued by appending the field before any test taps it.
        ShadowLooper.idleMainLooper();
    }

    /**
     * key is a String label or an Integer drawable; returns null when no key on the board in view
     * shows it.
     */
    private View key(Object key) {
        return find(activity.findViewById(R.id.keyboardBoard), key);
    }

    /**
     * A key missing from the current board makes key return null, and the click then throws.
     */
    private void tap(Object... keys) {
        for (Object key : keys)
            key(key).performClick();
    }

    @Test
    public void typesKeysCapitalsAccentsPredictionsAndEmojis() {
        field.click();
        tap("h", "e", "l");
        // After h, e and l the prediction row offers "hello", which replaces the typed letters and
        // adds a space.
        find(activity.findViewById(R.id.keyboardPredictions), "hello").performClick();
        assertEquals("hello ", field.getText());

        // key_iterate moves to capitals for W, then twice more back to letters.
        tap(R.drawable.key_iterate, "W", R.drawable.key_iterate, R.drawable.key_iterate);
        // Long-pressing "a" leaves "A" in the field and opens the accent row, where tapping "ä"
        // replaces it.
        key("a").performLongClick();
        assertEquals("hello WA", field.getText());
        find(activity.findViewById(R.id.keyboardAccentLayout), "\u00e4").performClick();

        String emoji = KeyboardEmojis.ROW_1.get(0);
        // Switches to emojis, types the first of ROW_1, returns with key_board, then types s and
        // t.
        tap(R.drawable.key_emojis, emoji, R.drawable.key_board, "s", "t");
        View backspace = key(R.drawable.key_bkspc);
        // Backspace is pressed through raw down and up touch events, and one press removes only
        // the t.
        backspace.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        backspace.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals("hello W\u00e4" + emoji + "s", field.getText());
    }

    @Test
    public void shiftCyclesLettersCapitalsSignsAndReopeningStartsOnLetters() {
        field.click();
        // Each pair names a key on the current board and one on the next: letters, capitals,
        // signs, then letters again.
        for (String[] board : new String[][]{{"q", "Q"}, {"Q", "1"}, {"1", "q"}}) {
            assertNotNull(key(board[0]));
            tap(R.drawable.key_iterate);
            assertNull(key(board[0]));
            assertNotNull(key(board[1]));
        }
        // Leaves the keyboard on capitals and hides it; reopening the field shows the letters
        // board.
        tap(R.drawable.key_iterate);
        ((Keyboard) activity.findViewById(R.id.formActivityKeyboard)).setVisible(false, null);
        field.click();
        assertNotNull(key("q"));
    }

    @Test
    public void theWatchsOwnInputMethodLeavesTypingToThisKeyboard() {
        // Fakes one enabled input method flagged as a system app.
        ResolveInfo system = new ResolveInfo();
        system.serviceInfo = new ServiceInfo();
        system.serviceInfo.packageName = "com.android.inputmethod.latin";
        system.serviceInfo.name = "LatinIME";
        system.serviceInfo.applicationInfo = new ApplicationInfo();
        system.serviceInfo.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        shadowOf((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                .setEnabledInputMethodInfoList(Arrays.asList(new InputMethodInfo(system, false, null, null, 0, false)));
        FormEditText note = new FormEditText(activity);
        note.setHint("Note");
        activity.layout.appendView(note);
        ShadowLooper.idleMainLooper();
        note.click();
        // Even with that input method enabled, clicking the field shows this keyboard.
        assertTrue(((Keyboard) activity.findViewById(R.id.formActivityKeyboard)).isVisible());
    }

    @Test
    public void speechKeyTypesWhatSpeechChoicesReturns() {
        // The choices reach the speech activity in the EXTRA_CHOICES extra.
        field.setChoices(Arrays.asList("On my way", "Later"));
        field.click();
        ViewGroup firstRow = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.keyboardBoard)).getChildAt(0);
        firstRow.getChildAt(0).performClick(); // the speech key

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Arrays.asList("On my way", "Later"), started.intent.getStringArrayListExtra("EXTRA_CHOICES"));
        Intent result = new Intent().putExtra(KeyboardSpeechChoicesActivity.EXTRA_RESULT, "On my way");
        // A result returned in EXTRA_RESULT is typed with a trailing space.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result);
        assertEquals("On my way ", field.getText());
    }

    @Test
    public void voiceCommandNamingTheFieldOpensTheKeyboardWhichThenTypesWhatIsSaid() {
        // Saying the field's hint in lower case opens its keyboard, and the next result is typed
        // into the field.
        for (String said : new String[]{"title", "lunch with Anna"}) {
            Bundle results = new Bundle();
            results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(said)));
            shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        }
        assertEquals("lunch with Anna ", field.getText());
    }
}
