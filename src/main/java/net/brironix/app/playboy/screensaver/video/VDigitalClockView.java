/*
 * Hosts a DigitalClock. The first onDraw gives it this view's bounds and the static activity,
 * later draws hand off to it, and detaching destroys it and drops the reference.
 */
package net.brironix.app.playboy.screensaver.video;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import net.brironix.app.playboy.screensaver.VideoScreenSaver;
import net.brironix.app.playboy.screensaver.viewitems.DigitalClock;

public class VDigitalClockView extends View {
	private boolean mIsInited = false;
    private DigitalClock mDigitClock = new DigitalClock();
	public VDigitalClockView(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if ( mIsInited == false ) {
			mDigitClock.setViewRect(0, 0, getWidth(), getHeight());
			mDigitClock.onCreate(VideoScreenSaver.msActivity);
			mIsInited = true;
		}
		
		// After onDetachedFromWindow the clock is null while mIsInited stays true, so any later
		// draw paints nothing.
		if ( mDigitClock != null )
			mDigitClock.draw(canvas);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		if ( mDigitClock != null ) {
			mDigitClock.onDestroy();
			mDigitClock = null;
		}
		
		super.onDetachedFromWindow();
	}
}
