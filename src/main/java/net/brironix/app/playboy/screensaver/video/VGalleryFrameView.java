/*
 * Animated photo frame that redraws itself about every 60 ms. Each onDraw updates and draws the
 * PhotoFrame, then posts mRunnableUpdateShine, whose invalidate leads to the next onDraw. A touch
 * asks the activity to show the gallery and keeps the returned container, which lets onDraw end
 * the loop.
 */
package net.brironix.app.playboy.screensaver.video;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;

import net.brironix.app.playboy.screensaver.VideoScreenSaver;
import net.brironix.app.playboy.screensaver.viewitems.PhotoFrame;

public class VGalleryFrameView extends View {
	private boolean mIsInited = false;
	private PhotoFrame mPhotoFrame;
	private long mFrameTime;
	private View mGalleryContainer = null;
	private long mClickTime = 0;
	
	public VGalleryFrameView(Context context) {
		super(context);
		mPhotoFrame = new PhotoFrame();
		
		setBackgroundColor(Color.TRANSPARENT);
	}

	private Runnable mRunnableUpdateShine = new Runnable() {
		@Override
		public void run() {
			invalidate();
		}
	};
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// stop drawing once the gallery is shown and its animation and the click are over
		if ( mGalleryContainer != null && mGalleryContainer.getVisibility() == View.VISIBLE ) {
			Animation anim = mGalleryContainer.getAnimation();
			if ( (anim == null || SystemClock.uptimeMillis() - anim.getStartTime() >= 1000) &&
					SystemClock.uptimeMillis() - mClickTime > 1000 ) {
				// Returning before postDelayed ends the self-posted redraw loop; only an
				// invalidate from elsewhere starts it again.
				return;
			}
		}
		
		if ( mIsInited == false ) {
			mPhotoFrame.onCreate(VideoScreenSaver.msActivity);
			mPhotoFrame.setViewRect(0, 0, getWidth(), getHeight());
			mIsInited = true;
		}
		
		if ( getVisibility() == View.VISIBLE ) {
			// Wall-clock milliseconds are passed to updateFrame as the frame time.
			mFrameTime = System.currentTimeMillis();
			mPhotoFrame.updateFrame(null, mFrameTime);
			mPhotoFrame.draw(canvas);
		}
		
		postDelayed(mRunnableUpdateShine, 60);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if ( action == MotionEvent.ACTION_DOWN ) {
			mClickTime = SystemClock.uptimeMillis();
			// The view must be created with the VideoScreenSaver activity as its context, or this
			// cast fails.
			VideoScreenSaver vs = (VideoScreenSaver) getContext();
			mGalleryContainer = vs.showGallery();
		}
		
		// Returning true keeps the rest of the gesture coming to this view, though only
		// ACTION_DOWN acts.
		return true;
	}
}
