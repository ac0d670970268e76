package com.jalnetra.wearlibrary.apis;

import android.content.Context;
import android.media.AudioManager;

import com.jalnetra.wearlibrary.phone.util.ExecutionQueue;
import com.jalnetra.wearlibrary.wear.features.PhoneData;

import java.io.Serializable;

/**
 * Tells the watch whether music plays on the phone.
 */
public class AudioManagerApi {
    private static AudioManagerApi instance;

    public static class MusicActiveSelector implements Serializable {
    }

    /** Registers the phone's answer; both halves' addApi call it. */
    public static void init(final Context context) {
        instance = new AudioManagerApi();
        com.jalnetra.wearlibrary.phone.features.PhoneData.register(context, MusicActiveSelector.class, 0, 0, new ExecutionQueue(),
                new com.jalnetra.wearlibrary.phone.features.PhoneData.PhoneDataLoader<MusicActiveSelector, Boolean>() {
                    @Override
                    public Boolean loadData(MusicActiveSelector selector, boolean isNewInstance) {
                        return ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).isMusicActive();
                    }
                });
    }

    public static AudioManagerApi getInstance() {
        return instance;
    }

    public void queryMusicActive(PhoneData.PhoneDataCallback<Boolean> callback) {
        PhoneData.query(callback.getContext(), new MusicActiveSelector(), callback);
    }
}
