/*
 * Analogue clock view that repaints once a second. A Timer thread posts mRunnableUpdateTime to a
 * Handler on the constructing thread, that runnable invalidates, and onDraw has the Clock draw
 * itself. The timer starts in the constructor and is cancelled on detach.
 */
package net.brironix.app.playboy.screensaver.video;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

import net.brironix.app.playboy.screensaver.VideoScreenSaver;
import net.brironix.app.playboy.screensaver.viewitems.Clock;

public class VWallClockView extends View {
	private boolean mIsInited = false;
    private Timer mTimer;
    private Handler mHandler;
    private Clock mClock;
	public VWallClockView(Context context) {
		super(context);
		mTimer = new Timer();
		mHandler = new Handler();
		mClock = new Clock();
		
		setBackgroundColor(Color.TRANSPARENT);
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// invalidate must run on the UI thread, so the timer thread passes the work
				// through the Handler.
				mHandler.post(mRunnableUpdateTime);
			}
		}, 1000, 1000);	
	}

	private Runnable mRunnableUpdateTime = new Runnable() {
		@Override
		public void run() {
			invalidate();
		}
	};
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if ( mIsInited == false ) {
			mClock.onCreate(VideoScreenSaver.msActivity);
			// Setting the rect after onCreate replaces the rectangle that Clock.onCreate built
			// from resources with this view's own bounds.
			mClock.setViewRect(0, 0, getWidth(), getHeight());
			mIsInited = true;
		}
		
		mClock.draw(canvas);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mTimer.cancel();
	}
}
