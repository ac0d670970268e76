/*
 * Full-screen list built from list_layout: a WearListView with a header icon, an empty-state text
 * and progress bar, plus ambient and speech handling. The empty views depend on two flags,
 * listIsEmpty from setListItems and emptyProgressVisible, so setListItems, setEmptyText and
 * setEmptyProgressVisible can be called in any order. Ambient events switch the background to
 * black and are passed on to the list view. Recognised speech either goes to the centred item's
 * view, when that item is the speech recognition item, or is matched against all item texts to
 * scroll, click, finish the activity or open the centred item.
 */
package com.jalnetra.wearlibrary.wear.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.wearable.view.WearableListView;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalnetra.wearlibrary.R;
import com.jalnetra.wearlibrary.wear.activities.WearActivityBase;
import com.jalnetra.wearlibrary.wear.util.VoiceCommands;
import com.jalnetra.wearlibrary.wear.util.WearListViewAdpater;

import java.util.ArrayList;
import java.util.List;

public class ListActivityLayout extends LinearLayout implements AmbientView, SpeechRecognizerView {
    private ProgressBar emptyProgress;
    private TextView emptyTextView;
    private WearListView listView;
    private ImageView headerIcon;
    /**
     * Requested through setEmptyProgressVisible; the bar shows only while the list is also empty.
     */
    private boolean emptyProgressVisible;
    /**
     * True until setListItems receives a non-empty list, so the empty views apply before any items
     * arrive.
     */
    private boolean listIsEmpty = true;

    public ListActivityLayout(Context context) {
        super(context);
        init();
    }

    public ListActivityLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ListActivityLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        View list = LayoutInflater.from(getContext()).inflate(R.layout.list_layout, null);
        addView(list, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        listView = (WearListView) findViewById(R.id.listLayoutList);
        emptyTextView = (TextView) findViewById(R.id.listLayoutEmptyText);
        emptyProgress = (ProgressBar) findViewById(R.id.listLayoutProgressBar);
        headerIcon = (ImageView) findViewById(R.id.listLayoutTopIcon);
        // Hides the header icon as soon as the list scrolls away from the top: a scroll of 0 shows
        // it, 12 hides it.
        listView.addOnScrollListener(new WearableListView.OnScrollListener() {

            @Override
            public void onAbsoluteScrollChange(int scroll) {
                setHeaderIconVisible(scroll <= 0);
            }

            @Override
            public void onScroll(int scroll) {
            }

            @Override
            public void onScrollStateChanged(int scrollState) {
            }

            @Override
            public void onCentralPositionChanged(int position) {
            }
        });
        // Called during construction, so a subclass override of getActivityBackgroundColor runs
        // before that subclass's own fields are initialised.
        setBackgroundColor(getActivityBackgroundColor());
    }

    /**
     * Background colour outside ambient mode; used at construction and again when leaving ambient
     * mode.
     */
    protected int getActivityBackgroundColor() {
        return Color.WHITE;
    }

    public void setHeaderIcon(int drawableResource) {
        headerIcon.setImageResource(drawableResource);
    }

    private void setHeaderIconVisible(boolean visible) {
        headerIcon.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setEmptyProgressVisible(boolean visible) {
        this.emptyProgressVisible = visible;
        emptyProgress.setVisibility(listIsEmpty && emptyProgressVisible ? VISIBLE : GONE);
        if (visible) {
            // Clears any empty message so that only the progress bar shows.
            emptyTextView.setText("");
        }
    }

    public void setEmptyText(int resId) {
        emptyTextView.setText(resId);
        // Only turns the flag off; the bar's visibility changes on the next
        // setEmptyProgressVisible or setListItems call.
        emptyProgressVisible = false;
        emptyTextView.setVisibility(listIsEmpty ? VISIBLE : GONE);
    }

    public <T> void setListItems(List<T> items) {
        listView.setListItems(items);
        // items must be non-null. An empty list shows the empty text and, if requested, the
        // progress bar; a non-empty list hides both.
        listIsEmpty = items.size() == 0;
        emptyTextView.setVisibility(listIsEmpty ? VISIBLE : GONE);
        emptyProgress.setVisibility(listIsEmpty && emptyProgressVisible ? VISIBLE : GONE);
    }

    public void setItem(int pos) {
        // Negative positions are ignored and do not scroll.
        if (pos >= 0) {
            listView.scrollToPosition(pos);
        }
    }

    public <T> void setOnItemClickListener(WearListView.OnItemClickListener<T> listener) {
        listView.setOnItemClickListener(listener);
    }

    public <T> void setListAdapter(WearListViewAdpater<T> adapter) {
        listView.setListAdapter(adapter);
    }

    @Override
    public void onEnterAmbient(Bundle ambientDetails) {
        setBackgroundColor(Color.BLACK);
        listView.onEnterAmbient(ambientDetails);
    }

    @Override
    public void onExitAmbient() {
        setBackgroundColor(getActivityBackgroundColor());
        listView.onExitAmbient();
    }

    @Override
    public void onUpdateAmbient() {
        listView.onUpdateAmbient();
    }

    @Override
    public void onSpeechRecognizerEnabledChange(boolean enabled) {
        // Forwarded only while the centred item is the speech recognition item and its view
        // implements SpeechRecognizerView; otherwise the change is dropped.
        if (listView.isSpeechRecognitionItemCentered()) {
            View centralView = listView.getCenterItemView();
            if (centralView instanceof SpeechRecognizerView) {
                ((SpeechRecognizerView) centralView).onSpeechRecognizerEnabledChange(enabled);
            }
        }
    }

    @Override
    public void onSpeechRecognized(List<String> variants, Runnable done) {
        if (listView.isSpeechRecognitionItemCentered()) {
            View centralView = listView.getCenterItemView();
            if (centralView instanceof SpeechRecognizerView) {
                ((SpeechRecognizerView) centralView).onSpeechRecognized(variants, done);
            }
        } else {
            // Cases are tried in order. A single item match scrolls to that item and clicks it.
            // Several matches only scroll to the first one. Next, a cancel command finishes the
            // activity, and then an open command clicks the centred item if there is one. Each
            // action runs as the Runnable passed to animateVoiceCommand.
            final List<Pair<String, Integer>> items = VoiceCommands.getActionCommands(getContext(), variants,
                    getAllItemTexts());
            if (items.size() == 1) {
                final Pair<String, Integer> itemPair = items.get(0);
                WearActivityBase.animateVoiceCommand(getContext(), itemPair.first, new Runnable() {

                    @Override
                    public void run() {
                        listView.scrollToPosition(itemPair.second);
                        listView.clickItem(listView.getListAdapter().getItem(itemPair.second));
                    }
                });
            } else if (items.size() > 1) {
                final Pair<String, Integer> itemPair = items.get(0);
                WearActivityBase.animateVoiceCommand(getContext(), items.get(0).first, new Runnable() {

                    @Override
                    public void run() {
                        listView.scrollToPosition(itemPair.second);
                    }
                });
            } else if (VoiceCommands.getCancelActivityCommand(getContext(), variants) != null) {
                // The finishing cast requires this layout's context to be an Activity.
                WearActivityBase.animateVoiceCommand(getContext(),
                        VoiceCommands.getCancelActivityCommand(getContext(), variants), new Runnable() {

                            @Override
                            public void run() {
                                ((Activity) getContext()).finish();
                            }
                        });
            } else if (VoiceCommands.getOpenCommand(getContext(), variants) != null && listView.getCenterItem() != null) {
                WearActivityBase.animateVoiceCommand(getContext(), VoiceCommands.getOpenCommand(getContext(), variants),
                        new Runnable() {

                            @Override
                            public void run() {
                                listView.clickItem(listView.getCenterItem());
                            }
                        });
            }
        }
    }

    /**
     * Pairs each item's text with its adapter position, skipping the speech recognition icon item
     * so positions still match the adapter: items [icon, Alpha, Beta] give (Alpha, 1) and (Beta,
     * 2).
     */
    private List<Pair<String, Integer>> getAllItemTexts() {
        List<Pair<String, Integer>> list = new ArrayList<Pair<String, Integer>>();
        WearListViewAdpater<Object> listAdapter = listView.getListAdapter();
        int itemCount = listAdapter.getItemCount();
        for (int i = 0; i < itemCount; i++) {
            Object item = listAdapter.getItem(i);
            if (!listAdapter.isSpeechRecognitionIcon(item)) {
                list.add(new Pair<String, Integer>(listAdapter.getText(item).toString(), i));
            }
        }
        return list;
    }

    @Override
    public void onSpeechVolumeChanged(int volume, boolean isAnalyzing) {
        // Unlike the other speech callbacks, this one forwards to any centred view that implements
        // SpeechRecognizerView, without checking isSpeechRecognitionItemCentered.
        View centralView = listView.getCenterItemView();
        if (centralView instanceof SpeechRecognizerView) {
            ((SpeechRecognizerView) centralView).onSpeechVolumeChanged(volume, isAnalyzing);
        }
    }
}
