/*
 * Shared drawing objects, plus a helper that turns a string into a bitmap sized tightly around its
 * ink.
 */
package net.brironix.app.g2d;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import java.util.Random;

public class Util {
	/** Anti-aliased, filtered paint for scaled bitmaps. */
	public static final Paint smoothPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

	/**
	 * Seeded from the clock, so each run draws a different sequence.
	 */
	public static final Random random = new Random(System.currentTimeMillis());

	/**
	 * Renders the text into a bitmap just big enough for it, with padding pixels on every side.
	 */
	public static Bitmap createBmpStringBuffer(String text, Typeface typeface, int color, int textSize, int padding) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTypeface(typeface);
		paint.setColor(color);
		paint.setTextSize(textSize);

		Rect bounds = new Rect();
		// Bounds are measured from a baseline at the origin, so top is negative and left may be
		// nonzero.
		paint.getTextBounds(text, 0, text.length(), bounds);

		Bitmap bmp = Bitmap.createBitmap(bounds.width() + 2 * padding, bounds.height() + 2 * padding, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		// Shifting by -left and -top puts the ink's corner at (padding, padding); with top -30 and
		// padding 4, the baseline lands at y 34.
		canvas.drawText(text, padding - bounds.left, padding - bounds.top, paint);
		return bmp;
	}
}
