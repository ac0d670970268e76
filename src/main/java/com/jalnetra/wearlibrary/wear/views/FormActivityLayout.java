/*
 * Builds a form screen: a white, vertically scrolling column of FormView rows with a keyboard in
 * an inflated layout. appendView hands each row to the layout and the keyboard, then recomputes
 * the top and bottom padding of every row from its type and its neighbours. The column paints each
 * row's background colour as a full-width band behind it, except in ambient mode. Ambient and
 * lifecycle events are passed to the rows and the keyboard. Speech results go to the keyboard
 * while it is visible; otherwise they are matched against row action texts to click or scroll to a
 * row, or to finish the activity.
 */
package com.jalnetra.wearlibrary.wear.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.jalnetra.wearlibrary.R;
import com.jalnetra.wearlibrary.wear.activities.WearActivityBase;
import com.jalnetra.wearlibrary.wear.util.AndroidHelper;
import com.jalnetra.wearlibrary.wear.util.VoiceCommands;

import java.util.ArrayList;
import java.util.List;

/**
 * Form layout.
 * Shows a scrollable list of form views together with a keyboard.
 */
public class FormActivityLayout extends WearLinearLayout implements AmbientView, SpeechRecognizerView {
    /**
     * Found in the inflated layout; receives every appended row and the forwarded lifecycle,
     * ambient and speech calls.
     */
    private Keyboard keyboard;
    private LinearLayout container;
    /**
     * Read by the column's onDraw to skip the background bands; set before each invalidate so the
     * redraw sees the new mode.
     */
    private boolean isAmbient;

    public FormActivityLayout(Context context) {
        super(context);
        init();
    }

    public FormActivityLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FormActivityLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setBackgroundColor(Color.WHITE);

        // Inflated without a parent, so the match_parent size given to addView below sets its
        // layout params.
        View child = LayoutInflater.from(getContext()).inflate(R.layout.form_activity_layout, null);
        addView(child, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        keyboard = (Keyboard) findViewById(R.id.formActivityKeyboard);

        ScrollView scrollView = (ScrollView) findViewById(R.id.formActivityScrollView);
        // Anonymous column whose onDraw paints each FormView's row colour as a horizontal band
        // before the children are drawn.
        container = new LinearLayout(getContext()) {
            @Override
            protected void onDraw(Canvas canvas) {
                if (!isAmbient) {
                    for (int i = 0; i < this.getChildCount(); i++) {
                        View child = this.getChildAt(i);
                        if (child instanceof FormView) {
                            int color = ((FormView) child).getRowBackgroundColor();

                            // A colour of 0 means the row has no band; FormButton returns 0 for
                            // value actions.
                            if (color != 0) {
                                Paint paint = new Paint();
                                paint.setStyle(Paint.Style.FILL);
                                paint.setColor(color);

                                // The first band starts at 0 and the last ends at the column
                                // height, so the column's own padding is covered too. On a round
                                // watch the 35dp bottom padding takes the last row's colour.
                                canvas.drawRect(
                                        0,
                                        i == 0 ? 0 : child.getTop(),
                                        this.getWidth(),
                                        i == this.getChildCount() - 1 ? this.getHeight() : child.getBottom(),
                                        paint);
                            }
                        }
                    }
                }

                super.onDraw(canvas);
            }
        };
        container.setOrientation(LinearLayout.VERTICAL);
        // Without this, a LinearLayout with no background skips onDraw and no bands are painted.
        container.setWillNotDraw(false);
        scrollView.addView(container, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        keyboard.registerContentView(getScrollView());
        keyboard.setAutoCollapseOnType(false);
    }

    private ScrollView getScrollView() {
        return (ScrollView) findViewById(R.id.formActivityScrollView);
    }

    public void onActivityDestroy() {
        keyboard.onActivityDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        keyboard.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Empties the column and hides the keyboard; the layout can then be refilled with appendView.
     */
    public void clearViews() {
        container.removeAllViews();
        keyboard.setVisible(false, null);
    }

    public void appendView(FormView view) {
        appendView(view, false);
    }

    /**
     * The first row in an empty column is always marked initial; passing true marks a later row as
     * well, and an earlier row keeps its mark.
     */
    public void appendView(FormView view, boolean isInitialView) {
        view.setLayout(this);
        if (container.getChildCount() == 0 || isInitialView)
            view.setIsInitialView();
        container.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        // Every row is recomputed, not just the new one, because padding depends on the previous
        // and next neighbours.
        updatePaddings();

        keyboard.registerView(view);
    }

    /**
     * Casts every child to FormView, so only FormViews may be in the column. Three buttons in a
     * row get 10/5, 5/5 and 5/10 dp (top/bottom), so the group sits closer together than its
     * edges.
     */
    private void updatePaddings() {
        for (int i = 0; i < container.getChildCount(); i++) {
            FormView current = (FormView) container.getChildAt(i);
            FormView previous = i == 0 ? null : (FormView) container.getChildAt(i - 1);
            FormView next = i == container.getChildCount() - 1 ? null : (FormView) container.getChildAt(i + 1);

            float topDp, bottomDp;
            if (current instanceof FormButton) {
                if (previous instanceof FormButton && next instanceof FormButton) {
                    topDp = 5;
                    bottomDp = 5;
                } else if (next instanceof FormButton) {
                    topDp = 10;
                    bottomDp = 5;
                } else if (previous instanceof FormButton) {
                    topDp = 5;
                    bottomDp = 10;
                } else {
                    topDp = 10;
                    bottomDp = 10;
                }
            } else if (current instanceof FormTitleView) {
                // An initial title on a round watch gets 35dp so it clears the curved top edge.
                if (current.isInitialView() && isRoundWatch())
                    topDp = 35;
                else
                    topDp = 5;
                bottomDp = 0;
            } else if (current instanceof FormEditText || current instanceof FormTextView) {
                if (current.isInitialView() && isRoundWatch())
                    topDp = 25;
                else if (current.isInitialView())
                    topDp = 5;
                else if (previous instanceof FormTitleView)
                    topDp = 10;
                else
                    topDp = 0;
                // No bottom gap when a separator follows, because the separator supplies the
                // spacing.
                bottomDp = next instanceof FormSeparator ? 0 : 10;
            } else {
                // Any other row type, such as a separator: only an initial row gets top padding.
                if (current.isInitialView() && isRoundWatch())
                    topDp = 35;
                else if (current.isInitialView())
                    topDp = 5;
                else
                    topDp = 0;
                bottomDp = 0;
            }

            AndroidHelper.setPaddingTopDp(current, topDp);
            AndroidHelper.setPaddingBottomDp(current, bottomDp);
        }
    }

    /**
     * Waits 200 ms before scrolling, then brings the row's top to the top of the scroll view.
     */
    protected void showView(final FormView view) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                getScrollView().smoothScrollTo(0, view.getTop());
            }
        }, 200);
    }

    /**
     * Same 200 ms delayed scroll as showView, then simulates a tap on the row.
     */
    private void clickView(final FormView view) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                getScrollView().smoothScrollTo(0, view.getTop());
                view.click();
            }
        }, 200);
    }

    @Override
    protected void onApplyWatchLayout() {
        super.onApplyWatchLayout();

        // Round screens get wider side and bottom insets. Row paddings are recomputed because they
        // also depend on isRoundWatch.
        if (isRoundWatch()) {
            AndroidHelper.setPaddingBottomDp(container, 35);
            AndroidHelper.setPaddingLeftDp(container, 32);
            AndroidHelper.setPaddingRightDp(container, 32);
        } else {
            AndroidHelper.setPaddingBottomDp(container, 15);
            AndroidHelper.setPaddingLeftDp(container, 10);
            AndroidHelper.setPaddingRightDp(container, 10);
        }

        updatePaddings();
    }

    @Override
    public void onEnterAmbient(Bundle ambientDetails) {
        setBackgroundColor(Color.BLACK);

        ViewGroup container = this.container;
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof AmbientView)
                ((AmbientView) child).onEnterAmbient(ambientDetails);
        }

        // The background turns black and bands are skipped, so ambient mode shows only the rows'
        // own content.
        isAmbient = true;
        container.invalidate();

        keyboard.onEnterAmbient(ambientDetails);
    }

    @Override
    public void onExitAmbient() {
        setBackgroundColor(Color.WHITE);

        ViewGroup container = this.container;
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof AmbientView)
                ((AmbientView) child).onExitAmbient();
        }

        isAmbient = false;
        container.invalidate();

        keyboard.onExitAmbient();
    }

    @Override
    public void onUpdateAmbient() {
        ViewGroup container = this.container;
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof AmbientView)
                ((AmbientView) child).onUpdateAmbient();
        }

        keyboard.onUpdateAmbient();
    }

    @Override
    public void onSpeechRecognizerEnabledChange(boolean enabled) {
        keyboard.onSpeechRecognizerEnabledChange(enabled);
    }

    @Override
    public void onSpeechRecognized(final List<String> variants, final Runnable done) {
        // While the keyboard is open, all speech goes to it; otherwise the phrases are treated as
        // voice commands.
        if (keyboard.isVisible()) {
            keyboard.onSpeechRecognized(variants, done);
        } else {
            final List<Pair<String, FormView>> views = VoiceCommands.getActionCommands(getContext(), variants, getAllActionTexts());

            // Exactly one matching row is clicked. With several matches, only the first is
            // scrolled into view and none is clicked. With no match, a cancel phrase finishes the
            // activity, which requires the context to be an Activity.
            if (views.size() == 1) {
                WearActivityBase.animateVoiceCommand(getContext(), views.get(0).first, new Runnable() {
                    @Override
                    public void run() {
                        clickView(views.get(0).second);
                    }
                });
            } else if (views.size() > 1) {
                WearActivityBase.animateVoiceCommand(getContext(), views.get(0).first, new Runnable() {
                    @Override
                    public void run() {
                        showView(views.get(0).second);
                    }
                });
            } else if (VoiceCommands.getCancelActivityCommand(getContext(), variants) != null) {
                WearActivityBase.animateVoiceCommand(getContext(), VoiceCommands.getCancelActivityCommand(getContext(), variants), new Runnable() {
                    @Override
                    public void run() {
                        ((Activity) getContext()).finish();
                    }
                });
            }
        }
    }

    /**
     * Collects, in row order, every row whose action text is not null, paired with the row itself.
     */
    private List<Pair<String, FormView>> getAllActionTexts() {
        List<Pair<String, FormView>> result = new ArrayList<>();

        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof FormView) {
                String actionText = ((FormView) child).getActionText();
                if (actionText != null)
                    result.add(new Pair<>(actionText, (FormView) child));
            }
        }

        return result;
    }

    @Override
    public void onSpeechVolumeChanged(int volume, boolean isSpeechRecognizerListening) {
        // Volume updates are dropped while the keyboard is hidden.
        if (keyboard.isVisible())
            keyboard.onSpeechVolumeChanged(volume, isSpeechRecognizerListening);
    }
}
