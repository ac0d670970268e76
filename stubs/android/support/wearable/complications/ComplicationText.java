// Stand-in for the Wear OS support library's ComplicationText: a plain text shown in a complication.
package android.support.wearable.complications;

import android.content.Context;

public class ComplicationText {

	private final CharSequence text;

	private ComplicationText(CharSequence text) {
		this.text = text;
	}

	public static ComplicationText plainText(CharSequence text) {
		return new ComplicationText(text);
	}

	public CharSequence getText(Context context, long dateTimeMillis) {
		return text;
	}
}
