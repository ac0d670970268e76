/*
 * Tests FormButton inside a FormActivityLayout hosted by FormTestActivity: phone actions that
 * succeed, fail or time out, a delayed button cancelled and restarted, speech recognition starting
 * only on resume, and a spoken word clicking a button. setUp registers a phone-side executor for
 * Ping, so a Ping sent through the wear-side PhoneActions.execute runs there, and any exception
 * message it throws comes back as the failure. Listener callbacks append strings to outcomes,
 * which each test asserts.
 */
package com.jalnetra.wearlibrary.wear.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.view.View;

import com.jalnetra.wearcalendar.R;
import com.jalnetra.wearlibrary.apis.AudioManagerApi;
import com.jalnetra.wearlibrary.phone.util.ExecutionQueue;
import com.jalnetra.wearlibrary.wear.features.PhoneActions;
import com.jalnetra.wearlibrary.wear.features.PhoneData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** A form's phone-action and delayed buttons and a voice command that clicks a form button. */
@RunWith(RobolectricTestRunner.class)
public class FormActivityLayoutTest {
    /** The action the button sends; the phone's executor fails with its message, if any. */
    static class Ping implements Serializable {
        final String failure;

        Ping(String failure) {
            this.failure = failure;
        }
    }

    /**
     * Reset to null in setUp; when a test sets it, the executor waits on it for up to 10 seconds
     * before answering.
     */
    private static CountDownLatch hold;
    private FormTestActivity activity;
    private final List<String> outcomes = new ArrayList<>();

    @Before
    public void setUp() {
        hold = null;
        com.jalnetra.wearlibrary.phone.features.PhoneActions.register(RuntimeEnvironment.getApplication(), new ExecutionQueue(), Ping.class,
                new com.jalnetra.wearlibrary.phone.features.PhoneActions.PhoneActionExecutor<Ping>() {
                    @Override
                    public void execute(String sourceNodeId, Ping action) throws Exception {
                        if (hold != null)
                            hold.await(10, TimeUnit.SECONDS);
                        if (action.failure != null)
                            throw new Exception(action.failure);
                    }
                });
        activity = Robolectric.setupActivity(FormTestActivity.class);
    }

    /**
     * Appends a button whose phone action sends a Ping carrying failure and records the outcome as
     * "success", "fail: " plus the message, or "timeout".
     */
    private FormButton phoneButton(final String failure) {
        FormButton button = new FormButton(activity);
        activity.layout.appendView(button);
        button.setPhoneAction(R.drawable.action_check, R.string.save, R.string.saving, new FormButton.OnPhoneActionListener() {
            @Override
            public void onExecute(PhoneActions.PhoneActionCallback callback) {
                PhoneActions.execute(activity, new Ping(failure), callback);
            }

            @Override
            public boolean onInterceptDelay() {
                return false;
            }

            @Override
            public void onSuccess() {
                outcomes.add("success");
            }

            @Override
            public void onFail(String message) {
                outcomes.add("fail: " + message);
            }

            @Override
            public void onTimeout() {
                outcomes.add("timeout");
            }
        });
        return button;
    }

    /**
     * Keeps idling the main looper until a listener records an outcome or 5 seconds of real time
     * pass; on the deadline it just returns, and the next assertion fails.
     */
    private void awaitOutcome() {
        long deadline = System.currentTimeMillis() + 5000;
        while (outcomes.isEmpty() && System.currentTimeMillis() < deadline)
            ShadowLooper.idleMainLooper();
    }

    /**
     * True when the button's progress view is visible.
     */
    private static boolean progressShown(FormButton button) {
        return button.findViewById(R.id.wearButtonProgress).getVisibility() == View.VISIBLE;
    }

    @Test
    public void phoneActionShowsProgressThenSucceeds() {
        FormButton button = phoneButton(null);
        // Straight after the click, before any answer, the button shows progress and the saving
        // text.
        button.click();
        assertTrue(progressShown(button));
        assertEquals("Saving", button.getActionText());

        awaitOutcome();
        assertEquals(Arrays.asList("success"), outcomes);
        // Once answered, the text goes back to the save string and the progress view hides.
        assertEquals("Save", button.getActionText());
        assertTrue(!progressShown(button));
    }

    @Test
    public void phoneActionFailureShowsThePhonesMessageAndRestoresTheButton() {
        FormButton button = phoneButton("calendar is read-only");
        button.click();
        awaitOutcome();
        assertEquals(Arrays.asList("fail: calendar is read-only"), outcomes);
        // The toast shows the exact message the executor threw.
        assertEquals("calendar is read-only", ShadowToast.getTextOfLatestToast());
        assertEquals("Save", button.getActionText());
    }

    @Test
    public void phoneActionWithoutAnswerTimesOut() {
        // The executor now blocks, so no answer can arrive before the timeout.
        hold = new CountDownLatch(1);
        FormButton button = phoneButton(null);
        button.click();
        // Advances the main looper's clock by exactly the timeout while the executor is still
        // blocked, and releases the latch only afterwards.
        ShadowLooper.idleMainLooper(PhoneActions.TIMEOUT_MS, TimeUnit.MILLISECONDS);
        hold.countDown();
        assertEquals(Arrays.asList("timeout"), outcomes);
        assertEquals(activity.getString(R.string.action_timeout), ShadowToast.getTextOfLatestToast());
        assertTrue(!progressShown(button));
    }

    @Test
    public void delayedButtonCancelledOnItsTimerStartsAgainOnTheNextTap() {
        FormButton button = new FormButton(activity);
        activity.layout.appendView(button);
        button.setAction(R.drawable.action_delete, "Delete", "Deleting", new FormButton.OnActionListener() {
            @Override
            public void onClick() {
                outcomes.add("Delete");
            }

            @Override
            public boolean onInterceptDelay() {
                return false;
            }
        });
        button.click();
        // Tapping the confirm view while the delay runs cancels it, so after 5 seconds onClick has
        // not run.
        button.findViewById(R.id.wearButtonConfirmView).performClick();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertTrue(outcomes.isEmpty());
        // A new tap starts the delay over, showing the second text, and onClick runs once when it
        // ends.
        button.click();
        assertEquals("Deleting", button.<android.widget.TextView>findViewById(R.id.wearButtonButton).getText().toString());
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(Arrays.asList("Delete"), outcomes);
    }

    @Test
    public void speechRecognitionStartsOnlyOnceTheScreenIsResumed() {
        // Created but not yet started or resumed.
        ActivityController<FormTestActivity> screen = Robolectric.buildActivity(FormTestActivity.class).create();
        // The music-active query is answered before resume; the recognizer created on resume must
        // differ from the latest one before it.
        AudioManagerApi.getInstance().queryMusicActive(new PhoneData.PhoneDataCallback<Boolean>() {
            @Override
            public Context getContext() {
                return screen.get();
            }

            @Override
            public void onDataReceived(Boolean musicActive) {
                outcomes.add("answered");
            }
        });
        awaitOutcome();
        assertTrue(outcomes.contains("answered"));
        SpeechRecognizer beforeResume = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        screen.start().resume();
        assertNotSame(beforeResume, ShadowSpeechRecognizer.getLatestSpeechRecognizer());
    }

    @Test
    public void voiceCommandClicksTheNamedButton() {
        // Two buttons with different names, so only the spoken one may be clicked.
        for (final String name : new String[]{"Delete", "Save"}) {
            FormButton button = new FormButton(activity);
            activity.layout.appendView(button);
            button.setAction(R.drawable.action_check, name, new FormButton.OnActionListener() {
                @Override
                public void onClick() {
                    outcomes.add(name);
                }

                @Override
                public boolean onInterceptDelay() {
                    return false;
                }
            });
        }
        // Runs the main-looper work queued by appending the buttons before results arrive.
        ShadowLooper.idleMainLooper();

        Bundle results = new Bundle();
        // A lowercase result still clicks the button named "Save".
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("save")));
        ShadowSpeechRecognizer speech = org.robolectric.Shadows.shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        speech.triggerOnResults(results);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(Arrays.asList("Save"), outcomes);
    }
}
