/*
 * Decodes a drawable resource and draws it, stretched to a 230dp square, through a circular clip
 * onto a transparent bitmap.
 */
package com.jalnetra.wearlibrary.phone.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

public class BitmapHelper {

    /**
     * Scales the image to the 230dp watch face of the companion screen and cuts it to a circle;
     * outside the circle stays transparent.
     */
    public static Bitmap createRoundBitmap(Context context, int resId) {
        // Pixel side length from the screen density, for example density 2.0 gives 460; the cast
        // drops any fraction.
        final int size = (int) (230 * context.getResources().getDisplayMetrics().density);
        Bitmap image = BitmapFactory.decodeResource(context.getResources(), resId);

        Bitmap res = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        res.eraseColor(Color.TRANSPARENT);
        Canvas canvas = new Canvas(res);
        Path path = new Path();
        path.addCircle(size / 2f, size / 2f, size / 2f, Path.Direction.CW);
        // The clip is set before drawing so only pixels inside the circle are painted.
        canvas.clipPath(path);
        // The whole source is stretched to the square without keeping its aspect ratio; the filter
        // flag smooths the scaling.
        canvas.drawBitmap(image, new Rect(0, 0, image.getWidth(), image.getHeight()),
                new RectF(0, 0, size, size), new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG));
        return res;
    }
}
