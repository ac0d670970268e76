/*
 * Wraps whatever content view a subclass sets in a frame that holds a lock screen underneath, an
 * action drawer along the bottom and a voice command overlay on top. Ambient-mode events and
 * activity results are forwarded to the content view when it implements the matching interfaces.
 * While the screen is resumed, not ambient and enabled, one speech recognizer listens in a loop;
 * whether it is enabled can depend on whether music is playing, as reported by AudioManagerApi.
 * Recognized phrases go to a speech-aware content view; otherwise they are checked for a cancel
 * command, which types itself out on the overlay and then finishes the activity. setContentView
 * must run before loadAssets or animateVoiceCommand, because both use views it creates without
 * null checks.
 */
package com.jalnetra.wearlibrary.wear.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.support.wearable.activity.WearableActivity;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnetra.wearlibrary.R;
import com.jalnetra.wearlibrary.apis.AudioManagerApi;
import com.jalnetra.wearlibrary.wear.features.AssetLoader;
import com.jalnetra.wearlibrary.wear.features.PhoneActions;
import com.jalnetra.wearlibrary.wear.features.PhoneData;
import com.jalnetra.wearlibrary.wear.util.AndroidHelper;
import com.jalnetra.wearlibrary.wear.util.VoiceCommands;
import com.jalnetra.wearlibrary.wear.util.WatchLayout;
import com.jalnetra.wearlibrary.wear.views.ActivityActionDrawer;
import com.jalnetra.wearlibrary.wear.views.AmbientView;
import com.jalnetra.wearlibrary.wear.views.FormActivityLayout;
import com.jalnetra.wearlibrary.wear.views.SearchableListActivityLayout;
import com.jalnetra.wearlibrary.wear.views.SpeechRecognitionIconView;
import com.jalnetra.wearlibrary.wear.views.SpeechRecognizerView;
import com.jalnetra.wearlibrary.wear.views.WearLinearLayout;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.ArrayList;

/**
 * Parent activity for wearable app
 */
public class WearActivityBase extends WearableActivity {

    /**
     * Full-screen placeholder at the bottom of the frame, shown with install progress while assets
     * load and hidden otherwise; a new one is created on every setContentView call.
     */
    private LockScreenView lockScreenView;
    /**
     * The subclass view passed to setContentView; its runtime type decides which optional
     * interfaces receive forwarded ambient, speech, result and destroy events.
     */
    private View contentView;
    /**
     * Live recognizer, or null while stopped; startSpeechRecognizer creates it only when null and
     * stopSpeechRecognizer destroys and clears it, so callbacks check it to ignore events that
     * arrive after a stop.
     */
    private SpeechRecognizer sr;
    /**
     * Set only when the content view implements AmbientView; every use checks for null.
     */
    private AmbientView ambientView;
    /**
     * Set only when the content view implements SpeechRecognizerView; if it stays null, only the
     * cancel command is acted on.
     */
    private SpeechRecognizerView speechLayout;
    private VoiceCommandView voiceCommandView;
    private ActivityActionDrawer drawer;
    /**
     * Set by setSpeechRecognitionEnabledAlways and never cleared here; while true it overrides the
     * music check.
     */
    private boolean srEnabledAlways;
    /**
     * The last argument given to setSpeechRecognitionEnabled, read again when the asynchronous
     * music answer arrives.
     */
    private boolean srEnabledIfNoAudio;
    /**
     * The effective enabled state that onResume, onExitAmbient and finished asset loading consult
     * before starting the recognizer.
     */
    private boolean srEnabled;
    /**
     * True between onResume and onPause.
     */
    private boolean resumed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the activity shown in ambient mode, so the ambient callbacks below are invoked
        // instead of the activity being left.
        setAmbientEnabled();

        WatchLayout.init(this);

        // finish() does not end onCreate, so a subclass's code after super.onCreate still runs on
        // these early exits.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Toast.makeText(this, R.string.android_version_outdated, Toast.LENGTH_LONG).show();
            finish();
        } else {
            int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
            // An outdated Play services install gets its own message; any other non-success code
            // shows the library's error string with the raw code appended in parentheses.
            if(result == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
                Toast.makeText(this, R.string.google_play_services_oudated, Toast.LENGTH_LONG).show();
                finish();
            } else if(result != ConnectionResult.SUCCESS) {
                String errorMsg = GoogleApiAvailability.getInstance().getErrorString(result);
                Toast.makeText(this, errorMsg + " (" + result + ")", Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    /**
     * Shows processingText as a long toast, then hands the listener a callback to start its work
     * with. Whichever outcome fires cancels that toast, shows a short message on timeout or
     * failure, and then calls the matching method on the same listener. text is a string resource
     * id naming the action, used only when a failure has no message: getString(R.string.failed,
     * getString(text)).
     */
    protected void executePhoneAction(final int text, int processingText, final OnPhoneActionListener listener) {
        final Toast toast = Toast.makeText(this, processingText, Toast.LENGTH_LONG);
        toast.show();

        listener.onExecute(new PhoneActions.PhoneActionCallback() {
            @Override
            public void onSuccess() {
                toast.cancel();
                listener.onSuccess();
            }

            @Override
            public void onTimeout() {
                toast.cancel();
                Toast.makeText(WearActivityBase.this, R.string.action_timeout, Toast.LENGTH_SHORT).show();
                listener.onTimeout();
            }

            @Override
            public void onFail(String msg) {
                toast.cancel();
                Toast.makeText(WearActivityBase.this, msg != null ? msg : getString(R.string.failed, getString(text)), Toast.LENGTH_SHORT).show();
                listener.onFail(msg);
            }
        });
    }

    /**
     * Adds or clears the window flag that keeps the display on while this activity is visible.
     */
    protected void setKeepScreenOn(boolean keepOnScreen) {
        if(keepOnScreen)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * onExecute receives the wrapping callback and should report through it; the listener's own
     * outcome methods run after the toast handling.
     */
    public interface OnPhoneActionListener extends PhoneActions.PhoneActionCallback {
        void onExecute(PhoneActions.PhoneActionCallback callback);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflating with a null parent ignores the layout's root layout params; the frame supplies
        // MATCH_PARENT params when it adds the view.
        View view = LayoutInflater.from(this).inflate(layoutResID, null);
        setContentView(view);
    }

    /**
     * Each call rebuilds the lock screen, drawer, overlay and frame around the given view.
     */
    @Override
    public void setContentView(View view) {
        contentView = view;
        lockScreenView = new LockScreenView(this);
        lockScreenView.setVisibility(View.GONE);

        if(contentView instanceof AmbientView) {
            ambientView = (AmbientView) contentView;
        }

        if(contentView instanceof SpeechRecognizerView) {
            speechLayout = (SpeechRecognizerView) contentView;
        }

        // Runs after speechLayout is assigned, so a synchronous enable or disable notifies the new
        // content view. With true, recognition is enabled only when no music is active, unless
        // always mode is set.
        setSpeechRecognitionEnabled(true);
        voiceCommandView = new VoiceCommandView(this);

        // This layout is created only to relay its onApplyWatchLayout hook to the activity's hook;
        // it is not added to the frame here.
        new WearLinearLayout(this) {
            @Override
            protected void onApplyWatchLayout() {
                WearActivityBase.this.onApplyWatchLayout();
            }
        };

        // Child order sets the stacking: the lock screen is at the bottom, the content is above
        // it, and the voice command overlay is on top.
        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.addView(lockScreenView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        frameLayout.addView(contentView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        drawer = new ActivityActionDrawer(this);
        // Wrap-content height with bottom gravity keeps the drawer along the lower edge, above the
        // content and below the voice overlay.
        frameLayout.addView(drawer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, android.view.Gravity.BOTTOM));
        frameLayout.addView(voiceCommandView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // Calls the superclass directly, so neither overridden setContentView runs again for the
        // frame.
        super.setContentView(frameLayout);
    }

    public ActivityActionDrawer getDrawer() {
        return drawer;
    }

    public boolean isRoundWatchLayout() {
        return WatchLayout.isRoundWatch;
    }

    /**
     * Empty hook for subclasses, invoked through the layout created in setContentView.
     */
    protected void onApplyWatchLayout() {}

    @Override
    public void onEnterAmbient(Bundle ambientDetails) {
        super.onEnterAmbient(ambientDetails);
        if(lockScreenView != null)
            lockScreenView.onEnterAmbient(ambientDetails);
        if(ambientView != null)
            ambientView.onEnterAmbient(ambientDetails);
        // Ambient mode always stops listening; onExitAmbient restarts only when srEnabled is true.
        stopSpeechRecognizer();
    }

    @Override
    public void onExitAmbient() {
        super.onExitAmbient();
        if(lockScreenView != null)
            lockScreenView.onExitAmbient();
        if(ambientView != null)
            ambientView.onExitAmbient();
        // If music was playing when the music check answered, srEnabled is false and recognition
        // stays off after ambient.
        if(srEnabled)
            startSpeechRecognizer();
    }

    @Override
    public void onUpdateAmbient() {
        // Forwards the periodic ambient refresh to both ambient-aware views.
        super.onUpdateAmbient();
        if(lockScreenView != null)
            lockScreenView.onUpdateAmbient();
        if(ambientView != null)
            ambientView.onUpdateAmbient();
    }

    /**
     * Swaps the content for the lock screen with progress text during loading, then swaps back.
     * Each callback returns early if the activity is already destroyed, since loading can outlive
     * it. Recognition is stopped while loading and restarted afterwards only when it is enabled
     * and the screen is resumed.
     */
    protected void loadAssets() {
        AssetLoader.startLoadingInForeground(this, new AssetLoader.Callback() {
            @Override
            public void onStartLoadingAssets() {
                if(isDestroyed())
                    return;

                lockScreenView.setVisibility(View.VISIBLE);
                contentView.setVisibility(View.GONE);
                TextView tv = (TextView) lockScreenView.findViewById(R.id.lockScreenLabel);
                tv.setText(getResources().getString(R.string.installing, "0%"));
                stopSpeechRecognizer();

            }

            @Override
            public void onDoneLoadingAssets() {
                if(isDestroyed())
                    return;

                lockScreenView.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);
                if(srEnabled && resumed)
                    startSpeechRecognizer();
            }

            @Override
            public void onProgressedLoadingAssets(int progress) {
                if(isDestroyed())
                    return;

                ProgressBar pb = (ProgressBar) lockScreenView.findViewById(R.id.lockScreenProgress);
                pb.setProgress(progress);
                TextView tv = (TextView) lockScreenView.findViewById(R.id.lockScreenLabel);
                // A progress of 42 sets the bar to 42 and the label to the installing string with
                // "42%".
                tv.setText(getResources().getString(R.string.installing, progress + "%"));
            }
        });
    }

    protected void setSpeechRecognitionEnabledAlways() {
        // Passes true as well, so the audio flag matches even though always mode ignores it.
        srEnabledAlways = true;
        setSpeechRecognitionEnabled(true);
    }

    /**
     * Three paths: always mode enables at once, false disables at once, and true asks
     * asynchronously whether music is active. Until that answer arrives, srEnabled keeps its
     * previous value.
     */
    protected void setSpeechRecognitionEnabled(boolean enableWhenNoAudio) {
        srEnabledIfNoAudio = enableWhenNoAudio;
        if(srEnabledAlways) {
            setSpeechRecognitionEnabled0(true);
        } else if(!srEnabledIfNoAudio){
            setSpeechRecognitionEnabled0(false);
        } else {
            AudioManagerApi.getInstance().queryMusicActive(new PhoneData.PhoneDataCallback<Boolean>() {
                @Override
                public Context getContext() {
                    return WearActivityBase.this;
                }


                @Override
                public void onDataReceived(Boolean musicActive) {
                    if(srEnabledAlways) {
                        setSpeechRecognitionEnabled0(true);
                    } else if(srEnabledIfNoAudio && !musicActive) {
                        setSpeechRecognitionEnabled0(true);
                    } else {
                        setSpeechRecognitionEnabled0(false);
                    }
                }
            });
        }
    }

    /**
     * This is the single place that records the effective state, which onResume, onExitAmbient and
     * finished asset loading use to decide on a restart. A screen that isn't resumed starts the
     * recognizer in onResume.
     */
    private void setSpeechRecognitionEnabled0(boolean enabled) {
        srEnabled = enabled;
        if(enabled) {
            if(resumed)
                startSpeechRecognizer();
        } else {
            stopSpeechRecognizer();
        }

        if(speechLayout != null)
            speechLayout.onSpeechRecognizerEnabledChange(enabled);
    }

    private void startSpeechRecognizer() {
        // speech recognition is skipped on this emulator model
        if("sdk_google_aw_x86".equals(Build.MODEL)) {
            return;
        }

        // Returns when a recognizer exists, so repeated starts from onResume, onExitAmbient and
        // the enable path never create a second one.
        if(sr != null) {
            return;
        }

        try {
            sr = SpeechRecognizer.createSpeechRecognizer(this);
            sr.setRecognitionListener(new RecognitionListener() {
                // Last reported level, 0 to 100; the local variable in onRmsChanged shadows this
                // field.
                private int volume;
                // Becomes true two seconds after the last loud level change following speech, and
                // is cleared by results and by the timeout and no-match errors.
                private boolean isAnalyzing;
                private boolean hasSpoken;
                // Created on the thread building the listener, so the delayed runnable posts back
                // to that thread's looper.
                private Handler handler = new Handler();

                private Runnable setAnalyzingRunnable = new Runnable() {
                    @Override
                    public void run() {
                        isAnalyzing = true;
                        onSpeechVolumeChanged(volume, isAnalyzing);
                    }
                };

                @Override
                public void onReadyForSpeech(Bundle params) {

                }

                @Override
                public void onBeginningOfSpeech() {
                    Log.d("Recognizer", "onBeginningOfSpeech");
                    hasSpoken = true;
                }

                @Override
                public void onRmsChanged(float _rmsdB) {
                    // Clamps the level to [-2, 10] dB and maps it linearly to 0..100: 4 dB gives
                    // (4 + 2) * 100 / 12 = 50, and -5 dB clamps to -2 and gives 0. Only changed
                    // values are reported.
                    float min = -2;
                    float max = 10;
                    float dB = Math.min(Math.max(_rmsdB, min), max);
                    int volume = (int)((dB - min) * 100 / (max - min));
                    if(this.volume != volume) {
                        this.volume = volume;
                        onSpeechVolumeChanged(volume, isAnalyzing);

                        // Each loud change after speech has begun pushes the analyzing switch two
                        // seconds further out; for example, 5 dB gives 58 and reschedules it.
                        if(volume > 50 && hasSpoken) {
                            handler.removeCallbacks(setAnalyzingRunnable);
                            handler.postDelayed(setAnalyzingRunnable, 2000);
                        }
                    }
                }

                @Override
                public void onBufferReceived(byte[] buffer) {

                }

                @Override
                public void onEndOfSpeech() {

                }

                @Override
                public void onError(int error) {
                    Log.d("Recognizer", "onError " + error);
                    // Timeouts and no-match reset the state and listen again on the same
                    // recognizer, keeping the loop going; busy stops and cancels the session
                    // without starting a new one here; other codes are only logged.
                    switch (error) {
                        case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                        case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                        case SpeechRecognizer.ERROR_NO_MATCH:
                            isAnalyzing = false;
                            hasSpoken = false;
                            handler.removeCallbacks(setAnalyzingRunnable);
                            onSpeechVolumeChanged(volume, isAnalyzing);
                            restartVoiceListening();
                            break;
                        case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                            if(sr != null) {
                                sr.stopListening();
                                sr.cancel();
                            }
                            break;
                    }
                }

                @Override
                public void onResults(Bundle results) {
                    Log.d("Recognizer", "onResult");
                    isAnalyzing = false;
                    hasSpoken = false;
                    handler.removeCallbacks(setAnalyzingRunnable);
                    onSpeechVolumeChanged(volume, isAnalyzing);
                    // EXTRA_MAX_RESULTS limits this to five variants; an empty list skips dispatch
                    // but listening still restarts.
                    ArrayList<String> variants = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                    if(variants.size() > 0)
                        onSpeechRecognized(variants);
                    restartVoiceListening();
                }

                @Override
                public void onPartialResults(Bundle partialResults) {

                }

                @Override
                public void onEvent(int eventType, Bundle params) {

                }
            });
            // Starts the first session; later sessions are started from onResults and onError.
            restartVoiceListening();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopSpeechRecognizer() {
        // Sent before sr is cleared, because onSpeechVolumeChanged ignores calls once sr is null,
        // so the view sees the level drop to zero.
        onSpeechVolumeChanged(0, false);
        if(sr != null) {
            try {
                sr.destroy();
                sr = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Ignores results arriving after a stop. A speech-aware view gets every variant; otherwise
     * only a cancel command matters, and the activity finishes once its overlay animation reports
     * done.
     */
    private void onSpeechRecognized(ArrayList<String> variants) {
        if(sr == null)
            return;

        if(speechLayout != null) {
            speechLayout.onSpeechRecognized(variants, null);
        } else {
            if(VoiceCommands.getCancelActivityCommand(this, variants) != null) {
                animateVoiceCommand(this, VoiceCommands.getCancelActivityCommand(this, variants), new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }
        }
    }

    /**
     * Forwards levels only while a recognizer exists and a speech-aware view is present.
     */
    private void onSpeechVolumeChanged(int volume, boolean isAnalyzing) {
        if(sr == null)
            return;

        if(speechLayout != null)
            speechLayout.onSpeechVolumeChanged(volume, isAnalyzing);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared before stopping, so an enable that arrives while paused records srEnabled but
        // does not start the recognizer.
        resumed = false;
        stopSpeechRecognizer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // When disabled now, a later enable starts the recognizer through
        // setSpeechRecognitionEnabled0, because resumed is already true.
        if(srEnabled)
            startSpeechRecognizer();
    }

    private void restartVoiceListening() {
        // Does nothing once disabled or stopped, so late results or errors cannot revive
        // listening.
        if(srEnabled && sr != null) {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

            // Free-form language model with up to five result variants.
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, "free_form");
            intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5);
            intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getPackageName());
            sr.startListening(intent);
        }
    }

    /**
     * Only a WearActivityBase context shows the overlay; any other context runs done immediately
     * with no animation.
     */
    public static void animateVoiceCommand(Context context, String text, Runnable done) {
        if(context instanceof WearActivityBase) {
            ((WearActivityBase) context).voiceCommandView.animateVoiceCommand(text, done);
        } else {
            done.run();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The two checks are independent, so a view implementing both layouts receives both calls.
        if(contentView instanceof FormActivityLayout) {
            ((FormActivityLayout) contentView).onActivityResult(requestCode, resultCode, data);
        }
        if(contentView instanceof SearchableListActivityLayout) {
            ((SearchableListActivityLayout) contentView).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets form and searchable-list layouts release what they hold when the activity goes
        // away.
        if(contentView instanceof FormActivityLayout) {
            ((FormActivityLayout) contentView).onActivityDestroy();
        }
        if(contentView instanceof SearchableListActivityLayout) {
            ((SearchableListActivityLayout) contentView).onActivityDestroy();
        }
    }

    /**
     * White in interactive mode and black in ambient. Its lock_screen layout holds the label and
     * progress bar that loadAssets updates.
     */
    private static class LockScreenView extends LinearLayout implements AmbientView {

        public LockScreenView(Context context) {
            super(context);
            init();
        }

        public LockScreenView(Context context, AttributeSet attrs) {
            super(context, attrs);
            init();
        }

        public LockScreenView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            init();
        }

        private void init() {
            setBackgroundColor(Color.WHITE);
            View v = LayoutInflater.from(getContext()).inflate(R.layout.lock_screen, null);
            addView(v, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }

        @Override
        public void onEnterAmbient(Bundle ambientDetails) {
            setBackgroundColor(Color.BLACK);
        }

        @Override
        public void onExitAmbient() {
            setBackgroundColor(Color.WHITE);
        }

        @Override
        public void onUpdateAmbient() {

        }
    }

    /**
     * Hidden until a command animates; then it covers the whole frame as the top child and hides
     * itself again when done.
     */
    private static class VoiceCommandView extends WearLinearLayout {
        private TextView tv;
        private View panel;
        private SpeechRecognitionIconView icon;

        public VoiceCommandView(Context context) {
            super(context);
            init();
        }

        public VoiceCommandView(Context context, AttributeSet attrs) {
            super(context, attrs);
            init();
        }

        public VoiceCommandView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            init();
        }

        private void init() {
            setVisibility(GONE);
            View v = LayoutInflater.from(getContext()).inflate(R.layout.voice_command_view, null);
            addView(v, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            tv = (TextView) v.findViewById(R.id.voiceCommandText);
            panel = v.findViewById(R.id.voiceCommandPanel);
            icon = (SpeechRecognitionIconView)v.findViewById(R.id.voiceCommandIcon);
        }

        @Override
        protected void onApplyWatchLayout() {
            super.onApplyWatchLayout();
            // A round watch gets 25dp bottom padding, a 131dp panel and a 47dp icon margin; a
            // square watch gets a 106dp panel and a 17dp icon margin, and its padding is left
            // unchanged.
            if(isRoundWatch()) {
                AndroidHelper.setPaddingBottomDp(panel, 25);
                AndroidHelper.setLayoutHeightDp(panel, 131);
                AndroidHelper.setLayoutMarginLeftDp(icon, 47);
            } else {
                AndroidHelper.setLayoutHeightDp(panel, 106);
                AndroidHelper.setLayoutMarginLeftDp(icon, 17);
            }
        }

        public void animateVoiceCommand(String text, Runnable done) {
            setVisibility(VISIBLE);
            animate(text, 0, done);
        }

        /**
         * Typewriter effect: index runs from 0 to the text length inclusive, one more character
         * every 50 ms, and the step past the end schedules completion. For a six-letter text the
         * full text appears at 300 ms and the finishing step runs at 350 ms. done then runs at 850
         * ms and the view hides at 1350 ms.
         */
        private void animate(final String text, final int index, final Runnable done) {
            if(index > text.length()) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        done.run();
                    }
                }, 500);
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setVisibility(GONE);
                    }
                }, 1000);
            } else {
                tv.setText(text.substring(0, index));
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animate(text, index + 1, done);
                    }
                }, 50);
            }
        }
    }
}
