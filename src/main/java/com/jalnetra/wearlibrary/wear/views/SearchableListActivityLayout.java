/*
 * Builds a Wear screen with a scrolling list, a search text field driven by an on-screen keyboard,
 * and a speech-recognition panel that slides in after a delay. User actions go to one
 * OnUserInteractionListener. The nullable searchFilter field is the central state: null means no
 * search is active, an empty string means text search has just started, and anything else is the
 * current lowercased filter. Typing, voice results, taps above the list and keyboard closing
 * change that field through the text watcher, updateSearchFilter, startTextSearch or
 * finishSearchText. Those paths also slide the two panels and notify the listener.
 */
package com.jalnetra.wearlibrary.wear.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.wearable.view.WearableListView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalnetra.wearlibrary.R;
import com.jalnetra.wearlibrary.wear.activities.WearActivityBase;
import com.jalnetra.wearlibrary.wear.util.AndroidHelper;
import com.jalnetra.wearlibrary.wear.util.Vibration;
import com.jalnetra.wearlibrary.wear.util.VoiceCommands;
import com.jalnetra.wearlibrary.wear.util.WearListViewAdpater;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SearchableListActivityLayout extends WearLinearLayout implements AmbientView,
		SpeechRecognizerView {

	private EditText searchEditText;

	private WearListView listView;

	/**
	 * Checked for null before each use, so events are dropped until setOnUserInteractionListener
	 * has been called.
	 */
	private OnUserInteractionListener listener;
	/**
	 * Null when no search is active, "" right after startTextSearch, otherwise the trimmed
	 * lowercased typed text or the lowercased recognized speech.
	 */
	private String searchFilter;
	/**
	 * Set when the filter came from speech; onTopEmptyRegionClick then ends the search instead of
	 * toggling the keyboard.
	 */
	private boolean searchFilterIsVoiceInput = true;

	private TextView emptyTextView;
	/**
	 * Only after setEmptyText has been called does setListItems show or hide the empty text.
	 */
	private boolean hasEmptyText;
	private SpeechRecognitionIconView speechRecognitionIcon;
	private TextView speechRecognitionText;
	private View speechRecognitionPanel;
	private ProgressBar progressBar;
	private View searchPanel;
	private boolean hasSpeechRecognitionButton = true;
	/**
	 * Raised around programmatic setText calls so the text watcher updates only the hint and does
	 * not treat the change as typing.
	 */
	private boolean silenceSearchEditTextEvents;
	private Keyboard keyboard;
	/**
	 * Last requested state, compared so the slide animation runs only on a real change.
	 */
	private boolean isSearchPanelVisible;
	private boolean isSpeechRecognitionPanelVisible;
	/**
	 * Whether the speech panel actually slid in; it lags isSpeechRecognitionPanelVisible during
	 * the 2000 ms delay and stays false when there is no button, so hiding never animates out a
	 * panel that never appeared.
	 */
	private boolean speechRecognitionPanelShown;
	/**
	 * Resource id restored as the hint whenever the field becomes empty.
	 */
	private int searchHint;

	public SearchableListActivityLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public SearchableListActivityLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SearchableListActivityLayout(Context context) {
		super(context);
		init();
	}

	/**
	 * Every constructor calls this, so all view fields are bound before any public method runs; it
	 * ends in the no-search state with the speech panel scheduled to appear.
	 */
	private void init() {
		View v = LayoutInflater.from(getContext()).inflate(
				R.layout.searchablelist_layout, null);
		addView(v, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		setBackgroundColor(Color.WHITE);

		emptyTextView = (TextView) findViewById(R.id.searchableListEmptyText);
		progressBar = (ProgressBar) findViewById(R.id.searchablelistProgressBar);
		searchEditText = (EditText) findViewById(R.id.searchableListSearchText);
		keyboard = (Keyboard) findViewById(R.id.searchableListKeyboard);
		listView = (WearListView) findViewById(R.id.searchableList);
		speechRecognitionIcon = (SpeechRecognitionIconView) findViewById(R.id.searchableListSpeechRecognitionIcon);
		speechRecognitionText = (TextView) findViewById(R.id.searchableListSpeechRecognitionText);
		speechRecognitionPanel = findViewById(R.id.searchableListSpeechRecognitionPanel);
		searchPanel = findViewById(R.id.searchableListSearchPanel);

		this.searchHint = R.string.search_hint;
		searchEditText.setHint(this.searchHint);
		searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// The hint shows only while the field is empty.
				if (s.length() == 0) {
					searchEditText.setHint(searchHint);
				}
				else {
					searchEditText.setHint("");
				}

				if (!silenceSearchEditTextEvents) {

					// The first keystroke with no search active opens the search panel, which also
					// hides the speech panel.
					if (searchFilter == null) {
						
						setSearchPanelVisible(true);
					}

					searchFilterIsVoiceInput = false;

					// Normalizes before comparing, e.g. "Cat " becomes "cat", so adding a trailing
					// space or changing case fires no new filter event.
					String filter = s.toString().trim().toLowerCase();
					if (searchFilter == null || !searchFilter.equals(filter)) {
						searchFilter = filter;
						if (listener != null) {
							listener.onSearchFilterChanged(searchFilter,
									searchFilterIsVoiceInput);
						}
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}

			@Override
			public void afterTextChanged(Editable s) {}
		});

		listView.addOnScrollListener(new WearableListView.OnScrollListener() {

			@Override
			public void onScroll(int dy) {}

			@Override
			public void onAbsoluteScrollChange(int scrollPosition) {}

			@Override
			public void onScrollStateChanged(int newState) {}

			@Override
			public void onCentralPositionChanged(int centeredPosition) {
				// Position 0 centred means the list is at its top; that reveals the search panel
				// during a search, or the speech panel otherwise, and scrolling away hides it.
				if (searchFilter != null) {
					setSearchPanelVisible(centeredPosition == 0);
				}
				else {
					setSpeechRecognitionPanelVisible(centeredPosition == 0);
				}
			}
		});

		listView.setOnItemClickListener(new WearListView.OnItemClickListener<Object>() {

			@Override
			public void onItemClick(Object item) {
				if (listener != null) {
					listener.onItemClicked(item);
				}
			}

			@Override
			public void onItemLongClick(Object item) {
				if (listener != null) {
					listener.onItemLongClicked(item);
				}
			}

			@Override
			public void onTopEmptyRegionClick() {
				// With a voice filter or nothing typed, a tap ends the search; with typed text it
				// only toggles the keyboard; with no search it starts typing.
				if (searchFilter != null) {

					if (searchFilterIsVoiceInput
							|| searchFilter.length() == 0) {
						finishSearchText();
					}
					else {
						// we have text, so toggle keyboard
						keyboard.setVisible(!keyboard.isVisible(),
								searchEditText);
					}
				}
				else {
					startTextSearch();
				}
			}

			@Override
			public void onTopEmptyRegionLongClick() {
				// A long press always gives haptic feedback and then either ends the active search
				// or starts a text search.
				Vibration.playTouchFeedback(getContext());
				if (searchFilter != null) {
					finishSearchText();
				}
				else {
					startTextSearch();
				}
			}
		});

		keyboard.setOnKeyboardVisibiltyChangedListener(new Keyboard.OnKeyboardVisibilityChangedListener() {

			@Override
			public void onVisibilityChanged(boolean isVisible) {
				// Closing the keyboard with nothing typed cancels the search, so the listener
				// below may already receive a null filter.
				if (!isVisible && searchFilter != null
						&& searchFilter.length() == 0) {
					finishSearchText();
				}
				if (listener != null) {
					listener.onKeyboardVisibilityChanged(getSearchFilter(),
							isVisible);
				}
			}
		});

		keyboard.setInputType(Keyboard.TYPE_SEARCH);
		keyboard.setAction(Keyboard.ACTION_SEARCH, null);

		setSpeechRecognitionPanelVisible(true);
	}

	public <T> void setOnCenterItemChangeListener(
			WearListView.OnCenterItemChangeListener listener) {
		listView.setOnCenterItemChangeListener(listener);
	}

	/**
	 * Unchecked cast: T must match the adapter's item type, or the caller's assignment fails with
	 * ClassCastException.
	 */
	@SuppressWarnings("unchecked")
	public <T> T getCenterItem() {
		return (T) listView.getCenterItem();
	}

	public <T> void setOnUserInteractionListener(
			OnUserInteractionListener<T> listener) {
		this.listener = listener;
	}

	public <T> void setListAdapter(WearListViewAdpater<T> adapter) {
		listView.setListAdapter(adapter);
	}

	public void notifyDataSetChanged() {
		listView.getListAdapter().notifyDataSetChanged();
	}

	public String getKeyboardLanguage() {
		return keyboard.getLanguage();
	}

	public String getSearchFilter() {
		return searchFilter;
	}

	public void setKeyboardInputType(int inputType) {
		keyboard.setInputType(inputType);
	}

	/**
	 * Turning it off marks the panel hidden, so a slide-in still waiting on its 2000 ms delay
	 * finds the flag false and does nothing.
	 */
	public void setHasSpeechRecognitionButton(boolean hasSpeechRecognitionButton) {
		this.hasSpeechRecognitionButton = hasSpeechRecognitionButton;
		if (!hasSpeechRecognitionButton) {
			setSpeechRecognitionPanelVisible(false);
		}
	}

	/**
	 * Enables empty-text handling for later results; the text's visibility is not changed here.
	 */
	public void setEmptyText(int resourceId) {
		hasEmptyText = true;
		emptyTextView.setText(resourceId);
	}

	/**
	 * Stored as well so the text watcher can restore it after the field is emptied.
	 */
	public void setSearchHint(int resourceId) {
		searchEditText.setHint(resourceId);
		this.searchHint = resourceId;
	}

	/**
	 * Results apply only when origSearchFilter equals the current filter, both null counting as
	 * equal; e.g. results for "ca" arriving after the user typed "cat" are dropped and the
	 * progress bar stays. Matching results hide the progress bar and, with empty text set, show it
	 * only for zero items.
	 */
	public <T> void setListItems(String origSearchFilter, List<T> items) {
		String newSearchFilter = searchFilter;
		if ((origSearchFilter == null && newSearchFilter == null)
				|| (origSearchFilter != null && origSearchFilter
						.equals(newSearchFilter))) {
			setListItems(items);
			setProgressBarVisible(false);
			if (hasEmptyText) {
				emptyTextView.setVisibility(items.size() != 0 ? View.GONE
						: View.VISIBLE);
			}
		}
	}

	private <T> void setListItems(List<T> items) {
		List<?> listItems;

		if (items.size() == 0) {

			// an empty list is shown as a single null item
			listItems = Arrays.asList(new Object[] { null });
		}
		else {
			listItems = items;
		}

		listView.setListItems(listItems);
	}

	/**
	 * Hides keyboard and search panel, schedules the speech panel and notifies the listener with
	 * null; the typed text and voice flag stay as they are.
	 */
	private void finishSearchText() {
		setSearchPanelVisible(false);
		setSpeechRecognitionPanelVisible(true);
		searchFilter = null;
		if (listener != null) {
			listener.onSearchFilterChanged(searchFilter,
					searchFilterIsVoiceInput);
		}
	}

	/**
	 * filter must be non-null. The filter is stored without notifying the listener, the list shows
	 * only the empty placeholder, and the progress bar stays until setListItems arrives with the
	 * same filter.
	 */
	public void setSearching(String filter) {

		if (!filter.equals(searchFilter)) {
			updateSearchFilter(filter, false, searchFilterIsVoiceInput);
		}

		emptyTextView.setVisibility(GONE);
		setListItems(Collections.emptyList());
		setProgressBarVisible(true);
		setSearchPanelVisible(true);
	}

	public void setProgressBarVisible(boolean isVisible) {
		progressBar.setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}

	public void updateSearchFilter(String filter) {
		// Unlike setSearching, this notifies the listener even when the filter is unchanged, and
		// keeps the current voice flag.
		updateSearchFilter(filter, true, searchFilterIsVoiceInput);
	}

	private void updateSearchFilter(String filter, boolean fireEvent,
			boolean isVoiceInput) {
		// Scrolling to the top centres position 0, matching the scroll listener's rule for showing
		// the search panel.
		listView.scrollToPosition(0);

		if (searchFilter == null) {

			setSearchPanelVisible(true);
		}

		searchFilterIsVoiceInput = isVoiceInput;
		// Compared with the field's text rather than searchFilter; the silenced rewrite keeps the
		// watcher from resetting the voice flag to false or firing a second event, and the finally
		// block clears the flag even if setText throws.
		if (!filter.equals(searchEditText.getText().toString())) {
			searchFilter = filter;
			try {
				silenceSearchEditTextEvents = true;
				searchEditText.setText(filter);
				// Puts the cursor after the last character so further typing appends.
				searchEditText.setSelection(filter.length());
			} finally {
				silenceSearchEditTextEvents = false;
			}
		}
		else {
			searchFilter = filter;
		}

		if (fireEvent && listener != null) {
			listener.onSearchFilterChanged(searchFilter, searchFilterIsVoiceInput);
		}
	}

	public void startTextSearch() {
		// The listener sees "" before the field is cleared; the clear is silenced, so the watcher
		// does not fire again.
		searchFilter = "";
		searchFilterIsVoiceInput = false;
		if (listener != null) {
			listener.onSearchFilterChanged(searchFilter,
					searchFilterIsVoiceInput);
		}
		clearSearchEditText();
		searchEditText.requestFocus();
		keyboard.setVisible(true, searchEditText);

		setSearchPanelVisible(true);
	}

	public void onActivityDestroy() {
		keyboard.onActivityDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		keyboard.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Showing always hides the speech panel and reopens a minimized keyboard; hiding always hides
	 * the keyboard, even when the panel state is unchanged.
	 */
	private void setSearchPanelVisible(boolean isVisible) {

		if (isVisible) {
			
			setSpeechRecognitionPanelVisible(false);
		}

		if (!isVisible) {
			keyboard.setVisible(false, searchEditText);
		}

		if (isVisible && keyboard.isMinimized()) {
			keyboard.setVisible(isVisible, searchEditText);
		}

		if (isSearchPanelVisible != isVisible) {
			isSearchPanelVisible = isVisible;

			// The panel slides over 500 ms between 60 dp above and its place; at density 2 that is
			// 120 px. Hiding leaves it VISIBLE, and fillAfter keeps it shifted off screen.
			float density = getResources().getDisplayMetrics().density;
			Animation a;
			if (isVisible) {
				a = new TranslateAnimation(0, 0, density * -60, 0);
				a.setDuration(500);
				a.setFillAfter(true);
				searchPanel.startAnimation(a);
				searchPanel.setVisibility(View.VISIBLE);
			}
			else {
				a = new TranslateAnimation(0, 0, 0, density * -60);
				a.setDuration(500);
				a.setFillAfter(true);
				searchPanel.startAnimation(a);
			}
		}
	}

	private void setSpeechRecognitionPanelVisible(boolean isVisible) {

		if (isSpeechRecognitionPanelVisible != isVisible) {
			isSpeechRecognitionPanelVisible = isVisible;

			final float density = getResources().getDisplayMetrics().density;
			if (isVisible) {

				if (hasSpeechRecognitionButton) {
					// The runnable rechecks the flag after 2000 ms, so a hide requested within the
					// delay cancels the slide-in.
					speechRecognitionPanel.postDelayed(new Runnable() {

						@Override
						public void run() {
							if (isSpeechRecognitionPanelVisible
									&& !speechRecognitionPanelShown) {

								speechRecognitionPanelShown = true;

								Animation a;
								a = new TranslateAnimation(0, 0, density * -60,
										0);
								a.setDuration(500);
								a.setFillAfter(true);
								speechRecognitionPanel.startAnimation(a);
								speechRecognitionPanel
										.setVisibility(View.VISIBLE);
							}
						}
					}, 2000);
				}
			}
			else {
				if (speechRecognitionPanelShown) {

					speechRecognitionPanelShown = false;

					Animation a;
					a = new TranslateAnimation(0, 0, 0, density * -60);
					a.setDuration(500);
					a.setFillAfter(true);
					speechRecognitionPanel.startAnimation(a);
				}
			}
		}
	}

	/**
	 * Silenced so clearing is not taken as typing, which would set the filter to "" and reopen the
	 * panel.
	 */
	private void clearSearchEditText() {
		try {
			silenceSearchEditTextEvents = true;
			searchEditText.setText("");
		} finally {
			silenceSearchEditTextEvents = false;
		}
	}

	@Override
	protected void onApplyWatchLayout() {
		super.onApplyWatchLayout();
		// Round screens get 40 dp side margins on the search panel.
		if (isRoundWatch()) {
			AndroidHelper.setLayoutMarginLeftDp(searchPanel, 40);
			AndroidHelper.setLayoutMarginRightDp(searchPanel, 40);
		}
	}

	@Override
	public void onEnterAmbient(Bundle ambientDetails) {
		setBackgroundColor(Color.BLACK);
		listView.onEnterAmbient(ambientDetails);
		keyboard.onEnterAmbient(ambientDetails);
	}

	@Override
	public void onExitAmbient() {
		setBackgroundColor(Color.WHITE);
		listView.onExitAmbient();
		keyboard.onExitAmbient();
	}

	@Override
	public void onUpdateAmbient() {
		listView.onUpdateAmbient();
		keyboard.onUpdateAmbient();
	}

	@Override
	public void onSpeechRecognizerEnabledChange(boolean isEnabled) {
		// The enabled state reaches the centre item only while the speech item is centred;
		// keyboard and icon always get it.
		if (listView.isSpeechRecognitionItemCentered()) {
			View centerItemView = listView.getCenterItemView();
			if (centerItemView instanceof SpeechRecognizerView) {
				((SpeechRecognizerView) centerItemView)
						.onSpeechRecognizerEnabledChange(isEnabled);
			}
		}
		keyboard.onSpeechRecognizerEnabledChange(isEnabled);
		speechRecognitionIcon.onSpeechRecognizerEnabledChange(isEnabled);
	}

	@Override
	public void onSpeechRecognized(final List<String> variants,
			final Runnable done) {
		// A visible keyboard takes the raw variants and the done callback. Otherwise variants must
		// be non-empty, since the first one, lowercased, becomes the candidate filter.
		if (keyboard.isVisible()) {
			keyboard.onSpeechRecognized(variants, done);
		}
		else {
			final String searchFilter = variants.get(0).toLowerCase();

			// A centred speech item gets the text first; the filter is set and done runs only
			// after that item finishes.
			if (listView.isSpeechRecognitionItemCentered()) {
				final View centerView = listView.getCenterItemView();
				if (centerView instanceof SpeechRecognizerView) {
					((SpeechRecognizerView) centerView).onSpeechRecognized(
							Collections.singletonList(searchFilter),
							new Runnable() {
								@Override
								public void run() {
									updateSearchFilter(searchFilter, true, true);
									if (done != null) {
										done.run();
									}
								}
							});
				}
			}
			else if (isSpeechRecognitionPanelVisible) {
				// The recognized text is typed out in place of the icon, and the filter is set
				// once the animation ends.
				speechRecognitionIcon.setVisibility(View.GONE);
				speechRecognitionText.setVisibility(View.VISIBLE);
				animateSpeechText(searchFilter, 0, new Runnable() {

					@Override
					public void run() {
						speechRecognitionText.setVisibility(View.GONE);
						// The icon comes back 1000 ms after the text is hidden.
						postDelayed(new Runnable() {
							@Override
							public void run() {
								speechRecognitionIcon.setVisibility(View.VISIBLE);
							}
						},1000);
						updateSearchFilter(searchFilter, true, true);
					}
				});
			}
			else {

				if (this.searchFilter != null && VoiceCommands.getISaidCommand(getContext(), variants) != null) {

					WearActivityBase.animateVoiceCommand(getContext(),
							VoiceCommands.getISaidCommand(getContext(), variants).first,
							new Runnable() {

								@Override
								public void run() {
									// The pair's first value is passed to the animation and its
									// second, lowercased, becomes the new filter.
									updateSearchFilter(VoiceCommands.getISaidCommand(getContext(), variants).second.toLowerCase(),
											true,
											true);
								}
							});
				}
				else if (this.searchFilter != null
						&& VoiceCommands.getCancelSearchCommand(getContext(), variants) != null) {

					WearActivityBase.animateVoiceCommand(getContext(),
							VoiceCommands.getCancelSearchCommand(getContext(), variants),
							new Runnable() {

								@Override
								public void run() {
									finishSearchText();
								}
							});
				}
				else if (VoiceCommands.getCancelActivityCommand(getContext(), variants) != null) {

					WearActivityBase.animateVoiceCommand(getContext(),
							VoiceCommands.getCancelActivityCommand(getContext(), variants),
							new Runnable() {

								@Override
								public void run() {
									((Activity) getContext()).finish();
								}
							});
				}
				else if (VoiceCommands.getOpenCommand(getContext(), variants) != null
						&& listView.getCenterItem() != null) {

					WearActivityBase.animateVoiceCommand(getContext(),
							VoiceCommands.getOpenCommand(getContext(), variants),
							new Runnable() {

								@Override
								public void run() {
									listView.clickItem(listView.getCenterItem());
								}
							});
				}
			}
		}
	}

	/**
	 * Reveals one more character every 50 ms by reposting itself; for "cat", index runs 0 to 3
	 * showing "", "c", "ca", "cat", then index 4 schedules done 500 ms later, about 700 ms in all.
	 */
	private void animateSpeechText(final String text, final int index,
			final Runnable done) {
		if (index > text.length()) {
			if (done != null) {
				postDelayed(done, 500);
			}
			return;
		}

		speechRecognitionText.setText(text.substring(0, index));
		postDelayed(new Runnable() {

			@Override
			public void run() {
				animateSpeechText(text, index + 1, done);
			}
		}, 50);
	}

	@Override
	public void onSpeechVolumeChanged(int volume, boolean isAnalyzing) {
		speechRecognitionIcon.onSpeechVolumeChanged(volume,
				isAnalyzing);
		setCenterItemVolume(volume, isAnalyzing);
		keyboard.onSpeechVolumeChanged(volume, isAnalyzing);
	}

	/**
	 * Unlike onSpeechRecognizerEnabledChange, this does not check that the speech item is centred,
	 * only that the centre view can take the volume.
	 */
	private void setCenterItemVolume(int volume, boolean isAnalyzing) {
		View centerItemView = listView.getCenterItemView();
		if (centerItemView instanceof SpeechRecognizerView) {
			((SpeechRecognizerView) centerItemView).onSpeechVolumeChanged(
					volume, isAnalyzing);
		}
	}

	/**
	 * onSearchFilterChanged receives null when a search ends and "" when text search starts.
	 */
	public interface OnUserInteractionListener<T> {

		void onItemClicked(T item);

		void onItemLongClicked(T item);

		void onSearchFilterChanged(String searching, boolean isVoiceInput);

		void onKeyboardVisibilityChanged(String currentSearch,
				boolean isVisible);
	}
}
