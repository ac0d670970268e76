// Stand-in for the Wear OS support library's ComplicationData: what a provider hands the host, of
// the type the host asked for, with its texts and tap action.
package android.support.wearable.complications;

import android.app.PendingIntent;

public class ComplicationData {

	public static final int TYPE_SHORT_TEXT = 3;
	public static final int TYPE_LONG_TEXT = 4;

	private int type;
	private ComplicationText shortText;
	private ComplicationText shortTitle;
	private ComplicationText longText;
	private ComplicationText longTitle;
	private PendingIntent tapAction;

	public int getType() {
		return type;
	}

	public ComplicationText getShortText() {
		return shortText;
	}

	public ComplicationText getShortTitle() {
		return shortTitle;
	}

	public ComplicationText getLongText() {
		return longText;
	}

	public ComplicationText getLongTitle() {
		return longTitle;
	}

	public PendingIntent getTapAction() {
		return tapAction;
	}

	public static class Builder {

		private final ComplicationData data = new ComplicationData();

		public Builder(int type) {
			data.type = type;
		}

		public Builder setShortText(ComplicationText text) {
			data.shortText = text;
			return this;
		}

		public Builder setShortTitle(ComplicationText title) {
			data.shortTitle = title;
			return this;
		}

		public Builder setLongText(ComplicationText text) {
			data.longText = text;
			return this;
		}

		public Builder setLongTitle(ComplicationText title) {
			data.longTitle = title;
			return this;
		}

		public Builder setTapAction(PendingIntent tapAction) {
			data.tapAction = tapAction;
			return this;
		}

		/**
		 * Nothing is checked against the type, unlike the support library, whose build throws
		 * IllegalStateException when a field that type needs, such as short text, is missing.
		 */
		public ComplicationData build() {
			return data;
		}
	}
}
