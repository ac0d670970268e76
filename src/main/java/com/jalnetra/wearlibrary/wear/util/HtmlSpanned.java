/*
 * Parses HTML in legacy mode, treating null as empty, and swaps each link span for one over the
 * same range whose click asks the handler first, opening the link normally only when the handler
 * returns false.
 */
package com.jalnetra.wearlibrary.wear.util;

import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;

/**
 * HTML as styled text whose links first ask a handler; a link the handler doesn't take opens as
 * usual.
 */
public class HtmlSpanned {

    public interface LinkHandler {
        boolean onInterceptLink(String link);
    }

    public static Spanned fromHtml(String html, final LinkHandler handler) {
        SpannableStringBuilder text = new SpannableStringBuilder(Html.fromHtml(html == null ? "" : html, Html.FROM_HTML_MODE_LEGACY));
        // The spans are fetched once before the loop, so the replacements are not visited again.
        for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            text.removeSpan(span);
            // The replacement uses SPAN_EXCLUSIVE_EXCLUSIVE whatever the original's flags were.
            text.setSpan(new URLSpan(span.getURL()) {
                @Override
                public void onClick(View widget) {
                    if (!handler.onInterceptLink(getURL()))
                        super.onClick(widget);
                }
            }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }
}
