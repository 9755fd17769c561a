/*
 * Plain holder of one lift position, set and cleared through its public fields.
 */
package net.brironix.app.g2d;

import android.graphics.RectF;

/**
 * Touch state of one frame: where the finger was lifted, if it was.
 */
public class Input {
	public boolean released = false;
	public float releasedX;
	public float releasedY;

	/**
	 * False whenever no lift was recorded, whatever coordinates are stored.
	 */
	public boolean isRectReleased(RectF rect) {
		return released && rect.contains(releasedX, releasedY);
	}
}
