/*
 * A row for a WearableListView whose leading slot holds a bullet, an image, a speech-recognition
 * icon or a reusable custom view, alongside a text label. onFinishInflate binds the child views by
 * id and puts them in the off-center look. The center-proximity callbacks then switch scale, alpha
 * and grayscale between emphasized and dimmed. updateLayout recomputes icon margins and size from
 * the screen shape and the two large-icon flags, and most content setters call it after changing
 * mode. Speech callbacks are passed to the speech icon view, and recognized text is typed into the
 * label one character at a time.
 */
package com.jalnetra.wearlibrary.wear.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.wearable.view.WearableListView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnetra.wearlibrary.R;
import com.jalnetra.wearlibrary.wear.util.AndroidHelper;

import java.lang.reflect.Constructor;
import java.util.List;

public class WearListItemLayout extends WearLinearLayout implements WearableListView.OnCenterProximityListener, SpeechRecognizerView {

	
	private ImageView bulletImageView;
	private ImageView imageView;
	private TextView textView;
	private LinearLayout customContainer; 
	private LinearLayout customView; 
	private View bulletView;
	private View bulletCircleView;
	
	private SpeechRecognitionIconView speechRecognitionIconView;
	
	/**
	 * When set, off-center rows keep their text fully opaque.
	 */
	private boolean isAmbient;
	private boolean isLargeIcon;
	/**
	 * Together with bulletColor, this is remembered so setBulletGrayScale can restore the real
	 * bullet color when the row is centered.
	 */
	private boolean bulletFilled;
	/**
	 * Set once by applyLargeIconLayout and never cleared. It selects between the two margin tables
	 * in updateLayout.
	 */
	private boolean canHaveLargeIcon;
	private int bulletColor;
	
	/**
	 * Holds the label's typeface, captured on the first italic request, so non-italic text can go
	 * back to it.
	 */
	private Typeface tf;

	public WearListItemLayout(Context context) {
		this(context, null);
	}

	public WearListItemLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WearListItemLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onFinishInflate() {
	    super.onFinishInflate();
	    // Children are bound here because they exist only after inflation, and every later method
	    // relies on these fields.
	    imageView = (ImageView)findViewById(R.id.wlistItemImage);
	    textView = (TextView)findViewById(R.id.wlistItemText);
	    customView = (LinearLayout)findViewById(R.id.wlistCustomView);
	    customContainer = (LinearLayout)findViewById(R.id.wlistCustomContainer);
	    bulletView = findViewById(R.id.wlistItemBullet);
	    bulletCircleView = findViewById(R.id.wlistItemBulletCircle);
	    bulletImageView = (ImageView)findViewById(R.id.wlistItemBulletImage);
	    speechRecognitionIconView = (SpeechRecognitionIconView)findViewById(R.id.wlistSpeechRecognitionItem);
	    
	    // These starting values match onNonCenterPosition, so the first centering animates from
	    // the dimmed look.
	    imageView.setScaleX(0.8f);
	    imageView.setScaleY(0.8f);
	    imageView.setAlpha(0.4f);
	    textView.setAlpha(0.4f);
	    customContainer.setAlpha(0.3f);
	    // Other methods cast this background to SpeechBulletDrawable, so it must stay that type.
	    bulletCircleView.setBackground(new SpeechBulletDrawable(getContext()));
	    bulletCircleView.setScaleX(0.8f);
	    bulletCircleView.setScaleY(0.8f);
	    
	    setImageGrayScale(true);
	    setBulletGrayScale(true);
	    speechRecognitionIconView.setActive(false);
	    
	    updateLayout();
	}
	
	@Override
	public void onCenterPosition(boolean animate) {
		speechRecognitionIconView.setActive(true);
		
		setBulletGrayScale(false);
	    bulletCircleView.animate()
	    	.setDuration(200)
	    	.scaleX(1f)
	    	.scaleY(1f);
	    
		setImageGrayScale(false);
	    imageView.animate()
	    	.setDuration(200)
	    	.scaleX(1f)
	    	.scaleY(1f)
	    	.alpha(1f);
	    
	    if (animate) {
		    textView.animate()
		    	.setDuration(200)
		    	.alpha(1f);
	    } else {
	    	textView.setAlpha(1f);
	    }

	    if (animate) {
		    customContainer.setAlpha(1f);
	    } else {
	    	customContainer.setAlpha(1f);
	    }
	}

	@Override
	public void onNonCenterPosition(boolean animate) {
		speechRecognitionIconView.setActive(false);
		
		setBulletGrayScale(true);
	    bulletCircleView.animate()
	    	.setDuration(200)
	    	.scaleX(0.8f)
	    	.scaleY(0.8f);

		setImageGrayScale(true);
	    imageView.animate()
	    	.setDuration(200)
	    	.scaleX(0.8f)
	    	.scaleY(0.8f)
	    	.alpha(0.4f);
	    
	    // In ambient mode, the text stays at full alpha even off center.
	    if (isAmbient) {
	    	textView.setAlpha(1);
	    } else {
			if (animate) {
			    textView.animate()
			    	.setDuration(200)
			    	.alpha(0.4f);
		    } else {
		    	textView.setAlpha(0.4f);
		    }
	    }

	    if (animate) {
		    customContainer.setAlpha(0.3f);
	    } else {
	    	customContainer.setAlpha(0.3f);
	    }
	}
	
	/**
	 * Gray draws the circle in action_grayed; otherwise it uses the stored bulletColor. The icon
	 * is tinted gray only for an outline bullet, so an icon on a filled bullet is never tinted.
	 */
	private void setBulletGrayScale(boolean gray) {
		int color = gray
				? getResources().getColor(R.color.action_grayed)
				: bulletColor; 
		SpeechBulletDrawable bg = (SpeechBulletDrawable)bulletCircleView.getBackground();
		bg.setBullet(color, bulletFilled);
		
		if (!bulletFilled && gray) {
			int tintColor = getResources().getColor(R.color.action_grayed);
			bulletImageView.setColorFilter(tintColor, PorterDuff.Mode.MULTIPLY);
		} else {
			bulletImageView.setColorFilter(null);
		}
	}
	
	@SuppressWarnings("deprecation")
	private void setImageGrayScale(boolean gray) {
		if (gray) {
		    final ColorMatrix matrix = new ColorMatrix();
		    // A saturation of 0 drops all color, leaving a grayscale image.
		    matrix.setSaturation(0);
		    imageView.setColorFilter(new ColorMatrixColorFilter(matrix));
	    } else {
	    	imageView.setColorFilter(null);
	    }
	}

	/**
	 * Hides the standard content and reuses a child whose class equals customLayoutClass exactly,
	 * hiding every other child. Otherwise it builds one through a public single-Context
	 * constructor, and any reflection failure is rethrown as a RuntimeException.
	 */
	public View setCustomLayout(Class<? extends View> customLayoutClass) {
		textView.setVisibility(GONE);
		customView.setVisibility(VISIBLE);
		
		imageView.setVisibility(GONE);
		bulletView.setVisibility(GONE);
		
		speechRecognitionIconView.setVisibility(GONE);
		
		View customItemView = null;
		for (int i = 0; i < customContainer.getChildCount(); i++) {
			View child = customContainer.getChildAt(i);
			if (child.getClass() == customLayoutClass) {
				child.setVisibility(VISIBLE);
				customItemView = child;
			} else {
				child.setVisibility(GONE);
			}
		}
		if (customItemView == null) {
			try {
				Constructor<? extends View> constructor = customLayoutClass.getConstructor(Context.class);
				customItemView = constructor.newInstance(getContext());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			// The height is a third of getFullWatchScreenHeight() minus 3: for example, 320 gives
			// 103.
			int height = getFullWatchScreenHeight() / 3 - 3;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
			customContainer.addView(customItemView, params);
			customItemView.setVisibility(VISIBLE);
		}
		updateLayout();
		return customItemView;
	}
	
	public void setText(CharSequence text) {
		setText(text, false);
	}
	/**
	 * Switches the row to text mode by hiding the custom view.
	 */
	public void setText(CharSequence text, boolean italic) {
		textView.setVisibility(VISIBLE);
		customView.setVisibility(GONE);
		textView.setText(text);
		if (italic) {
			if (tf == null) {
				tf = textView.getTypeface();
			}
			textView.setTypeface(tf, Typeface.ITALIC);
		} else {
			if (tf != null) {
				textView.setTypeface(tf);
			}
		}
	}
	
	public void setBulletIcon(int bulletIcon, int bulletColor, boolean bulletFilled) {
		isLargeIcon = false;
		customView.setVisibility(GONE);
		imageView.setVisibility(GONE);
		bulletView.setVisibility(VISIBLE);
		speechRecognitionIconView.setVisibility(GONE);
	    // An icon id of 0 or below shows the empty drawable.
	    if (bulletIcon <= 0) {
	    	bulletImageView.setImageResource(R.drawable.empty);
	    } else {
	    	bulletImageView.setImageResource(bulletIcon);
	    }
	    // A color of 0 always maps to the default action color.
	    if (bulletColor == 0) {
	    	bulletColor = getResources().getColor(R.color.action);
	    }
	    this.bulletColor = bulletColor;
	    this.bulletFilled = bulletFilled;
	    SpeechBulletDrawable bg = (SpeechBulletDrawable)bulletCircleView.getBackground();
	    bg.setBullet(bulletColor, bulletFilled);
		updateLayout();
	}
	
	public void setImageIcon(int icon) {
		isLargeIcon = false;
		customView.setVisibility(GONE);
		bulletView.setVisibility(GONE);
		speechRecognitionIconView.setVisibility(GONE);
		// With no icon, the view is INVISIBLE rather than GONE, so it still takes up space.
		imageView.setVisibility(icon == 0 ? INVISIBLE : View.VISIBLE);
		if (icon != 0) {
	    	imageView.setImageResource(icon);
	    }
		updateLayout();
	}
	
	public void setImageIcon(Bitmap icon, boolean isLargeIcon) {
		this.isLargeIcon = isLargeIcon;
		customView.setVisibility(GONE);
		bulletView.setVisibility(GONE);
		speechRecognitionIconView.setVisibility(GONE);
		imageView.setVisibility(icon == null ? INVISIBLE : View.VISIBLE);
		if (icon != null) {
	    	imageView.setImageBitmap(icon);
	    }
		updateLayout();
	}
	
	/**
	 * This does not call updateLayout, so the icon keeps the margins from the last update.
	 */
	public void setSpeechRecognitionIcon() {
		isLargeIcon = false;
		customView.setVisibility(GONE);
		bulletView.setVisibility(GONE);
		speechRecognitionIconView.setVisibility(VISIBLE);
		imageView.setVisibility(GONE);
	}

	@Override
	protected void onApplyWatchLayout() {
		super.onApplyWatchLayout();
		updateLayout();
	}
	
	public void applyLargeIconLayout() {
		canHaveLargeIcon = true;
		updateLayout();
	}
	
	/**
	 * Only imageView is resized; the bullet and speech icon get the margins alone. For example, on
	 * a round screen with canHaveLargeIcon set and isLargeIcon false, this gives 47 dp left, 8 dp
	 * right and a 50 dp size.
	 */
	private void updateLayout() {
		float marginLeft;
		float marginRight;
		float size;
		if (isRoundWatch()) {
			if (!canHaveLargeIcon) {
				marginLeft = 37;
				marginRight = 8;
				size = 50;
			} else if (isLargeIcon) {
    			marginLeft = 10;
    			marginRight = 5;
    			size = 90;
			} else {
				marginLeft = 47;
				marginRight = 8;
				size = 50;
			}
		} else {
			if (!canHaveLargeIcon) {
				marginLeft = 7;
				marginRight = 8;
				size = 50;
			} else if (isLargeIcon) {
    			marginLeft = 2;
    			marginRight = 3;
    			size = 70;
			} else {
				marginLeft = 17;
				marginRight = 8;
				size = 50;
			}
		}
		AndroidHelper.setLayoutMarginLeftDp(imageView, marginLeft);
		AndroidHelper.setLayoutMarginRightDp(imageView, marginRight);
		AndroidHelper.setLayoutSizeDp(imageView, size, size);

		AndroidHelper.setLayoutMarginLeftDp(bulletView, marginLeft);
		AndroidHelper.setLayoutMarginRightDp(bulletView, marginRight);

		AndroidHelper.setLayoutMarginLeftDp(speechRecognitionIconView, marginLeft);
		AndroidHelper.setLayoutMarginRightDp(speechRecognitionIconView, marginRight);
		
		AndroidHelper.setLayoutMarginLeftDp(customView, isRoundWatch() ? 20 : 5);
		AndroidHelper.setLayoutMarginRightDp(customView, isRoundWatch() ? 20 : 5);
	}

	/**
	 * Only the text color changes here. The alpha effect of isAmbient applies on the next
	 * onNonCenterPosition.
	 */
	public void setAmbient(boolean isAmbient) {
		this.isAmbient = isAmbient;
		textView.setTextColor(isAmbient 
				? getResources().getColor(R.color.text_ambient)
				: getResources().getColor(R.color.text_dark));
	}
	
	@Override
	public void onSpeechRecognizerEnabledChange(boolean enabled) {
		speechRecognitionIconView.onSpeechRecognizerEnabledChange(enabled);
	}

	@Override
	public void onSpeechRecognized(final List<String> variants, final Runnable done) {
		// Only the first variant is shown, so the list must hold at least one entry.
		animateSpeechText(variants.get(0), 1, done);
	}
	
	// Reveals the text one character at a time, then runs done
	private void animateSpeechText(final String text, final int count, final Runnable done) {
		// Each pass shows one more character and reposts itself 50 ms later. For "hi", "h" shows
		// at 0 ms and "hi" at 50 ms, then done runs at 600 ms. Empty text runs done after 500 ms.
		if (count > text.length()) {
			if (done != null) {
				postDelayed(done, 500);
			}
		} else {
			setText(text.substring(0, count), false);
			postDelayed(new Runnable() {
				@Override
				public void run() {
					animateSpeechText(text, count + 1, done);
				}
			}, 50);
		}
	}
	
	@Override
	public void onSpeechVolumeChanged(int volume, boolean isAnalyzing) {
		speechRecognitionIconView.onSpeechVolumeChanged(volume, isAnalyzing);
	}
	
	/**
	 * Draws the bullet as a circle, filled or outlined depending on setBullet. setAlpha and
	 * setColorFilter are ignored, so only setBullet changes how it looks.
	 */
	private static class SpeechBulletDrawable extends Drawable {
		private Context context;
	    private Paint paint;
	    
	    public SpeechBulletDrawable(Context context){
	    	this.context = context;
	        paint = new Paint();
	        paint.setStyle(Paint.Style.FILL);
	        paint.setStrokeWidth(1);
	        paint.setAntiAlias(true);
	        paint.setColor(context.getResources().getColor(R.color.action));
	    }
	    
	    public void setBullet(int bulletColor, boolean bulletFilled) {
	        paint.setColor(bulletColor);
	        paint.setStyle(bulletFilled ? Paint.Style.FILL : Paint.Style.STROKE);
	        invalidateSelf();
	    }

		@Override public void setAlpha(int alpha) {}
		@Override public void setColorFilter(ColorFilter cf) {}

		@Override
		public int getOpacity() {
			return PixelFormat.TRANSLUCENT;
		}
		
		@Override
		public void draw(Canvas canvas) {
		    // Integer division applies here. A height of 40 px gives a radius of 19 centered at y
		    // 20, and the 1 px inset keeps the 1 px stroke inside the bounds.
		    float radius = (getBounds().height() / 2) - 1;
			canvas.drawCircle(getBounds().width() / 2, getBounds().height() / 2, radius, paint);
		}
	}

}
