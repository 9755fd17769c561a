/*
 * Analogue clock face. onCreate reads the clock rectangle from resources, scales it, stores the
 * dial and three hand bitmaps and sets the view rect. drawSelf then draws the dial into that rect
 * and each hand rotated by the current time about the rect's centre. onCreate must run before
 * drawSelf, which needs the bitmaps and screenScale.
 */
package net.brironix.app.playboy.screensaver.viewitems;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.Calendar;

import net.brironix.app.g2d.BU;
import net.brironix.app.g2d.Input;
import net.brironix.app.g2d.Util;
import net.brironix.app.mediaviewer.viewitems.ISSScreen;
import net.brironix.app.playboy.lib.crm.RM;
import net.brironix.app.playboy.screensaver.R;

public class Clock extends ViewItem {
    private int[] viewRectConf = null;
    private static final int LEFT = 0;
    private static final int TOP = 1;
    private static final int RIGHT = 2;
    private static final int BOTTOM = 3;
    private static final int HOUR = 1;
    private static final int MINUTE = 2;
    private static final int SECOND = 3;
    
    private float screenScale = 1.0f;
	
	@Override
	public void drawSelf(Canvas canvas) {
        int saveCnt = canvas.save();

        // When RM's path index is 3, the whole face moves 5 px right and the hour and minute hands
        // get the extra scales set below. save and restoreToCount keep that shift off later
        // drawing.
        boolean isDebug = RM.getPathIndex() == 3;
        
		if ( isDebug ) {
			canvas.translate(5, 0);
		}

		tmpRect1.set(0, 0, getBitmap().getWidth(), getBitmap().getHeight());
		canvas.drawBitmap(getBitmap(), tmpRect1, viewRect, Util.smoothPaint);

		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		float minute = Calendar.getInstance().get(Calendar.MINUTE);
		int second = Calendar.getInstance().get(Calendar.SECOND);

		// The hour hand moves 30 degrees per hour plus half a degree per minute. At 15:30:00 this
		// gives 450 + 15 = 465, the same as 105 degrees, and minuteAgl is 180.
		float hourAgl = hour * 30 + minute * 0.5f + second * 0.5f / 60f;
		float minuteAgl = minute * 6 + second * 6/60f;
		float secondAgl = second * 6;

		float debugHourS = 1f;
		float debugMinS = 1f;
		if ( isDebug ) {
			debugHourS = 1.05f;
			debugMinS = 0.9f;
		}

		// Each hand's scale is two thirds of the screen scale, so 1.5 at a scale of 2.25, and
		// every hand turns about the view rect's centre.
		BU.drawBitmap(canvas, getBitmap(HOUR), debugHourS * (0.6666667f * screenScale), viewRect.centerX(),  viewRect.centerY(), 11, 52, hourAgl, Util.smoothPaint);
		BU.drawBitmap(canvas, getBitmap(MINUTE), debugMinS *(0.6666667f * screenScale), viewRect.centerX(),  viewRect.centerY(), 11, 52, minuteAgl, Util.smoothPaint);
		BU.drawBitmap(canvas, getBitmap(SECOND), 0.6666667f * screenScale, viewRect.centerX(),  viewRect.centerY(), 11, 52, secondAgl, Util.smoothPaint);

		canvas.restoreToCount(saveCnt);
	}

	@Override
	public void updateFrame(Input input, long dtMicro) {
		super.updateFrame(input, dtMicro);
	}
	
	@Override
	public void onCreate(ISSScreen rootView) {
	    // When tool_version is 2 or above, the third and fourth entries hold a width and a height,
	    // and these lines turn them into right and bottom.
	    viewRectConf = rootView.getAppContext().getResources().getIntArray(R.array.view_rect_clock);
	    if ( rootView.getAppContext().getResources().getInteger(R.integer.tool_version) >= 2 ) {
	        viewRectConf[RIGHT] = viewRectConf[LEFT] + viewRectConf[RIGHT]; 
	        viewRectConf[BOTTOM] = viewRectConf[TOP] + viewRectConf[BOTTOM];
	    }
	    
	    for ( int i = 0; i < viewRectConf.length; i++ ) {
            // The compound assignment casts back to int and truncates, so -101 at scale 2.25 gives
            // -227.
            viewRectConf[i] *= rootView.getScreenScale();
	    }
	    
	    screenScale = rootView.getScreenScale();
	    
		Bitmap bgBmp = RM.loadBitmap("clock.png", true);
		Bitmap hourHandBmp = RM.loadBitmap("hour_hand.png", true);
		Bitmap minuteHandBmp = RM.loadBitmap("minute_hand.png", true);
		Bitmap secondHandBmp = RM.loadBitmap("second_hand.png", true);
		// With an empty list, the hands land at positions 1–3, which match HOUR, MINUTE and
		// SECOND.
		bitmaps.add(bgBmp);
		bitmaps.add(hourHandBmp);
		bitmaps.add(minuteHandBmp);
		bitmaps.add(secondHandBmp);

		// Left and top are offsets from the portrait centre. Entries {-225,-225,225,225} on a
		// 720x1280 portrait give left 135, top 415 and spans of 450 by 450.
		setViewRect(
		        (rootView.getPortraitWidth() / 2) + viewRectConf[LEFT], 
		        (rootView.getPortraitHeight() / 2) + viewRectConf[TOP],
		        (viewRectConf[RIGHT] - viewRectConf[LEFT]),
		        (viewRectConf[BOTTOM] - viewRectConf[TOP]));
	}
}
