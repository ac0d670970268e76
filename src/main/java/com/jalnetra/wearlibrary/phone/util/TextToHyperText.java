package com.jalnetra.wearlibrary.phone.util;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plain text as HTML: special characters escaped, line breaks as br, web addresses and e-mail
 * addresses as links (a trailing full stop or comma stays outside). A null text gives null.
 */
public class TextToHyperText {

	private static final Pattern LINK = Pattern.compile("(?:https?://|www\\.)[^\\s<>\"]*[^\\s<>\".,;:!?')]|[\\w.+-]+@[\\w-]+(?:\\.[\\w-]+)+");

	private String text;

	public TextToHyperText(String text) {
		this.text = text;
	}

	public String getHyperText() {
		if (text == null) {
			return null;
		}
		StringBuilder html = new StringBuilder();
		Matcher matcher = LINK.matcher(text);
		int last = 0;
		while (matcher.find()) {
			html.append(escape(text.substring(last, matcher.start())));
			String link = matcher.group();
			String href = link.contains("://") ? link : link.startsWith("www.") ? "http://" + link : "mailto:" + link;
			html.append("<a href=\"").append(TextUtils.htmlEncode(href)).append("\">").append(TextUtils.htmlEncode(link)).append("</a>");
			last = matcher.end();
		}
		html.append(escape(text.substring(last)));
		return html.toString();
	}

	private static String escape(String plain) {
		return TextUtils.htmlEncode(plain).replace("\n", "<br>");
	}
}
