/*
 * Word-wrapping text box: the constructor fixes the box, the colours and the paint, and InitText
 * splits the text into mLines by measuring it with that paint. DrawText only paints the stored
 * lines. InitText must therefore run before DrawText, and again after anything changes the text or
 * the width.
 */
package net.brironix.app.playboy.lib.crm;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.ArrayList;

/**
 * Lays a text out in a box, broken into lines that fit its width, and draws it.
 */
public class TextUtil {

	private String mText;
	private int mLeft;
	private int mTop;
	private int mRight;
	private int mBottom;
	private int mBgColor;
	// extra space between the lines
	private int mLineSpace;

	private Paint mPaint = new Paint();

	private ArrayList<String> mLines = new ArrayList<String>();

	public TextUtil(String text, int left, int top, int right, int bottom, int bgColor,
			int fontColor, int fontSize, Typeface typeface, int lineSpace) {
		mText = text;
		mLeft = left;
		mTop = top;
		mRight = right;
		mBottom = bottom;
		mBgColor = bgColor;
		mLineSpace = lineSpace;

		mPaint.setAntiAlias(true);
		mPaint.setColor(fontColor);
		mPaint.setTextSize(fontSize);
		mPaint.setTypeface(typeface);
	}

	/**
	 * 分行: a line ends at a line break, or at the last space before the next character would pass
	 * the right edge; a word longer than the line, or text with no spaces, breaks at that character.
	 */
	public void InitText() {
		mLines.clear();
		// Box width in pixels; every line stays within it, except a line that holds a single
		// character too wide to fit.
		int width = mRight - mLeft;
		int start = 0;
		for (int i = 0; i < mText.length(); i++) {
			char c = mText.charAt(i);
			// A line break closes the line without including the break itself, and a text ending
			// in one adds no empty last line.
			if (c == '\n') {
				mLines.add(mText.substring(start, i));
				start = i + 1;
			} else if (c != '\r' && i > start
					&& mPaint.measureText(mText, start, i + 1) > width) {
				// Searches backwards from the overflowing character; a space at or before start
				// would leave an empty line, so it is rejected.
				int space = mText.lastIndexOf(' ', i);
				if (space > start) {
					// With room for 9 characters, "aaa bbb ccc" overflows at the second c, breaks
					// at the space before it, and gives "aaa bbb" and "ccc".
					mLines.add(mText.substring(start, space));
					start = space + 1;
					i = space; // the next line is measured again from its first character
				} else {
					mLines.add(mText.substring(start, i));
					// The overflowing character opens the next line; because i > start is
					// required, every line holds at least one character and the loop always moves
					// on.
					start = i;
				}
			}
		}
		// Empty text gives no lines at all.
		if (start < mText.length())
			mLines.add(mText.substring(start));
	}

	/**
	 * Draws the background, then the lines from the top of the box down as far as its bottom.
	 */
	public void DrawText(Canvas canvas) {
		// Fills the whole canvas clip, not only the box.
		canvas.drawColor(mBgColor);
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		// Ascent is negative, so descent minus ascent is the full glyph height.
		float lineHeight = fm.descent - fm.ascent + mLineSpace;
		// The first baseline sits one ascent below mTop, so the tallest glyphs touch the top of
		// the box.
		float y = mTop - fm.ascent;
		for (String line : mLines) {
			// A line whose descent would pass the bottom is not drawn, and neither is any line
			// after it.
			if (y + fm.descent > mBottom)
				break;
			canvas.drawText(line.replace("\r", ""), mLeft, y, mPaint);
			y += lineHeight;
		}
	}
}
