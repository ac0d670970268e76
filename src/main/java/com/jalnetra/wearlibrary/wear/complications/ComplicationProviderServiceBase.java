package com.jalnetra.wearlibrary.wear.complications;

import android.app.PendingIntent;
import android.content.Context;
import android.support.wearable.complications.ComplicationData;
import android.support.wearable.complications.ComplicationManager;
import android.support.wearable.complications.ComplicationProviderService;
import android.support.wearable.complications.ComplicationText;

import com.jalnetra.wearlibrary.wear.features.PhoneData;

import java.io.Serializable;

/**
 * Complication provider whose content comes from the phone: on each update request the phone is
 * asked for the content of getComplication(), and the host gets it as data of the type it asked
 * for. A tap opens the app's launcher activity.
 */
public abstract class ComplicationProviderServiceBase extends ComplicationProviderService {

    /** Asks the phone for the content of one complication. */
    public static class ComplicationSelector implements Serializable {
        public String complication;
    }

    /** The phone's answer: the main text and an optional title. */
    public static class ComplicationContent implements Serializable {
        public String text;
        public String title;
    }

    protected abstract String getComplication();

    @Override
    public void onComplicationUpdate(final int complicationId, final int type, final ComplicationManager manager) {
        ComplicationSelector selector = new ComplicationSelector();
        selector.complication = getComplication();
        PhoneData.query(this, selector, new PhoneData.PhoneDataCallback<ComplicationContent>() {
            // One answer per update request: after it, the callback counts as gone.
            private boolean answered;

            @Override
            public Context getContext() {
                return answered ? null : ComplicationProviderServiceBase.this;
            }

            @Override
            public void onDataReceived(ComplicationContent content) {
                answered = true;
                manager.updateComplicationData(complicationId, buildData(type, content));
            }
        });
    }

    private ComplicationData buildData(int type, ComplicationContent content) {
        ComplicationText text = ComplicationText.plainText(content.text);
        ComplicationText title = content.title == null ? null : ComplicationText.plainText(content.title);
        ComplicationData.Builder builder = new ComplicationData.Builder(type);
        if (type == ComplicationData.TYPE_LONG_TEXT) {
            builder.setLongText(text).setLongTitle(title);
        } else {
            builder.setShortText(text).setShortTitle(title);
        }
        PendingIntent tap = PendingIntent.getActivity(this, 0,
                getPackageManager().getLaunchIntentForPackage(getPackageName()), PendingIntent.FLAG_IMMUTABLE);
        return builder.setTapAction(tap).build();
    }
}
