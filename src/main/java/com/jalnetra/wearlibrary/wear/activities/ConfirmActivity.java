/*
 * Builds a centered vertical layout in code: a bold title, a question and a row of two round
 * buttons, with the texts taken from string resource ids that show passes through the intent. Each
 * button sets its own result code and finishes, so the caller's onActivityResult gets RESULT_OK
 * for yes and RESULT_CANCELED for no.
 */
package com.jalnetra.wearlibrary.wear.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnetra.wearlibrary.R;
import com.jalnetra.wearlibrary.wear.util.AndroidHelper;
import com.jalnetra.wearlibrary.wear.util.ConfirmAnimation;
import com.jalnetra.wearlibrary.wear.views.WearLinearLayout;

/**
 * Asks a yes/no question: yes returns RESULT_OK, no (or back) RESULT_CANCELED.
 */
public class ConfirmActivity extends WearActivityBase {
    private static final String EXTRA_TITLE = "EXTRA_TITLE";
    private static final String EXTRA_QUESTION = "EXTRA_QUESTION";

    /**
     * title and question are string resource ids, not text; requestCode comes back in the parent's
     * onActivityResult.
     */
    public static void show(Activity parent, int requestCode, int title, int question) {
        Intent intent = new Intent(parent, ConfirmActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_QUESTION, question);
        parent.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WearLinearLayout layout = new WearLinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(getResources().getColor(R.color.prefs_background));

        TextView title = new TextView(this);
        // The extras must hold valid string resource ids, since setText(int) looks them up.
        title.setText(getIntent().getIntExtra(EXTRA_TITLE, 0));
        title.setTypeface(null, Typeface.BOLD);
        TextView question = new TextView(this);
        question.setText(getIntent().getIntExtra(EXTRA_QUESTION, 0));
        LinearLayout buttons = new LinearLayout(this);
        buttons.setGravity(Gravity.CENTER);
        // Both text views get the same centering, color and full-width, wrap-height layout.
        for (TextView text : new TextView[]{title, question}) {
            text.setGravity(Gravity.CENTER);
            text.setTextColor(getResources().getColor(R.color.text_dark));
            layout.addView(text, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        // The button row is added after the texts so it sits below them; its buttons are filled in
        // afterwards.
        layout.addView(buttons, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The order of these calls fixes left to right: no on the left, yes on the right.
        addButton(buttons, R.string.confirm_no, R.color.confirm_no, RESULT_CANCELED);
        addButton(buttons, R.string.confirm_yes, R.color.confirm_success, RESULT_OK);
        setContentView(layout);
    }

    private void addButton(LinearLayout buttons, int text, int color, final int result) {
        TextView button = ConfirmAnimation.circleText(this, getString(text), color);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // result is the code bound when this button was created.
                setResult(result);
                finish();
            }
        });
        buttons.addView(button);
        // Each button is a 60dp circle with 10dp on each side.
        AndroidHelper.setLayoutSizeDp(button, 60, 60);
        AndroidHelper.setLayoutMarginLeftDp(button, 10);
        AndroidHelper.setLayoutMarginRightDp(button, 10);
    }
}
