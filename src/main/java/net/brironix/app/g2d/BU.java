/*
 * A single static helper that draws a bitmap through one reused transform.
 */
package net.brironix.app.g2d;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * Bitmap drawing helpers.
 */
public class BU {
	/**
	 * Every call shares this matrix, and the lock on it keeps two threads from overwriting each
	 * other's transform before the draw.
	 */
	private static final Matrix msMatrix = new Matrix();

	/**
	 * Draws the bitmap scaled, with its pivot (in bitmap pixels) at (x, y), turned by degrees
	 * about that point.
	 */
	public static void drawBitmap(Canvas canvas, Bitmap bmp, float scale, float x, float y, float pivotX, float pivotY, float degrees, Paint paint) {
		synchronized (msMatrix) {
			// The pivot goes to the origin first, so scale and rotation act about it; with pivot
			// (10, 10), scale 2 and position (100, 100), bitmap pixel (10, 10) lands on (100,
			// 100).
			msMatrix.setTranslate(-pivotX, -pivotY);
			msMatrix.postScale(scale, scale);
			msMatrix.postRotate(degrees);
			msMatrix.postTranslate(x, y);
			canvas.drawBitmap(bmp, msMatrix, paint);
		}
	}
}
