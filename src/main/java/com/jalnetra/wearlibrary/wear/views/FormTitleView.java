/*
 * Title row inflated from form_titleview; its setTitle overloads reveal and fill the title, icon
 * and subtitle views. The two-argument overload also sets white text, 10 dp of extra bottom
 * padding, and a row background colour that getRowBackgroundColor reports; the other overloads
 * leave that colour at 0. These methods only ever make views visible and never hide them again.
 * The ambient callbacks change nothing.
 */
package com.jalnetra.wearlibrary.wear.views;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnetra.wearlibrary.R;
import com.jalnetra.wearlibrary.wear.util.AndroidHelper;

public class FormTitleView extends FormView implements AmbientView {
    private View layout;
    /**
     * Zero until setTitle(String, int) stores a colour; getRowBackgroundColor returns it as is.
     */
    private int backgroundColor;

    public FormTitleView(Context context) {
        super(context);
        init();
    }

    public FormTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FormTitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    
    private void init() {
        layout = LayoutInflater.from(getContext()).inflate(R.layout.form_titleview, null);
        addView(layout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }
    
    /**
     * Unlike the three-argument overload, this one always shows the title, even when text is null,
     * and never touches the icon or subtitle.
     */
    public void setTitle(String text, int backgroundColor) {
    	findViewById(R.id.wearTextViewTitleLayout).setVisibility(VISIBLE);
        TextView textViewTitle = (TextView) findViewById(R.id.wearTextViewTitle);
        textViewTitle.setVisibility(VISIBLE);
        textViewTitle.setText(text);
        textViewTitle.setTextColor(Color.WHITE );
        AndroidHelper.setPaddingBottomDp(layout, 10f);
        this.backgroundColor = backgroundColor;
    }

    public void setTitle(String title) {
        // Delegates with no icon (0) and no subtitle (null), so only the title view is filled.
        setTitle(title, 0, null);
    }

    /**
     * A null title or subtitle leaves that part untouched, so a later call can fill in just one of
     * them. An icon of 0 leaves the icon view as it was.
     */
    public void setTitle(String title, int iconResource , String sub) {
        if (title != null) {
            findViewById(R.id.wearTextViewTitleLayout).setVisibility(VISIBLE);
            TextView textViewTitle = (TextView) findViewById(R.id.wearTextViewTitle);
            textViewTitle.setVisibility(VISIBLE);
            textViewTitle.setText(title);
            if (iconResource != 0) {
                ImageView imageViewIcon = (ImageView) findViewById(R.id.wearTextViewTitleIcon);
                imageViewIcon.setImageResource(iconResource);
                imageViewIcon.setVisibility(VISIBLE);
            }
        }
        if (sub != null) {
            TextView textViewSubTitle = (TextView) findViewById(R.id.wearTextViewSubTitle);
            textViewSubTitle.setVisibility(VISIBLE);
            textViewSubTitle.setText(sub);
        }
    }

    @Override
    public void onEnterAmbient(Bundle ambientDetails) {
    }

    @Override
    public void onExitAmbient() {
    }

    @Override
    public void onUpdateAmbient() {
    }
    
    @Override
    public int getRowBackgroundColor() {
    	return backgroundColor;
    }

}
