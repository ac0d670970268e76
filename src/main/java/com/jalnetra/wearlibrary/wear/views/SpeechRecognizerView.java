package com.jalnetra.wearlibrary.wear.views;

import java.util.List;

/**
 * A screen's content that takes the activity's continuous speech recognition.
 */
public interface SpeechRecognizerView {
    void onSpeechRecognizerEnabledChange(boolean enabled);

    /** variants: the recognizer's guesses, best first; done (may be null) runs once handled. */
    void onSpeechRecognized(List<String> variants, Runnable done);

    /** volume from 0 to 100. */
    void onSpeechVolumeChanged(int volume, boolean isAnalyzing);
}
