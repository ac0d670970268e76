/*
 * Shows a ListActivityLayout whose first row is a speech icon followed by the caller's choices,
 * with speech recognition kept on throughout. Both paths end in finishWithResult: a recognized
 * phrase first plays a voice-command animation and finishes when it completes, while a tapped
 * choice finishes at once. Leaving without choosing sets no result.
 */
package com.jalnetra.wearlibrary.wear.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jalnetra.wearlibrary.R;
import com.jalnetra.wearlibrary.wear.util.WearListViewAdpater;
import com.jalnetra.wearlibrary.wear.views.ListActivityLayout;
import com.jalnetra.wearlibrary.wear.views.WearListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Text input for the keyboard: listens for speech while it shows a list of the given choices
 * under a speech icon. The first variant heard, or the choice tapped, is returned in EXTRA_RESULT
 * with RESULT_OK.
 */
public class KeyboardSpeechChoicesActivity extends WearActivityBase {
    public static final String EXTRA_RESULT = "EXTRA_RESULT";
    private static final String EXTRA_CHOICES = "EXTRA_CHOICES";

    /**
     * The list's speech icon row, told apart from the choices by identity.
     */
    private final String speechItem = new String("");

    public static void show(Activity parent, int requestCode, List<String> choices) {
        Intent intent = new Intent(parent, KeyboardSpeechChoicesActivity.class);
        // Null choices leave the extra out, and the list then holds only the speech row.
        if (choices != null)
            intent.putStringArrayListExtra(EXTRA_CHOICES, new ArrayList<>(choices));
        parent.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ListActivityLayout layout = new ListActivityLayout(this) {
            @Override
            public void onSpeechRecognized(List<String> variants, Runnable done) {
                // Only the first variant is used, so variants must hold at least one entry.
                final String result = variants.get(0);
                animateVoiceCommand(KeyboardSpeechChoicesActivity.this, result, new Runnable() {
                    @Override
                    public void run() {
                        finishWithResult(result);
                    }
                });
                // done runs immediately, before the animation ends and the result is sent.
                if (done != null)
                    done.run();
            }
        };
        setContentView(layout);
        layout.setListAdapter(new WearListViewAdpater<String>() {
            @Override
            public CharSequence getText(String item) {
                // The speech row shows the speak prompt; every other row shows its own text.
                return item == speechItem ? getString(R.string.keyboard_speak) : item;
            }

            @Override
            public boolean isSpeechRecognitionIcon(String item) {
                return item == speechItem;
            }
        });
        layout.setOnItemClickListener(new WearListView.OnItemClickListener<String>() {
            @Override
            public void onItemClick(String item) {
                // Tapping the speech row does nothing; any other tap returns that choice.
                if (item != speechItem)
                    finishWithResult(item);
            }

            @Override
            public void onTopEmptyRegionClick() {
            }

            @Override
            public void onItemLongClick(String item) {
            }

            @Override
            public void onTopEmptyRegionLongClick() {
            }
        });

        List<String> items = new ArrayList<>();
        // The speech row always comes first, ahead of the choices.
        items.add(speechItem);
        List<String> choices = getIntent().getStringArrayListExtra(EXTRA_CHOICES);
        if (choices != null)
            items.addAll(choices);
        layout.setListItems(items);
        // Recognition is switched on after the items are set.
        setSpeechRecognitionEnabledAlways();
    }

    private void finishWithResult(String result) {
        Intent data = new Intent();
        data.putExtra(EXTRA_RESULT, result);
        setResult(RESULT_OK, data);
        finish();
    }
}
