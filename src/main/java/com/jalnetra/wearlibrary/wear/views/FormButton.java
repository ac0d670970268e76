/*
 * Implements a form button row: a text view whose background is a circular bullet with an icon,
 * plus a progress bar and a delayed-confirmation overlay. Every public setter funnels into
 * setAction0, which replaces the listener, texts, row colour, bullet drawables, progress
 * visibility and delay settings in one step. A click does nothing without a listener and calls it
 * directly without delay text. With delay text, the first click starts a countdown that calls the
 * listener when it finishes, and a second click or a tap on the timer cancels it. Phone actions
 * wrap an OnPhoneActionListener. A click shows a listener-less progress state and executes the
 * action; on success, timeout or failure the button rebuilds its original action before notifying
 * the caller.
 */
package com.jalnetra.wearlibrary.wear.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.wearable.view.DelayedConfirmationView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnetra.wearlibrary.R;
import com.jalnetra.wearlibrary.wear.features.PhoneActions;
import com.jalnetra.wearlibrary.wear.util.ConfirmAnimation;

/**
 * Form button with an icon bullet.
 * Supports value, progress, delayed confirmation and phone actions.
 */
public class FormButton extends FormView {
    private TextView buttonView;
    private ProgressBar progressBar;
    /**
     * Row band colour returned to the layout; 0 for value actions, the panel colour otherwise.
     */
    private int background;
    private DelayedConfirmationView delayedConfirmationView;
    private ImageView delayedConfirmationImageView;
    private View delayedConfirmationLayout;
    /**
     * Kept so hideDelayedConfirmationView can restore the bullet after the countdown replaced it
     * with a transparent background.
     */
    private StateListDrawable buttonBackground;
    private OnActionListener listener;
    private String text;
    private String delayText;
    /**
     * True while a countdown runs; it turns the next click into a cancel.
     */
    private boolean isDelaying;

    public FormButton(Context context) {
        super(context);
        init();
    }

    public FormButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FormButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        View child = LayoutInflater.from(getContext()).inflate(R.layout.form_button, null);
        addView(child, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        buttonView = (TextView) findViewById(R.id.wearButtonButton);
        progressBar = (ProgressBar) findViewById(R.id.wearButtonProgress);
        delayedConfirmationView = (DelayedConfirmationView) findViewById(R.id.wearButtonConfirmView);
        delayedConfirmationImageView = (ImageView) findViewById(R.id.wearButtonConfirmIcon);
        delayedConfirmationLayout = findViewById(R.id.wearButtonConfirmLayout);

        buttonView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Progress and disabled states have no listener, so taps during a pending phone
                // action cannot run it twice.
                if (listener == null)
                    return;

                if (delayText != null) {
                    if (isDelaying) {
                        isDelaying = false;
                        hideDelayedConfirmationView();
                        delayedConfirmationView.reset();
                    } else if (!listener.onInterceptDelay()) {
                        isDelaying = true;
                        showDelayedConfirmationView();
                        // A fresh timer listener is attached on each start, so it always refers to
                        // the listener current at that moment.
                        delayedConfirmationView.setListener(new DelayedConfirmationView.DelayedConfirmationListener() {
                            @Override
                            public void onTimerFinished(View view) {
                                isDelaying = false;
                                hideDelayedConfirmationView();
                                // The overlay is hidden before onClick, so an action that
                                // reconfigures the button, such as a phone action switching to
                                // progress, is not overwritten.
                                listener.onClick();
                            }

                            @Override
                            public void onTimerSelected(View view) {
                                // Tapping the running timer cancels it without calling onClick.
                                isDelaying = false;
                                hideDelayedConfirmationView();
                                delayedConfirmationView.reset();
                            }
                        });
                        delayedConfirmationView.start();
                    }
                } else
                    listener.onClick();
            }
        });
    }

    @Override
    public String getActionText() {
        return text;
    }

    @Override
    public void click() {
        // Goes through the same click handler as a tap, so a voice click on a delayed button
        // starts its countdown and does not run the action at once.
        buttonView.performClick();
    }

    /**
     * The confirm variants play the success animation and call onSuccess only after it.
     */
    public void setConfirmPhoneAction(int iconDrawable, int buttonStringResId, int processingStringResId, OnPhoneActionListener listener) {
        setPhoneAction0(iconDrawable, getContext().getString(buttonStringResId), null, getContext().getString(processingStringResId), true, listener);
    }

    public void setDelayedConfirmPhoneAction(int iconDrawable, int buttonStringResId, final int delayedConfirmationStringResId, final OnPhoneActionListener listener) {
        // The delay text also serves as the progress text shown while the action runs.
        setPhoneAction0(iconDrawable, getContext().getString(buttonStringResId), getContext().getString(delayedConfirmationStringResId), getContext().getString(delayedConfirmationStringResId), true, listener);
    }

    public void setDelayedConfirmPhoneAction(int iconDrawable, String buttonText, String delayedConfirmationText, final OnPhoneActionListener listener) {
        setPhoneAction0(iconDrawable, buttonText, delayedConfirmationText, delayedConfirmationText, true, listener);
    }

    public void setPhoneAction(int iconDrawable, int buttonStringResId, int processingStringResId, OnPhoneActionListener listener) {
        setPhoneAction0(iconDrawable, getContext().getString(buttonStringResId), null, getContext().getString(processingStringResId), false, listener);
    }

    public void setDelayedPhoneAction(int iconDrawable, int buttonStringResId, int delayedConfirmationStringResId, final OnPhoneActionListener listener) {
        setPhoneAction0(iconDrawable, getContext().getString(buttonStringResId), getContext().getString(delayedConfirmationStringResId), getContext().getString(delayedConfirmationStringResId), false, listener);
    }

    public void setDelayedPhoneAction(int iconDrawable, String buttonText, String delayedConfirmationText, final OnPhoneActionListener listener) {
        setPhoneAction0(iconDrawable, buttonText, delayedConfirmationText, delayedConfirmationText, false, listener);
    }

    /**
     * Adapts an OnPhoneActionListener to OnActionListener. All arguments are captured, so each
     * callback can rebuild exactly the same button.
     */
    private void setPhoneAction0(final int icon, final String text, final String delayText, final String processingText, final boolean confirm, final OnPhoneActionListener listener) {
        setAction(icon, text, delayText, new OnActionListener() {
            @Override
            public boolean onInterceptDelay() {
                return listener.onInterceptDelay();
            }

            @Override
            public void onClick() {
                // Switches to the progress state first, which drops the listener and shows the
                // spinner until a callback arrives.
                setProgressAction(icon, processingText);
                listener.onExecute(new PhoneActions.PhoneActionCallback() {
                    @Override
                    public void onSuccess() {
                        // Callbacks arriving after the activity was destroyed are ignored, and the
                        // button stays in progress.
                        if (getContext() instanceof Activity && ((Activity) getContext()).isDestroyed())
                            return;

                        setEnabled();
                        if (confirm)
                            ConfirmAnimation.showSuccess(getContext(), new Runnable() {
                                @Override
                                public void run() {
                                    listener.onSuccess();
                                }
                            });
                        else
                            listener.onSuccess();
                    }

                    // Restores the idle button by running setPhoneAction0 again with the captured
                    // arguments, which installs a new wrapper listener.
                    private void setEnabled() {
                        setPhoneAction0(icon, text, delayText, processingText, confirm, listener);
                    }

                    @Override
                    public void onTimeout() {
                        if (getContext() instanceof Activity && ((Activity) getContext()).isDestroyed())
                            return;

                        setEnabled();
                        Toast.makeText(getContext(), R.string.action_timeout, Toast.LENGTH_SHORT).show();
                        listener.onTimeout();
                    }

                    @Override
                    public void onFail(String message) {
                        if (getContext() instanceof Activity && ((Activity) getContext()).isDestroyed())
                            return;

                        setEnabled();
                        // Without a message, the toast uses the "failed" string formatted with the
                        // button text.
                        Toast.makeText(getContext(), message != null ? message : getResources().getString(R.string.failed, text), Toast.LENGTH_SHORT).show();
                        listener.onFail(message);
                    }
                });
            }
        });
    }

    /**
     * No listener, so the button cannot be clicked; shows the disabled bullet on the panel colour
     * with the spinner visible.
     */
    public void setProgressAction(int icon, String text) {
        setAction0(icon, text, 0, null, 0, false, true, null);
    }

    /**
     * Value style: 16 instead of 20 text size, no row band, and a bullet drawn as an outline
     * unless pressed.
     */
    public void setValueAction(int icon, String text, OnActionListener listener) {
        setAction0(icon, text, 0, null, 0, true, false, listener);
    }

    public void setDisabledValueAction(int icon, String text) {
        setAction0(icon, text, 0, null, 0, true, false, null);
    }

    public void setDisabledAction(int icon, int text) {
        setAction(icon, getResources().getString(text), null, null);
    }

    public void setDisabledAction(int icon, String text) {
        setAction(icon, text, null, null);
    }

    public void setOkAction(int text, final OnActionListener listener) {
        setOkAction(getResources().getString(text), null, listener);
    }

    public void setOkAction(String text, final OnActionListener listener) {
        setOkAction(text, null, listener);
    }

    public void setOkAction(String text, String delayText, OnActionListener listener) {
        setAction(R.drawable.action_check, text, delayText, listener);
    }

    public void setOkAction(int text, int delayText, OnActionListener listener) {
        setAction(R.drawable.action_check, text, delayText, listener);
    }

    public void setAction(int icon, int text, OnActionListener listener) {
        setAction(icon, getResources().getString(text), null, listener);
    }

    public void setAction(int icon, int text, int delayText, OnActionListener listener) {
        setAction(icon, getResources().getString(text), getResources().getString(delayText), listener);
    }

    public void setAction(int icon, String text, OnActionListener listener) {
        setAction(icon, text, null, listener);
    }

    /**
     * Defaults for a delayed action: cancel icon and a 2000 ms countdown; with null delay text
     * there is no countdown.
     */
    public void setAction(int icon, String text, String delayText, OnActionListener listener) {
        setAction(icon, text, R.drawable.action_cancel, delayText, 2000, listener);
    }

    public void setAction(int icon, String text, int delayIcon, String delayText, long delayMillis, OnActionListener listener) {
        setAction0(icon, text, delayIcon, delayText, delayMillis, false, false, listener);
    }

    /**
     * Overwrites all state on each call, hides any visible countdown overlay, and clears the
     * progress bar unless isProgress is set.
     */
    private void setAction0(int icon, String text, int delayIcon, String delayText, long delayMillis, boolean isActionValue, boolean isProgress, OnActionListener listener) {
        this.listener = listener;
        this.delayText = delayText;
        this.text = text;

        buttonView.setText(text);
        buttonView.setTextSize(isActionValue ? 16 : 20);

        if (isActionValue) {
            this.background = 0;

            // Colour 0 is fully transparent, so a value action without a listener shows only the
            // icon with no visible circle.
            if (listener == null) {
                buttonBackground = new StateListDrawable();
                buttonBackground.addState(new int[]{}, new BulletWithIconDrawable(getContext(), 0, icon, false));
            } else {
                buttonBackground = new StateListDrawable();
                // A pressed value button fills its circle; unpressed, it shows the outline.
                buttonBackground.addState(new int[]{android.R.attr.state_pressed}, new BulletWithIconDrawable(getContext(), getResources().getColor(R.color.action_value), icon, true));
                buttonBackground.addState(new int[]{}, new BulletWithIconDrawable(getContext(), getResources().getColor(R.color.action_value), icon, false));
            }
        } else {
            this.background = getResources().getColor(R.color.text_panel);

            if (listener == null) {
                buttonBackground = new StateListDrawable();
                buttonBackground.addState(new int[]{}, new BulletWithIconDrawable(getContext(), getResources().getColor(R.color.action_disabled), icon));
            } else {
                buttonBackground = new StateListDrawable();
                buttonBackground.addState(new int[]{android.R.attr.state_pressed}, new BulletWithIconDrawable(getContext(), getResources().getColor(R.color.action_pressed), icon));
                buttonBackground.addState(new int[]{}, new BulletWithIconDrawable(getContext(), getResources().getColor(R.color.action), icon));
            }
        }

        buttonView.setBackground(buttonBackground);
        progressBar.setVisibility(isProgress ? View.VISIBLE : View.GONE);

        delayedConfirmationImageView.setImageResource(delayIcon);
        delayedConfirmationView.setTotalTimeMs(delayMillis);
        delayedConfirmationLayout.setVisibility(View.GONE);
    }

    /**
     * A transparent background uncovers the confirmation overlay, and the label switches to the
     * delay text.
     */
    private void showDelayedConfirmationView() {
        buttonView.setText(delayText);
        buttonView.setBackgroundColor(Color.TRANSPARENT);
        delayedConfirmationLayout.setVisibility(View.VISIBLE);
    }

    private void hideDelayedConfirmationView() {
        buttonView.setText(text);
        buttonView.setBackground(buttonBackground);
        delayedConfirmationLayout.setVisibility(View.GONE);
    }

    @Override
    public int getRowBackgroundColor() {
        return background;
    }

    /**
     * Bullet-with-icon drawable.
     * Circle with icon in center.
     */
    private static class BulletWithIconDrawable extends Drawable {
        private Context context;
        private Paint bulletPaint;
        private Paint iconPaint;
        private Bitmap iconBitmap;

        public BulletWithIconDrawable(Context context, int color, int icon) {
            this(context, color, icon, true);
        }

        public BulletWithIconDrawable(Context context, int color, int icon, boolean isFilled) {
            this.context = context;

            bulletPaint = new Paint();
            bulletPaint.setStyle(isFilled ? Paint.Style.FILL : Paint.Style.STROKE);
            // An outline is one dp wide.
            if (!isFilled)
                bulletPaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
            bulletPaint.setColor(color);
            bulletPaint.setAntiAlias(true);

            // Each drawable instance decodes its own bitmap, so every setAction0 call decodes the
            // icon again.
            iconBitmap = BitmapFactory.decodeResource(context.getResources(), icon);
            iconPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
            iconPaint.setAntiAlias(true);
        }

        @Override
        public void draw(Canvas canvas) {
            float density = context.getResources().getDisplayMetrics().density;
            float bulletRadius = 23 * density;
            float iconSize = 20 * density;
            float cx = this.getBounds().height();
            float cy = this.getBounds().height();
            canvas.drawCircle(cx / 2, cy / 2, bulletRadius, bulletPaint);
            canvas.drawBitmap(iconBitmap,
                    new Rect(0, 0, iconBitmap.getWidth(), iconBitmap.getHeight()),
                    new RectF((cx - iconSize) / 2, (cy - iconSize) / 2, (cx + iconSize) / 2, (cy + iconSize) / 2),
                    iconPaint);
        }

        /**
         * Alpha and colour filters have no effect on this drawable.
         */
        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }

    /**
     * Callbacks for a button action. onInterceptDelay is asked only when delay text is set;
     * returning true cancels the whole click.
     */
    public interface OnActionListener {
        void onClick();

        boolean onInterceptDelay();
    }

    /**
     * The inherited callbacks are called after the button restores itself. onExecute receives a
     * callback that it must call once with the outcome; until then the button stays in progress.
     */
    public interface OnPhoneActionListener extends PhoneActions.PhoneActionCallback {
        void onExecute(PhoneActions.PhoneActionCallback callback);

        boolean onInterceptDelay();
    }
}
