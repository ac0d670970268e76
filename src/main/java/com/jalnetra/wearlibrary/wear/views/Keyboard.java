/*
 * Implements an on-screen watch keyboard that types into whatever view holds focus by sending
 * synthetic key events to the root view. setVisible picks one of three routes. The first is an
 * external keyboard activity found by an intent query, handled by ThirdPartyKeyboardApp, which
 * exchanges text through broadcasts tagged with a random token. The second is the system soft
 * input, used when a non-system input method is enabled. The third is the built-in board, which
 * updateBoard assembles from string resources named after the keyboard id, row and part. Key taps,
 * swipes and speech results all pass through handleKey or produceKeyEvents, and a TextWatcher on
 * the registered EditText drives word predictions. The host activity must forward onActivityResult
 * and call onActivityDestroy so that speech, settings and external-app results arrive and the
 * broadcast receiver is released.
 */
package com.jalnetra.wearlibrary.wear.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnetra.wearlibrary.R;
import com.jalnetra.wearlibrary.wear.activities.KeyboardSettingsActivity;
import com.jalnetra.wearlibrary.wear.activities.KeyboardSpeechChoicesActivity;
import com.jalnetra.wearlibrary.wear.activities.WearActivityBase;
import com.jalnetra.wearlibrary.wear.util.AndroidHelper;
import com.jalnetra.wearlibrary.wear.util.KeyboardEmojis;
import com.jalnetra.wearlibrary.wear.util.TextPredictions;
import com.jalnetra.wearlibrary.wear.util.Vibration;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Keyboard state lives in plain fields: board selects the page, keyboard selects the resource set,
 * inputType and keyboardAction change which keys appear, and isVisible guards every show or hide
 * transition so that repeated calls with the same value do nothing.
 */
public class Keyboard extends WearLinearLayout implements AmbientView, SpeechRecognizerView {

    // actions
    public static final int ACTION_NONE = 0;
    /**
     * Action codes are mapped to EditorInfo IME actions for the external keyboard app; with a
     * value other than ACTION_NONE and a runnable set, onActivityResult runs that runnable when
     * the app asks for it.
     */
    public static final int ACTION_SEND = 1;
    public static final int ACTION_SEARCH = 2;
    public static final int ACTION_GO = 3;
    public static final int ACTION_NEXT = 4;

    // input types
    public static final int TYPE_NONE = 0;
    /**
     * Only TYPE_TEXT enables predictions and the trailing space after speech input; the three
     * search types remove the enter and emoji keys, and TYPE_EMAIL_SEARCH also swaps the comma key
     * for "@".
     */
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_WEB_SEARCH = 2;
    public static final int TYPE_EMAIL_SEARCH = 3;
    public static final int TYPE_SEARCH = 4;

    // request codes
    private static final int REQUEST_SPEECH = 43245;
    /**
     * Request codes let onActivityResult tell apart results from the speech, external input and
     * settings activities.
     */
    private static final int REQUEST_INPUT = 53643;
    private static final int REQUEST_SETTINGS = 31238;

    /**
     * Duration in milliseconds of the slide animations used when showing, hiding or resizing the
     * bar.
     */
    private static final int ANIMATION_DURATION = 300;

    // special keys
    private static final String SPEECH = "\u231b";
    /**
     * Each special key is a single-character marker compared against key strings in inflateKeyRow
     * and handleKey. BOARD is the plain letter "A", so it acts as a board switch only while board
     * is 3; on letter pages the key types "A". BACK doubles as the delete signal in
     * produceKeyEvents.
     */
    private static final String MODIFY = "\u2328";
    private static final String BACK = "\b";
    private static final String EMOJI = "\u263a";
    private static final String BOARD = "A";
    private static final String ENTER = "\n";
    private static final String SHIFT = "\u21e7";
    /**
     * SPACE is a non-breaking space, so an ordinary " " in a key row can stand for a disabled
     * filler key while this marker draws the real space bar.
     */
    private static final String SPACE = "\u00a0";

    /**
     * Keyboard ids used to build resource names; getSystemKeyboard returns only an entry of this
     * list, and "default" falls back to the device locale.
     */
    public static final String[] KEYBOARDS = new String[]{"default", "en", "en_mini", "ru", "de", "fr", "es", "it", "se"};

    /**
     * Gates whether collapseRunnable may be posted at all, while autoCollapse records whether the
     * timer is currently meant to be armed.
     */
    private boolean autoCollapseOnTypeEnabled = true;
    private ViewGroup boardLayout;
    private ViewGroup predictionsLayout;
    private ViewGroup accentCharsPanel;
    private EditText editText;
    private View focusDummyView;
    /**
     * Pixel sizes are set once in init from density-independent values, and the layout code reads
     * them as floats.
     */
    private float keyHeight;
    private float keyWidth;
    private float roundPaddingBottom;
    private float roundPaddingLeft;
    private float predictionsHeight;
    private float accentAnimationHeight;
    /**
     * When false, onSpeechRecognized ignores results; showing the keyboard sets it and typing or
     * switching boards clears it.
     */
    private boolean speechRecognitionActive;
    private SpeechRecognitionIconView speechRecognitionIcon;
    private OnKeyboardVisibilityChangedListener listener;
    private boolean isVisible;
    private boolean isPredictionsVisible;
    private boolean isMinimized;
    /**
     * Page index: 0, 1 and 2 are letter and symbol pages cycled by SHIFT, and 3 is the emoji page.
     */
    private int board;
    /**
     * Either "default" or an id such as "en_mini"; it forms part of every key resource name, and
     * the part before "_" gives the prediction language.
     */
    private String keyboard;
    private ThirdPartyKeyboardApp thirdPartyKeyboardApp;
    /**
     * Set while the external keyboard activity is open, so repeated show requests do not relaunch
     * it.
     */
    private boolean isThirdPartyVisible;
    /**
     * Loaded lazily on first use by produceKeyEvents.
     */
    private KeyCharacterMap keyCharacterMap;
    private Runnable collapseRunnable;
    private Runnable collapseAccentCharsRunnable;
    private TextWatcher edittextListener;
    private int inputType = TYPE_NONE;
    private int keyboardAction = ACTION_NONE;
    /**
     * Passed unchanged to the speech activity.
     */
    private List<String> choices;
    /**
     * View whose height is shrunk by resizeContentView so content stays above the keyboard.
     */
    private View contentView;
    private LinearLayout accentLayout;
    private ListenerHorizontalScrollView accentScrollView;
    private ListenerHorizontalScrollView predictionsScrollView;
    private ListenerHorizontalScrollView horizontalScrollView;
    private Runnable keyboardActionRunnable;
    private View bar;
    private View frameLayout;
    private boolean autoCollapse;
    private View outsideTouchLayout;

    public Keyboard(Context context) {
        super(context);
        init();
    }

    public Keyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Keyboard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Sizes are computed first because the board code reads them. Views are looked up before
     * resetKeyboard builds the board, since updateBoard fills boardLayout. ThirdPartyKeyboardApp
     * is created last and queries the package manager.
     */
    private void init() {
        // get metrics
        keyHeight = 35.0F * getResources().getDisplayMetrics().density;
        keyWidth = 40.0F * getResources().getDisplayMetrics().density;
        roundPaddingBottom = 25.0F * getResources().getDisplayMetrics().density;
        roundPaddingLeft = 45.0F * getResources().getDisplayMetrics().density;
        predictionsHeight = 30.0F * getResources().getDisplayMetrics().density;
        accentAnimationHeight = 120.0F * getResources().getDisplayMetrics().density;

        // inflate layout
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View layout = inflater.inflate(R.layout.keyboard, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(layout, layoutParams);

        // find views
        frameLayout = layout.findViewById(R.id.keyboardFrameLayout);
        bar = layout.findViewById(R.id.keyboard);
        outsideTouchLayout = layout.findViewById(R.id.keyboardOutsideTouchLayout);
        boardLayout = (ViewGroup) layout.findViewById(R.id.keyboardBoard);
        predictionsLayout = (ViewGroup) layout.findViewById(R.id.keyboardPredictions);
        predictionsScrollView = (ListenerHorizontalScrollView) layout.findViewById(R.id.keyboardPredictionsScrollView);
        accentCharsPanel = (ViewGroup) layout.findViewById(R.id.keyboardAccentPanel);
        accentLayout = (LinearLayout) layout.findViewById(R.id.keyboardAccentLayout);
        accentScrollView = (ListenerHorizontalScrollView) layout.findViewById(R.id.keyboardAccentScrollView);
        focusDummyView = layout.findViewById(R.id.keyboardFocusDummy);
        horizontalScrollView = (ListenerHorizontalScrollView) layout.findViewById(R.id.keyboardScrollView);
        // Scrolling the board counts as ongoing interaction, so the pending auto-hide is
        // cancelled.
        horizontalScrollView.setOnScrollListener(new ListenerHorizontalScrollView.OnScrollListener() {
            @Override
            public void onScrollChanged(int dx) {
                setAutoCollapse(false);
            }
        });
        // Scrolling the accent row cancels its 2-second auto-hide, so the panel stays open while
        // it is being browsed.
        accentScrollView.setOnScrollListener(new ListenerHorizontalScrollView.OnScrollListener() {
            @Override
            public void onScrollChanged(int dx) {
                setAutoCollapseAccentChars(false);
            }
        });

        // auto collapse runnable
        collapseRunnable = new Runnable() {
            @Override
            public void run() {
                setVisible(false, null);
            }
        };

        // auto collapse accent panel runnable
        collapseAccentCharsRunnable = new Runnable() {
            @Override
            public void run() {
                hideAccentCharsPanel();
            }
        };

        // edittext listener
        edittextListener = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Predictions run only for TYPE_TEXT, while the built-in keyboard is shown and the
                // "keyboard_predictions" preference is on (default true).
                if (hasPredictions() && isVisible && predictionsEnabled()) {
                    int wordStart = TextPredictions.getWordStart(getLanguage(), s, start, count);
                    int wordEnd = TextPredictions.getWordEnd(getLanguage(), s, start, count);
                    // An empty word range clears the bar; setPredictions with an empty list hides
                    // it and shrinks the content view again.
                    if (wordEnd > wordStart) {
                        // Up to 10 predictions are requested for the word around the edit, and
                        // hasSpace records whether that word is already followed by a space.
                        List<String> predictions = TextPredictions.getPredictions(getContext(), getLanguage(), s, start, count, 10);
                        boolean hasSpace = TextPredictions.wordEndsWithSpace(getLanguage(), s, start, count);
                        setPredictions(predictions, wordStart, wordEnd, hasSpace);
                    } else {
                        setPredictions(new ArrayList<String>(), 0, 0, false);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };

        // tap on background hides keyboard, swipes produce space, backspace and enter
        outsideTouchLayout.setOnTouchListener(new OnTouchListener() {
            // A downX of -1 marks a gesture that already produced its action, so each touch
            // sequence yields at most one action.
            public float downX, downY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Stops parent scroll containers from intercepting, so horizontal swipes reach
                // this handler.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downX = event.getX();
                    downY = event.getY();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (downX != -1) {
                        float dx = event.getX() - downX;
                        float dy = event.getY() - downY;
                        // Squared distance is compared with the squared slop, so no square root is
                        // needed. Example: slop 16 px gives a limit of 256, and a 10 px by 10 px
                        // drift (200) still counts as a tap.
                        float dist = dx * dx + dy * dy;
                        int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                        if (dist <= touchSlop * touchSlop) {
                            setVisible(false, editText);
                            downX = -1;
                        }
                    }
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    if (downX != -1) {
                        float dx = event.getX() - downX;
                        float dy = event.getY() - downY;
                        int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                        // The larger axis decides the gesture: right gives space, left or up gives
                        // backspace, and down gives newline. Example with slop 16: dx=30 and dy=5
                        // types a space as soon as the move passes the slop, before the finger
                        // lifts.
                        if (Math.abs(dx) > Math.abs(dy)) {
                            if (dx > touchSlop) {
                                handleKey(" ", false);
                                downX = -1;
                            } else if (dx < -touchSlop) {
                                handleKey("\b", false);
                                downX = -1;
                            }
                        } else {
                            if (dy > touchSlop) {
                                handleKey("\n", false);
                                downX = -1;
                            } else if (dy < -touchSlop) {
                                handleKey("\b", false);
                                downX = -1;
                            }
                        }
                    }
                }
                return true;
            }
        });

        // initialize layout
        resetKeyboard();
        updateBoard();

        // third party keyboard
        thirdPartyKeyboardApp = new ThirdPartyKeyboardApp();
    }

    /**
     * Read on each text change, so a settings change takes effect without rebuilding.
     */
    private boolean predictionsEnabled() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        return prefs.getBoolean("keyboard_predictions", true);
    }

    /**
     * Once a content view is registered, the dummy view becomes visible so that hiding the
     * keyboard can move focus onto it and away from the EditText.
     */
    public void registerContentView(View view) {
        contentView = view;
        focusDummyView.setVisibility(VISIBLE);
    }

    /**
     * Lets a FormEditText open this keyboard; any other view type is ignored.
     */
    public void registerView(View view) {
        if (view instanceof FormEditText)
            ((FormEditText) view).setKeyboard(this);
    }

    public interface OnKeyboardVisibilityChangedListener {
        void onVisibilityChanged(boolean isVisible);
    }

    public void setOnKeyboardVisibiltyChangedListener(OnKeyboardVisibilityChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Counts any enabled input method whose application lacks FLAG_SYSTEM. setVisible queries this
     * on every call when no external keyboard app is installed.
     */
    public boolean hasThirdPartyIME() {
        InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        List<InputMethodInfo> list = inputManager.getEnabledInputMethodList();
        // The watch's own input methods are system apps and don't count.
        for (InputMethodInfo info : list)
            if ((info.getServiceInfo().applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0)
                return true;
        return false;
    }

    /**
     * Example: with locale language "ru" this returns "ru", and with "ja" it returns "default".
     * Ids with an underscore, such as "en_mini", cannot come from here, only from the saved
     * preference.
     */
    public static String getSystemKeyboard() {
        // get system language
        String systemLanguage = Locale.getDefault().getLanguage();
        if (!Arrays.asList(KEYBOARDS).contains(systemLanguage))
            systemLanguage = "default";
        return systemLanguage;
    }

    public void setAutoCollapseOnType(boolean enabled) {
        autoCollapseOnTypeEnabled = enabled;
        if (!enabled)
            setAutoCollapse(false);
    }

    /**
     * Example: "en_mini" gives "en", "fr" gives "fr", and "default" gives the device locale
     * language.
     */
    public String getLanguage() {
        return isDefaultKeyboard() ? Locale.getDefault().getLanguage() : keyboard.contains("_") ? keyboard.substring(0, keyboard.indexOf("_")) : keyboard;
    }

    private boolean isDefaultKeyboard() {
        return "default".equals(keyboard);
    }

    /**
     * Each prediction view replaces the range [wordStart, wordEnd) captured when the bar was
     * built, adding a space unless one already follows. Example: with text "hel" and range 0 to 3,
     * tapping "hello" gives "hello ".
     */
    private void setPredictions(List<String> predictions, final int wordStart, final int wordEnd, final boolean hasSpace) {
        setPredictionsVisible(predictions.size() > 0);

        LayoutInflater inflater = LayoutInflater.from(getContext());

        // Scrolls back to the start so the first and most relevant prediction is visible after
        // each rebuild.
        predictionsScrollView.scrollTo(0, 0);
        predictionsLayout.removeAllViews();
        for (final String prediction : predictions) {
            View view = inflater.inflate(R.layout.keyboard_prediction, null);
            ((TextView) view).setText(prediction);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) keyHeight);
            predictionsLayout.addView(view, params);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (editText != null) {
                        vibrate();
                        editText.getText().replace(wordStart, wordEnd, hasSpace ? prediction : prediction + " ");
                    }
                }
            });
        }
    }

    /**
     * Acts only on a real change, since resizeContentView adds predictionsHeight to the space
     * reserved for the keyboard.
     */
    private void setPredictionsVisible(boolean isVisible) {
        if (isPredictionsVisible != isVisible) {
            isPredictionsVisible = isVisible;
            predictionsLayout.setVisibility(isVisible ? VISIBLE : GONE);
            resizeContentView();
        }
    }

    /**
     * A keyboard with no row-1 resource is treated as mini and gets one row led by speech,
     * settings and backspace. Full boards have three rows: speech, keys and backspace; emoji or
     * filler, keys and enter; and shift, extra key, keys, space and shift. On boards 0 and 1 the
     * first row is built with numbers on, so its keys offer digits on long press.
     */
    private void updateBoard() {
        ViewGroup board = boardLayout;
        board.removeAllViews();
        if (isMiniKeyboard()) {
            inflateKeyRow(SPEECH + MODIFY + BACK + getKeys(0, 0), board, false, false, false);
        } else {
            if (this.board == 0) {
                String keys1 = getKeys(0, 0);
                String keys2 = getKeys(0, 1);
                inflateKeyRow(SPEECH + keys1 + BACK, board, false, true, false);
                // When the second letter row differs in length from the first, padding shifts it
                // by half a key for the staggered look.
                inflateKeyRow((hasEmojis() ? EMOJI : " ") + keys2 + "\n", board, keys2.length() != keys1.length(), false, false);
                inflateKeyRow(SHIFT + getExtraKey() + getKeys(0, 2) + SPACE + SHIFT, board, false, false, false);
            } else if (this.board == 1) {
                String keys1 = getKeys(1, 0);
                String keys2 = getKeys(1, 1);
                inflateKeyRow(SPEECH + keys1 + BACK, board, false, true, false);
                inflateKeyRow((hasEmojis() ? EMOJI : " ") + keys2 + "\n", board, keys2.length() != keys1.length(), false, false);
                inflateKeyRow(SHIFT + getExtraKey() + getKeys(1, 2) + SPACE + SHIFT, board, false, false, false);
            } else if (this.board == 2) {
                inflateKeyRow(SPEECH + getKeys(2, 0) + BACK, board, false, false, false);
                String keys2 = getKeys(2, 1);
                // Prepends disabled filler keys until the third row is at least two shorter than
                // the second. Example: a 10-key second row and a 5-key third row get 3 fillers,
                // for 8.
                String keys3 = getKeys(2, 2); // center keys3
                while (keys3.length() < keys2.length() - 2)
                    keys3 = " " + keys3;
                inflateKeyRow((hasEmojis() ? EMOJI : " ") + keys2 + "\n", board, false, false, false);
                // On page 2 the settings key takes the place of the comma or "@" extra key.
                inflateKeyRow(SHIFT + MODIFY + keys3 + SPACE + SHIFT, board, false, false, false);
            } else if (this.board == 3) {
                // emojis
                List<String> row1 = new ArrayList<>();
                List<String> row2 = new ArrayList<>();
                List<String> row3 = new ArrayList<>();
                row1.add(SPEECH);
                row2.add(BOARD);
                row3.add(" ");
                row1.addAll(KeyboardEmojis.ROW_1);
                row2.addAll(KeyboardEmojis.ROW_2);
                row3.addAll(KeyboardEmojis.ROW_3);
                row1.add(BACK);
                row2.add(BOARD);
                row3.add(SPACE);
                inflateKeyRow(row1, board, false, false, false);
                inflateKeyRow(row2, board, false, false, false);
                inflateKeyRow(row3, board, false, false, false);
            }
        }
    }

    private String getExtraKey() {
        return inputType == TYPE_EMAIL_SEARCH ? "@" : ",";
    }

    /**
     * Splits the string into one key per UTF-16 char, so key resources must hold exactly one char
     * per key.
     */
    private void inflateKeyRow(CharSequence keys, ViewGroup board, boolean padding, boolean numbers, boolean isAccent) {
        List<String> keysList = new ArrayList<>();
        for (int i = 0; i < keys.length(); i++)
            keysList.add(keys.subSequence(i, i + 1).toString());
        inflateKeyRow(keysList, board, padding, numbers, isAccent);
    }

    /**
     * Builds one horizontal row of key views under board. The accent panel reuses this method with
     * isAccent set, so taps there first delete the char that the long press typed.
     */
    private void inflateKeyRow(List<String> keys, ViewGroup board, boolean padding, boolean numbers, final boolean isAccent) {
        LayoutInflater inflater = LayoutInflater.from(getContext());

        // small keys
        boolean smallKeys = this.board != 3 && PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("keyboard_small_keys", false);

        int keyWidth = (int) (smallKeys ? this.keyWidth / 2 : this.keyWidth);
        int keyHeight = (int) this.keyHeight;

        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        board.addView(layout, params);

        for (int i = 0; i < keys.size(); i++) {
            String rawKey = keys.get(i);

            // replace ENTER if key not available (by a simple space)
            if (!hasEnterKey() && ENTER.equals(rawKey))
                rawKey = " ";
            final String key = rawKey;

            // Digits follow key position. Example: in a row built from speech, "qwertyuiop" and
            // backspace, "q" sits at index 1 and offers "Q1", and "p" at index 10 offers "P0";
            // index 0 is the speech key and gets none.
            int num = numbers ? i : -1;
            String accentChars = this.board == 3 ? null : getAccentChars(key, num);

            View view;
            // The speech icon is recreated on each rebuild, and setState copies across the state
            // of the icon it replaces.
            if (SPEECH.equals(key)) {
                SpeechRecognitionIconView old = speechRecognitionIcon;
                if (smallKeys)
                    speechRecognitionIcon = (SpeechRecognitionIconView) inflater.inflate(R.layout.keyboard_speechkey_small, null);
                else
                    speechRecognitionIcon = (SpeechRecognitionIconView) inflater.inflate(R.layout.keyboard_speechkey, null);
                view = speechRecognitionIcon;
                speechRecognitionIcon.setState(old);
            } else {
                String simpleKey = null;
                int imageRes = 0;

                // Markers map to icon drawables; EMOJI draws as an icon only off the emoji page
                // and BOARD only on it, and everything else is drawn as text.
                if (SPACE.equals(key))
                    imageRes = R.drawable.key_space;
                else if (BACK.equals(key))
                    imageRes = R.drawable.key_bkspc;
                else if (EMOJI.equals(key) && this.board != 3)
                    imageRes = R.drawable.key_emojis;
                else if (BOARD.equals(key) && this.board == 3)
                    imageRes = R.drawable.key_board;
                else if (ENTER.equals(key))
                    imageRes = R.drawable.key_enter;
                else if (SHIFT.equals(key))
                    imageRes = R.drawable.key_iterate;
                else if (MODIFY.equals(key))
                    imageRes = R.drawable.key_settings;
                else
                    simpleKey = key;

                if (smallKeys) {
                    if (simpleKey != null) {
                        view = inflater.inflate(R.layout.keyboard_key_small, null);
                        ((TextView) view).setText(simpleKey);
                    } else {
                        view = inflater.inflate(R.layout.keyboard_iconkey_small, null);
                        ((ImageView) view).setImageResource(imageRes);
                    }
                } else {
                    if (simpleKey != null) {
                        view = inflater.inflate(R.layout.keyboard_key, null);
                        ((TextView) view).setText(simpleKey);
                    } else {
                        view = inflater.inflate(R.layout.keyboard_iconkey, null);
                        ((ImageView) view).setImageResource(imageRes);
                    }
                }
            }

            // With padding on, the key at index 1 and the enter key get a left margin of half a
            // key, which shifts the row between them.
            params = new LinearLayout.LayoutParams(keyWidth, keyHeight);
            if (padding) {
                if (ENTER.equals(key) || i == 1)
                    params.leftMargin = (int) ((smallKeys ? this.keyWidth / 2 : this.keyWidth) / 2);
            }
            layout.addView(view, params);

            // Filler keys are disabled and get no listener, so taps on them do nothing.
            if (!" ".equals(key)) {
                // Backspace, enter and space repeat while held: one press on touch, the next after
                // 600 ms, then one every 100 ms.
                if (BACK.equals(key) || ENTER.equals(key) || SPACE.equals(key)) {
                    view.setOnTouchListener(new RepeatListener(600, 100, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            handleKey(key, isAccent);
                        }
                    }));
                } else {
                    view.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            handleKey(key, isAccent);
                        }
                    });
                    // A long press types the first accent char at once and opens the panel only
                    // when more than one exists. Picking from the panel sends a backspace first,
                    // so the choice replaces that char.
                    if (accentChars != null) {
                        final String s = accentChars;
                        view.setOnLongClickListener(new OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                handleKey(s.substring(0, 1), isAccent);
                                if (s.length() > 1)
                                    showAccentCharsPanel(s);
                                return true;
                            }
                        });
                    }
                }
            } else {
                view.setEnabled(false);
            }
        }
    }

    /**
     * Example: keyboard "en", row 0, part 1 looks up the string resource "keys_en_0_1";
     * getIdentifier returns 0 when the resource is absent, which yields null.
     */
    private String getKeys(int rowIndex, int keysIndex) {
        int resId = getResources().getIdentifier("keys_" + keyboard + "_" + rowIndex + "_" + keysIndex, "string", getContext().getPackageName());
        return resId == 0 ? null : getResources().getString(resId);
    }

    /**
     * "default" has a fixed name; other ids read "keys_<id>_name", or give null when that resource
     * is absent.
     */
    public static String getKeyboardName(Context context, String keyboard) {
        if ("default".equals(keyboard)) {
            return "Default";
        } else {
            int resId = context.getResources().getIdentifier("keys_" + keyboard + "_name", "string", context.getPackageName());
            return resId == 0 ? null : context.getResources().getString(resId);
        }
    }

    /**
     * Returns null when the current keyboard defines no search label resource.
     */
    public String getSearchLabel() {
        int resId = getResources().getIdentifier("keys_" + keyboard + "_search", "string", getContext().getPackageName());
        return resId == 0 ? null : getResources().getString(resId);
    }

    /**
     * Decided by the row-1 resource of page 0 alone, whatever page is current.
     */
    private boolean isMiniKeyboard() {
        return getKeys(0, 1) == null;
    }

    /**
     * Rebuilds the board because the choices are stored for the speech key.
     */
    public void setChoices(List<String> choices) {
        this.choices = choices;
        updateBoard();
    }

    /**
     * The runnable runs only from onActivityResult after the external keyboard app requests the
     * action.
     */
    public void setAction(int action, Runnable runnable) {
        this.keyboardAction = action;
        this.keyboardActionRunnable = runnable;
    }

    /**
     * Rebuilds because the enter, emoji and extra keys depend on the input type.
     */
    public void setInputType(int type) {
        this.inputType = type;
        updateBoard();
    }

    /**
     * Each typed string restarts the 2-second auto-collapse, and speech results are ignored from
     * then on. A lone backspace becomes DEL down and up events. Other text goes through the
     * virtual keyboard character map, and when the map cannot express it, each char is sent as a
     * keycode-0 event pair whose getUnicodeChar returns that char. Events go to the root view,
     * which routes them to the focused view.
     */
    private void produceKeyEvents(final String string) {
        setAutoCollapse(true);
        setSpeechRecognitionActive(false);
        KeyEvent[] events = null;
        // Only a string that is exactly one backspace char becomes DEL; a backspace inside a
        // longer string goes through the character map.
        if (string.length() == 1 && string.charAt(0) == '\b') {
            events = new KeyEvent[]{new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL), new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL)};
        } else {
            // get character map
            if (keyCharacterMap == null)
                keyCharacterMap = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD);

            // get events
            events = keyCharacterMap.getEvents(string.toCharArray());
            if (events == null) {
                // the character map cannot produce these characters, so fake events carrying them
                List<KeyEvent> eventsList = new ArrayList<>();
                for (int i = 0; i < string.length(); i++) {
                    final int charIndex = i;
                    eventsList.add(new KeyEvent(KeyEvent.ACTION_DOWN, 0) {
                        @Override
                        public int getUnicodeChar(int metaState) {
                            return string.charAt(charIndex);
                        }
                    });
                    eventsList.add(new KeyEvent(KeyEvent.ACTION_UP, 0) {
                        @Override
                        public int getUnicodeChar(int metaState) {
                            return string.charAt(charIndex);
                        }
                    });
                }
                events = eventsList.toArray(new KeyEvent[eventsList.size()]);
            }
        }

        // handle as standard key events
        if (events != null) {
            for (KeyEvent e : events) {
                getRootView().dispatchKeyEvent(e);
            }
        }
    }

    private boolean hasPredictions() {
        return inputType == TYPE_TEXT;
    }

    private boolean hasEnterKey() {
        return inputType != TYPE_WEB_SEARCH && inputType != TYPE_EMAIL_SEARCH && inputType != TYPE_SEARCH;
    }

    /**
     * Builds the long-press set in order: the other case for a letter, then a digit for numbered
     * keys, then the accented or punctuation variants. The first char is what a long press types.
     * Example: "a" without a digit gives "Aäàáâãåā". An empty result returns null, so the key gets
     * no long-press action.
     */
    private String getAccentChars(String keysStr, int num) {
        String accentChars = "";
        if (Character.isLetter(keysStr.charAt(0))) {
            if (!keysStr.toLowerCase().equals(keysStr)) {
                accentChars += keysStr.toLowerCase();
            } else if (!keysStr.toUpperCase().equals(keysStr)) {
                accentChars += keysStr.toUpperCase();
            }
        }
        // Numbers 1 to 9 give their digit and 10 gives "0"; 0 (the speech slot) and -1 (no
        // numbering) give nothing.
        if (num > 0 && num <= 9) {
            accentChars += num;
        } else if (num == 10) {
            accentChars += "0";
        }
        switch (keysStr) {
            case ".":
                accentChars += ".,?!;@:";
                break;
            case ",":
                accentChars += ",.?!;@:";
                break;
            case "a":
                accentChars += "äàáâãåā";
                break;
            case "A":
                accentChars += "ÄÀÁÂÃÅĀ";
                break;
            case "e":
                accentChars += "èéêëē";
                break;
            case "E":
                accentChars += "ÈÉÊËĒ";
                break;
            case "i":
                accentChars += "ìíîïī";
                break;
            case "I":
                accentChars += "ÌÍÎÏĪ";
                break;
            case "o":
                accentChars += "öòóôõō";
                break;
            case "O":
                accentChars += "ÖÒÓÔÕŌ";
                break;
            case "u":
                accentChars += "üùúûū";
                break;
            case "U":
                accentChars += "ÜÙÚÛŪ";
                break;
            case "n":
                accentChars += "ñ";
                break;
            case "N":
                accentChars += "Ñ";
                break;
            case "c":
                accentChars += "ç";
                break;
            case "C":
                accentChars += "Ç";
                break;
            case "s":
                accentChars += "ß";
                break;
            default:
                break;
        }
        return accentChars.length() <= 0 ? null : accentChars;
    }

    /**
     * Slides the panel up over 200 ms and removes it from layout at the end. Every handleKey calls
     * this, including when the panel is already hidden.
     */
    private void hideAccentCharsPanel() {
        accentCharsPanel.animate()
                .translationY(-accentAnimationHeight)
                .setDuration(200)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        accentCharsPanel.setVisibility(GONE);
                    }
                });
    }

    /**
     * Stops the keyboard auto-hide, starts the 2-second panel timer and slides the panel down from
     * above. A tap on the panel background closes it, and its keys are rebuilt with isAccent set.
     */
    private void showAccentCharsPanel(String chars) {
        setAutoCollapse(false);
        setAutoCollapseAccentChars(true);

        accentCharsPanel.setVisibility(VISIBLE);
        accentCharsPanel.setTranslationY(-accentAnimationHeight);
        accentCharsPanel.animate()
                .translationY(0)
                .setDuration(200)
                .setListener(null);

        accentCharsPanel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAccentCharsPanel();
            }
        });

        accentLayout.removeAllViews();
        inflateKeyRow(chars, accentLayout, false, false, true);
    }

    /**
     * Closes the accent panel first, then dispatches by key. Special keys change boards or open
     * activities without typing. Enter, space and ordinary keys vibrate and type; from the accent
     * panel they first delete the char the long press typed.
     */
    private void handleKey(String key, boolean isAccent) {
        hideAccentCharsPanel();

        if (SPEECH.equals(key)) {
            setAutoCollapse(false);
            startVoiceInput();
        } else if (MODIFY.equals(key)) {
            setAutoCollapse(false);
            setSpeechRecognitionActive(false);
            showKeyboardSettings();
        } else if (EMOJI.equals(key) && board != 3) {
            delayAutoCollapse();
            setSpeechRecognitionActive(false);
            switchToBoard(3);
        } else if (BOARD.equals(key) && board == 3) {
            delayAutoCollapse();
            setSpeechRecognitionActive(false);
            switchToBoard(0);
        } else if (SHIFT.equals(key)) {
            delayAutoCollapse();
            setSpeechRecognitionActive(false);
            // SHIFT cycles pages 0, 1, 2 and then back to 0.
            switchToBoard((board + 1) == 3 ? 0 : board + 1);
        } else if (ENTER.equals(key)) {
            vibrate();
            if (hasEnterKey())
                produceKeyEvents(key);
            else
                setVisible(false, editText);
        } else if (SPACE.equals(key)) {
            vibrate();
            if (isAccent)
                produceKeyEvents("\b");
            produceKeyEvents(" ");
        } else {
            vibrate();
            if (isAccent)
                produceKeyEvents("\b");
            produceKeyEvents(key);
        }
    }

    /**
     * If the board was scrolled more than 100 dp, the new board is scrolled to its right end after
     * 50 ms, which gives the rebuilt layout time to get a width.
     */
    private void switchToBoard(int i) {
        board = i;
        final int currentScrollX = horizontalScrollView.getScrollX();
        updateBoard();
        if (currentScrollX > 100 * getResources().getDisplayMetrics().density)
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    horizontalScrollView.scrollTo(boardLayout.getWidth(), 0);
                }
            }, 50);
    }

    private boolean hasEmojis() {
        return inputType != TYPE_EMAIL_SEARCH && inputType != TYPE_WEB_SEARCH && inputType != TYPE_SEARCH;
    }

    /**
     * Feedback follows the "keyboard_touch_feedback" preference, which defaults to on.
     */
    private void vibrate() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        if (prefs.getBoolean("keyboard_touch_feedback", true))
            Vibration.playTouchFeedback(getContext());
    }

    /**
     * Restarts the 2-second countdown only when it is armed, so switching pages postpones a
     * pending hide without starting a new one.
     */
    private void delayAutoCollapse() {
        if (autoCollapse)
            setAutoCollapse(true);
    }

    /**
     * Removing before posting keeps at most one pending collapse, and a false value or the
     * disabled option leaves none.
     */
    private void setAutoCollapse(boolean enabled) {
        autoCollapse = enabled;
        removeCallbacks(collapseRunnable);
        if (enabled && autoCollapseOnTypeEnabled)
            postDelayed(collapseRunnable, 2000);
    }

    /**
     * Removing before posting keeps at most one pending panel hide.
     */
    private void setAutoCollapseAccentChars(boolean enabled) {
        removeCallbacks(collapseAccentCharsRunnable);
        if (enabled)
            postDelayed(collapseAccentCharsRunnable, 2000);
    }

    /**
     * The context must be an Activity; its result arrives under REQUEST_SETTINGS and reloads the
     * keyboard.
     */
    private void showKeyboardSettings() {
        Activity activity = (Activity) getContext();
        KeyboardSettingsActivity.show(activity, REQUEST_SETTINGS, hasPredictions());
    }

    /**
     * Falls back to the system keyboard id when no preference has been saved.
     */
    private void resetKeyboard() {
        setKeyboard(PreferenceManager.getDefaultSharedPreferences(getContext()).getString("keyboard_language", getSystemKeyboard()));
    }

    /**
     * When the mini state changes while the keyboard is shown, the bar animates by two key
     * heights, the difference between three rows and one. Going mini, it slides down first and
     * then rebuilds and resets. Going full, it rebuilds first and then slides up. Otherwise it
     * only rebuilds.
     */
    private void setKeyboard(String keyboard) {
        this.keyboard = keyboard;

        boolean isMinimized = isMiniKeyboard();
        if (this.isMinimized != isMinimized) {
            this.isMinimized = isMinimized;
            if (isVisible) {
                if (isMinimized) {
                    TranslateAnimation animation = new TranslateAnimation(0, 0, 0, keyHeight * 2);
                    animation.setDuration(ANIMATION_DURATION);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            bar.setTranslationY(0);
                            horizontalScrollView.scrollTo(0, 0);
                            updateBoard();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    bar.startAnimation(animation);
                } else {
                    updateBoard();
                    TranslateAnimation animation = new TranslateAnimation(0, 0, keyHeight * 2, 0);
                    animation.setDuration(ANIMATION_DURATION);
                    bar.startAnimation(animation);
                }
            } else {
                updateBoard();
            }
        } else {
            updateBoard();
        }
    }

    public boolean isMinimized() {
        return isMinimized;
    }

    public boolean isVisible() {
        return isVisible;
    }

    /**
     * Unregisters the external app broadcast receiver if one is still registered.
     */
    public void onActivityDestroy() {
        thirdPartyKeyboardApp.onKeyboardAppFinished();
    }

    /**
     * The speech result under "EXTRA_RESULT" is typed into the refocused EditText. Closing the
     * external app releases its receiver, reports the keyboard hidden and, when a result is OK
     * with the "PerformAction" extra set and an action configured, runs the action runnable.
     * Settings results reload the keyboard id.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SPEECH && resultCode == Activity.RESULT_OK) {
            String result = data.getStringExtra("EXTRA_RESULT");
            if (editText != null)
                editText.requestFocus();
            produceKeyEventsForInput(result);
        } else if (requestCode == REQUEST_INPUT) {
            thirdPartyKeyboardApp.onKeyboardAppFinished();
            isThirdPartyVisible = false;
            if (listener != null)
                listener.onVisibilityChanged(false);
            if (resultCode == Activity.RESULT_OK && keyboardAction != ACTION_NONE && keyboardActionRunnable != null) {
                if (data.getBooleanExtra("PerformAction", false)) {
                    keyboardActionRunnable.run();
                }
            }
        } else if (requestCode == REQUEST_SETTINGS) {
            resetKeyboard();
        }
    }

    /**
     * Example for TYPE_TEXT: "hello" is typed as "hello " so the next word starts cleanly; after
     * typing, the keyboard hides.
     */
    private void produceKeyEventsForInput(String result) {
        if (hasPredictions() && !result.endsWith(" "))
            result += " ";
        produceKeyEvents(result);
        setVisible(false, editText);
    }

    /**
     * An installed external keyboard app takes priority, then a third-party IME, then the built-in
     * board. With the external app, only show requests do anything, and hiding is reported by
     * onActivityResult when the app returns. On the built-in path the watcher is removed before
     * being added so it is attached only once.
     */
    public void setVisible(boolean visible, EditText editText) {
        if (hasThirdPartyKeyboardApp()) {
            if (visible && !isThirdPartyVisible) {
                this.editText = editText;
                isThirdPartyVisible = true;
                if (listener != null)
                    listener.onVisibilityChanged(true);
                thirdPartyKeyboardApp.startKeyboardApp();
            }
        } else if (hasThirdPartyIME()) {
            setVisibleThirdPartyIME(visible, editText);
        } else {
            if (editText != null) {
                this.editText = editText;
                this.editText.removeTextChangedListener(edittextListener);
                this.editText.addTextChangedListener(edittextListener);
            }
            setVisible(visible);
        }
    }

    public boolean hasThirdPartyKeyboardApp() {
        return thirdPartyKeyboardApp.isKeyboardAppInstalled();
    }

    /**
     * Showing restarts input on the EditText before forcing the soft input so the IME sees the
     * current field; hiding uses this view's window token.
     */
    private void setVisibleThirdPartyIME(boolean visible, EditText editText) {
        if (visible != isVisible) {
            isVisible = visible;
            if (visible) {
                if (editText != null) {
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.restartInput(editText);
                    imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
                }
            } else {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindowToken(), 0);
            }
        }
    }

    /**
     * Showing clears old predictions, arms speech input and returns to page 0. Both directions
     * resize the content view, toggle the gesture layer, notify the listener and slide the bar.
     * Hiding moves focus to the dummy view when a content view is registered, and removes the
     * frame from layout only when the slide finishes.
     */
    private void setVisible(boolean visible) {
        if (visible != isVisible) {
            isVisible = visible;

            if (visible) {
                setPredictionsVisible(false);
            }
            if (visible)
                setSpeechRecognitionActive(true);

            if (visible && board != 0) {
                board = 0;
                updateBoard();
            }

            hideAccentCharsPanel();

            resizeContentView();
            outsideTouchLayout.setVisibility(isVisible ? VISIBLE : GONE);

            if (!visible && contentView != null)
                focusDummyView.requestFocus();

            if (listener != null)
                listener.onVisibilityChanged(visible);

            if (visible) {
                setAutoCollapse(false);

                // The slide distance equals the keyboard height: one key height for a mini
                // keyboard, three otherwise. Example: a 70 px key gives a 210 px slide.
                TranslateAnimation animation = new TranslateAnimation(0, 0, isMinimized ? keyHeight : keyHeight * 3, 0);
                animation.setDuration(ANIMATION_DURATION);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // On round screens the board carries roundPaddingLeft of padding;
                        // scrolling by that amount less 5 px brings the first key near the visible
                        // edge.
                        if (isRoundWatch())
                            horizontalScrollView.smoothScrollTo((int) (roundPaddingLeft - 5), 0);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                bar.startAnimation(animation);

                frameLayout.setVisibility(VISIBLE);
            } else {
                TranslateAnimation animation = new TranslateAnimation(0, 0, 0, isMinimized ? keyHeight : keyHeight * 3);
                animation.setDuration(ANIMATION_DURATION);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        frameLayout.setVisibility(GONE);
                        horizontalScrollView.scrollTo(0, 0);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                bar.startAnimation(animation);
            }
        }
    }

    /**
     * Also updates the speech icon, if it exists, so its look matches the flag.
     */
    private void setSpeechRecognitionActive(boolean active) {
        speechRecognitionActive = active;
        if (speechRecognitionIcon != null)
            speechRecognitionIcon.setActive(active);
    }

    /**
     * Reserves three key heights, plus bottom padding on round screens and the prediction bar when
     * shown. Example at density 2.0: 210 + 50 + 60 = 320 px, so a 400 px screen leaves 80 px for
     * content. When the keyboard is hidden, the content view returns to MATCH_PARENT.
     */
    private void resizeContentView() {
        if (contentView != null) {
            if (isVisible) {
                float keyboardHeight = 3 * keyHeight;
                if (isRoundWatch())
                    keyboardHeight += roundPaddingBottom;
                if (isPredictionsVisible)
                    keyboardHeight += predictionsHeight;
                int contentHeight = getFullWatchScreenHeight() - (int) keyboardHeight;
                AndroidHelper.setLayoutHeightPixels(contentView, contentHeight);
            } else {
                AndroidHelper.setLayoutHeightPixels(contentView, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
    }

    /**
     * Round screens pad the board on both sides and the bottom so the keys stay inside the circle.
     */
    @Override
    protected void onApplyWatchLayout() {
        super.onApplyWatchLayout();

        if (isRoundWatch())
            AndroidHelper.setPadding(boardLayout, roundPaddingLeft, 0, roundPaddingLeft, roundPaddingBottom);

        resizeContentView();
    }

    /**
     * The context must be an Activity; the result returns under REQUEST_SPEECH.
     */
    private void startVoiceInput() {
        Activity activity = (Activity) getContext();
        KeyboardSpeechChoicesActivity.show(activity, REQUEST_SPEECH, choices);
    }

    /**
     * Swaps the bar, accent row and prediction bar to their ambient backgrounds; onExitAmbient
     * restores the normal ones.
     */
    @Override
    public void onEnterAmbient(Bundle ambientDetails) {
        bar.setBackgroundResource(R.drawable.keyboard_ambient);
        accentScrollView.setBackgroundResource(R.drawable.keyboard_accent_ambient);
        predictionsScrollView.setBackgroundColor(getResources().getColor(R.color.keyboard_ambient));
    }

    @Override
    public void onExitAmbient() {
        bar.setBackgroundResource(R.drawable.keyboard);
        accentScrollView.setBackgroundResource(R.drawable.keyboard_accent);
        predictionsScrollView.setBackgroundColor(getResources().getColor(R.color.keyboard_predictions));
    }

    @Override
    public void onUpdateAmbient() {
    }

    @Override
    public void onSpeechRecognizerEnabledChange(boolean enabled) {
        if (speechRecognitionIcon != null)
            speechRecognitionIcon.onSpeechRecognizerEnabledChange(enabled);
    }

    /**
     * Only the first variant is used. When speech input is active, it is typed after the voice
     * animation and the keyboard then hides. done runs in both branches, so the caller is released
     * either way.
     */
    @Override
    public void onSpeechRecognized(List<String> variants, final Runnable done) {
        if (speechRecognitionActive) {
            final String result = variants.get(0);
            WearActivityBase.animateVoiceCommand(getContext(), result, new Runnable() {
                @Override
                public void run() {
                    produceKeyEventsForInput(result);
                    if (done != null)
                        done.run();
                }
            });
        } else {
            if (done != null)
                done.run();
        }
    }

    @Override
    public void onSpeechVolumeChanged(int volume, boolean isRecording) {
        if (speechRecognitionIcon != null)
            speechRecognitionIcon.onSpeechVolumeChanged(volume, isRecording);
    }

    /**
     * Checks for an external keyboard activity once, at construction, and mirrors its edits into
     * this keyboard's target through broadcasts.
     */
    private class ThirdPartyKeyboardApp {

        private boolean isKeyboardAppInstalled;
        private BroadcastReceiver receiver;
        private String previousText = "";

        /**
         * Installed means at least one activity resolves the REQUEST_INPUT action; an app
         * installed later is not noticed.
         */
        public ThirdPartyKeyboardApp() {
            // check whether application is installed
            Intent intent = new Intent("jalnetra.intent.action.REQUEST_INPUT");
            List<ResolveInfo> infos = getContext().getPackageManager().queryIntentActivities(intent, 0);
            isKeyboardAppInstalled = infos != null && infos.size() > 0;
        }

        public boolean isKeyboardAppInstalled() {
            return isKeyboardAppInstalled;
        }

        /**
         * Maps this keyboard's input type and action onto the framework InputType and EditorInfo
         * values the external app expects; the plain search type and unknown values fall back to
         * plain text.
         */
        public void startKeyboardApp() {
            // input type
            int inputType;
            switch (Keyboard.this.inputType) {
                case TYPE_WEB_SEARCH:
                    inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
                    break;
                case TYPE_EMAIL_SEARCH:
                    inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
                    break;
                case TYPE_TEXT:
                case TYPE_NONE:
                default:
                    inputType = InputType.TYPE_CLASS_TEXT;
                    break;
            }

            // action
            int action;
            switch (keyboardAction) {
                case ACTION_NONE:
                default:
                    action = EditorInfo.IME_ACTION_NONE;
                    break;
                case ACTION_SEND:
                    action = EditorInfo.IME_ACTION_SEND;
                    break;
                case ACTION_SEARCH:
                    action = EditorInfo.IME_ACTION_SEARCH;
                    break;
                case ACTION_GO:
                    action = EditorInfo.IME_ACTION_GO;
                    break;
                case ACTION_NEXT:
                    action = EditorInfo.IME_ACTION_NEXT;
                    break;
            }

            // start activity
            startKeyboardApp(editText == null ? "" : editText.getText().toString(), editText == null || editText.getHint() == null ? "" : editText.getHint().toString(), inputType, action, editText == null ? 0 : editText.getSelectionStart(), editText == null ? 0 : editText.getSelectionEnd());
        }

        /**
         * Any earlier receiver is unregistered first, so at most one is registered. A fresh random
         * token goes into the request, and only update broadcasts carrying the same token are
         * applied.
         */
        private void startKeyboardApp(String text, String hint, int inputType, int action, int selectionStart, int selectionEnd) {
            onKeyboardAppFinished();
            final Activity activity = (Activity) getContext();

            previousText = text;

            // register broadcast receiver
            final String token = "" + new SecureRandom().nextInt();
            IntentFilter filter = new IntentFilter("jalnetra.intent.action.UPDATE_INPUT");
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Updates arriving after the host activity is destroyed are dropped.
                    if (!activity.isDestroyed() && token.equals(intent.getStringExtra("Token"))) {
                        String text = intent.getStringExtra("Text");
                        int start = intent.getIntExtra("SelectionStart", 0);
                        int end = intent.getIntExtra("SelectionEnd", 0);
                        onType(text, start, end);
                    }
                }
            };
            activity.registerReceiver(receiver, filter);

            // request input from the keyboard app
            Intent intent = new Intent("jalnetra.intent.action.REQUEST_INPUT");
            intent.putExtra("Token", token);
            intent.putExtra("Text", text);
            intent.putExtra("SelectionStart", selectionStart);
            intent.putExtra("SelectionEnd", selectionEnd);
            intent.putExtra("HintText", hint);
            intent.putExtra("InputType", inputType);
            intent.putExtra("Action", action);
            activity.startActivityForResult(intent, REQUEST_INPUT);
        }

        /**
         * With an EditText, the whole text and selection are replaced, minus any backspace chars.
         * Without one, the new text is diffed against the last one sent. Example: "hello" changed
         * to "help" keeps the 3-char prefix "hel", sends 2 backspaces and types "p".
         */
        private void onType(String text, int start, int end) {
            if (editText != null) {
                editText.setText(text.replace("\b", ""));
                editText.setSelection(start, end);
            } else {
                // count characters at start that still match
                int startPosition = 0;
                while (startPosition < text.length() && startPosition < previousText.length() && text.charAt(startPosition) == previousText.charAt(startPosition))
                    startPosition++;

                // delete the characters that no longer match, then type the rest
                int backspaceCount = previousText.length() - startPosition;
                for (int i = 0; i < backspaceCount; i++)
                    produceKeyEvents("\b");
                produceKeyEvents(text.substring(startPosition, text.length()));

                previousText = text;
            }
        }

        /**
         * Safe to call repeatedly; after the first call the receiver is null and nothing happens.
         */
        public void onKeyboardAppFinished() {
            if (receiver != null) {
                Activity activity = (Activity) getContext();
                activity.unregisterReceiver(receiver);
                receiver = null;
            }
        }
    }

    /**
     * Fires one click on touch down, the next after initialInterval, then one every normalInterval
     * until the finger lifts or the gesture is cancelled.
     */
    private static class RepeatListener implements OnTouchListener {

        private Handler handler = new Handler();
        private int initialInterval;
        private final int normalInterval;
        private final OnClickListener clickListener;
        private View downView;

        /**
         * Reposts itself before each click, so repeating continues until the callbacks are
         * removed.
         */
        private Runnable handlerRunnable = new Runnable() {
            @Override
            public void run() {
                handler.postDelayed(this, normalInterval);
                clickListener.onClick(downView);
            }
        };

        /**
         * @param initialInterval The interval before first click event
         * @param normalInterval  The interval before second and subsequent click
         *                        events
         * @param clickListener   The OnClickListener, that will be called
         *                        periodically
         */
        public RepeatListener(int initialInterval, int normalInterval, OnClickListener clickListener) {
            this.initialInterval = initialInterval;
            this.normalInterval = normalInterval;
            this.clickListener = clickListener;
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Clearing callbacks before posting keeps a single repeat chain per press.
                    handler.removeCallbacks(handlerRunnable);
                    handler.postDelayed(handlerRunnable, initialInterval);
                    downView = view;
                    downView.setPressed(true);
                    clickListener.onClick(view);
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    handler.removeCallbacks(handlerRunnable);
                    downView.setPressed(false);
                    downView = null;
                    return true;
            }

            // Move and other actions are not consumed, so the view's own handling still sees them.
            return false;
        }
    }
}
