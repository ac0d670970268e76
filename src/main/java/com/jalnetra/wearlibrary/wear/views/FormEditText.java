/*
 * Form row wrapping an inflated EditText whose input goes through a separate Keyboard object
 * supplied by setKeyboard. setKeyboard picks one of three wiring modes from the Keyboard's
 * hasThirdPartyKeyboardApp and hasThirdPartyIME answers; after that, a click, show, click() or a
 * focus change opens it. The input type and action stored here are read only when the keyboard is
 * opened, so setInputType and setAction work before or after setKeyboard. setKeyboard must run
 * before show, which reads the keyboard field.
 */
package com.jalnetra.wearlibrary.wear.views;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.jalnetra.wearlibrary.R;

import java.util.List;

public class FormEditText extends FormView implements AmbientView {
    /**
     * Set by show; once true, a later setKeyboard skips the touch-to-focus deferral and leaves the
     * field focusable.
     */
    private boolean showKeyboard;
    private EditText editText;
    /**
     * Null until setKeyboard, and show dereferences it, so setKeyboard has to be called first.
     */
    private Keyboard keyboard;
    private List<String> choices;
    private int inputType = Keyboard.TYPE_TEXT;
    private int keyboardAction = Keyboard.ACTION_NONE;
    private Runnable keyboardActionRunnable;

    public FormEditText(Context context) {
        super(context);
        init();
    }

    public FormEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FormEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setChoices(List<String> choices) {
        this.choices = choices;
    }

    public void setInputType(int inputType) {
        this.inputType = inputType;
    }

    public void setAction(int keyboardAction, Runnable runnable) {
        this.keyboardAction = keyboardAction;
        this.keyboardActionRunnable = runnable;
    }

    /**
     * When hasThirdPartyKeyboardApp is true, the EditText never takes focus and a click opens the
     * keyboard directly. Otherwise, unless hasThirdPartyIME is true, gaining focus is what opens
     * it. When hasThirdPartyIME is true, no listener is installed and the EditText keeps its
     * default behaviour.
     */
    protected void setKeyboard(final Keyboard keyboard) {
        this.keyboard = keyboard;
        if (keyboard.hasThirdPartyKeyboardApp()) {
            editText.setFocusable(false);
            editText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Since hasThirdPartyKeyboardApp is true here, show only runs FormView's show
                    // and leaves the field unfocusable.
                    show();
                    keyboard.setInputType(inputType);
                    keyboard.setAction(keyboardAction, keyboardActionRunnable);
                    keyboard.setVisible(true, editText);
                }
            });
        } else if (!keyboard.hasThirdPartyIME()) {
            if (!showKeyboard) {
                // Not focusable until the first touch
                editText.setFocusable(false);
                // The listener removes itself after one touch and returns false, so that same
                // touch still reaches the EditText and can focus it.
                editText.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        editText.setFocusable(true);
                        editText.setFocusableInTouchMode(true);
                        editText.setOnTouchListener(null);
                        return false;
                    }
                });
            }

            // Gaining focus by touch, show or click() pushes the current settings into the shared
            // keyboard before making it visible for this field; losing focus does nothing.
            editText.setOnFocusChangeListener(new OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        keyboard.setInputType(inputType);
                        keyboard.setAction(keyboardAction, keyboardActionRunnable);
                        keyboard.setChoices(choices);
                        keyboard.setVisible(true, editText);
                    }
                }
            });
        }
    }

    @Override
    public void show() {
        super.show();
        if (!keyboard.hasThirdPartyKeyboardApp()) {
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.setOnTouchListener(null);
            // Recorded so that a setKeyboard call made after show does not make the field
            // unfocusable again.
            showKeyboard = true;
            // Taking focus fires the focus listener installed by setKeyboard, which opens the
            // keyboard.
            editText.requestFocus();
        }
    }

    private void init() {
        View form = LayoutInflater.from(getContext()).inflate(R.layout.form_edittext, null);
        addView(form, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        editText = (EditText) findViewById(R.id.wearEditText);
    }

    @Override
    public void click() {
        // Unlike show, this leaves any pending one-shot touch listener in place; requestFocus
        // still fires the focus listener when one is set.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
    }

    @Override
    public String getActionText() {
        // An empty field yields its hint, so a hint of "Name" gives "Name"; any typed text yields
        // null.
        if (editText.getText().length() == 0) {
            return editText.getHint().toString();
        } else {
            return null;
        }
    }

    public void selectAll() {
        editText.selectAll();
    }

    public void setText(String text) {
        editText.setText(text);
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void setHint(String hintText) {
        editText.setHint(hintText);
    }

    public void setHint(int hintText) {
        editText.setHint(hintText);
    }

    @Override
    public void onEnterAmbient(Bundle ambientDetails) {
        // onExitAmbient restores text_dark rather than any colour applied before entering ambient
        // mode.
        editText.setTextColor(getResources().getColor(R.color.text_ambient));
    }

    @Override
    public void onExitAmbient() {
        editText.setTextColor(getResources().getColor(R.color.text_dark));
    }

    @Override
    public void onUpdateAmbient() {
    }

}
