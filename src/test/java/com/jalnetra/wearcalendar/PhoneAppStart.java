/*
 * Boots the phone app in Robolectric on a 360 by 640 dp screen and lets its main looper run for
 * about a second. It then walks the window's view tree to print each shown, non-empty text. Only
 * when native graphics is on does it also draw that tree into a PNG. printTexts and writePicture
 * are static so the watch start run reuses them on its own window.
 */
package com.jalnetra.wearcalendar;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the phone app (PhoneApplication, then PhoneActivity), prints the texts of its first screen
 * and, in native graphics mode, writes target/phone-start.png:
 * mvn -q test -Dtest=PhoneAppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PhoneApplication.class, qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneAppStart {

	@Test
	public void start() throws Exception {
		PhoneActivity activity = Robolectric.buildActivity(PhoneActivity.class).setup().get();
		// Twenty rounds of a 50 ms sleep and a main-looper idle give about one second of wall
		// time, so work finishing on other threads can post back and be run before the texts are
		// read.
		for (int i = 0; i < 20; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		View root = activity.getWindow().getDecorView();
		printTexts(root);
		writePicture(root, "target/phone-start.png");
	}

	/** Writes the screen as a PNG; the picture needs Robolectric's native graphics (-Drobolectric.graphicsMode=NATIVE). */
	static void writePicture(View root, String path) throws Exception {
		// Under any other graphics mode the method returns at once and writes no file, so running
		// without the native flag still prints the texts.
		if (ConfigurationRegistry.get(GraphicsMode.Mode.class) != GraphicsMode.Mode.NATIVE) {
			return;
		}
		Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screen));
		new File("target").mkdirs();
		try (FileOutputStream out = new FileOutputStream(path)) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("wrote " + path);
	}

	static void printTexts(View view) {
		// isShown needs the view and every ancestor to be visible, so texts inside hidden
		// containers are skipped, and empty labels are dropped.
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
