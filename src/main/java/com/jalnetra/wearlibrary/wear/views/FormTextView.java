/*
 * Inflates form_textview into this FormView and exposes setters that reveal its label and text
 * views only when they receive content. setText and setHyperText write to the same TextView, so
 * whichever is called later wins. setHyperText sends link taps through HtmlSpanned to the caller's
 * handler. Ambient mode recolours only the text view and leaves the label as it is.
 */
package com.jalnetra.wearlibrary.wear.views;

import android.content.Context;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.jalnetra.wearlibrary.R;
import com.jalnetra.wearlibrary.wear.util.HtmlSpanned;

/**
 * Form row showing a label and plain text or hypertext with links.
 * 
 * Tapped links are passed to linkHandler.onInterceptLink, which returns true if it handled the link.
 */
public class FormTextView extends FormView implements AmbientView {
    /**
     * The inflated row; the click listener attaches here so the whole row reacts, not just the
     * text.
     */
    private View layout;
    
    public interface LinkHandler {
        public boolean onInterceptLink(String link);
    }

    public interface OnActionListener {
        public void onClick();
    }

    public FormTextView(Context context) {
        super(context);
        init();
    }

    public FormTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FormTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    
    private void init() {
        layout = LayoutInflater.from(getContext()).inflate(R.layout.form_textview, null);
        addView(layout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }
    
    /**
     * A second call replaces the earlier listener; listener must be non-null, because the click
     * calls it directly.
     */
    public void setOnActionListener(final OnActionListener listener) {
        layout.setClickable(true);
        layout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onClick();
            }
        });
    }

    public void setLabel(String text) {
        TextView textViewLabel = (TextView) findViewById(R.id.wearTextViewLabel);
        // Shown on demand; nothing in this class hides the label again.
        textViewLabel.setVisibility(VISIBLE);
        textViewLabel.setText(text);
    }

    public void setHyperText(String text, final LinkHandler linkHandler) {
        TextView textViewText = (TextView) findViewById(R.id.wearTextViewText);
        textViewText.setVisibility(VISIBLE);
        textViewText.setText(HtmlSpanned.fromHtml(text, new HtmlSpanned.LinkHandler() {

            @Override
            public boolean onInterceptLink(String link) {
                // A null linkHandler reports every link as unhandled by returning false.
                return linkHandler != null && linkHandler.onInterceptLink(link);
            }
            
        }));
        // Without a LinkMovementMethod, taps on the link spans would not reach their links.
        textViewText.setMovementMethod(new LinkMovementMethod());
    }

    public void setText(String text) {
        TextView textViewText = (TextView) findViewById(R.id.wearTextViewText);
        textViewText.setVisibility(VISIBLE);
        textViewText.setText(text);
    }

    @Override
    public void onEnterAmbient(Bundle ambientDetails) {
        ((TextView)findViewById(R.id.wearTextViewText)).setTextColor(getResources().getColor(R.color.text_ambient));
    }

    @Override
    public void onExitAmbient() {
        ((TextView)findViewById(R.id.wearTextViewText)).setTextColor(getResources().getColor(R.color.text_dark));
    }

    @Override
    public void onUpdateAmbient() {
    }

}
