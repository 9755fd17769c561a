/*
 * Root frame that paints a background picture behind its children and keeps the activity's
 * portrait size and scale matched to its own size. Each dispatchDraw compares its sides with the
 * values stored on the static activity. On a change it stores new values and asks the activity's
 * handler to lay out widgets. It then draws the background, initialises a WipeImageView child on
 * the first pass, and draws the children last so they sit on top.
 */
package net.brironix.app.playboy.screensaver.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import net.brironix.app.playboy.lib.crm.RM;
import net.brironix.app.playboy.lib.crm.WipeImageView;
import net.brironix.app.playboy.screensaver.VideoScreenSaver;

public class VFrameLayout extends FrameLayout {
	private Bitmap mBmpBackground;
	private Rect mTmpRect1 = new Rect();
	private Rect mTmpRect2 = new Rect();
	
	private boolean mInitedWipe = false;

	public VFrameLayout(Context context) {
		super(context);
	}

	public VFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public VFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void loadBGBmp() {
		mBmpBackground = RM.loadBitmap("background.png", true);
		if ( mBmpBackground == null ) {
			mBmpBackground = RM.loadBitmap("background.jpg", true);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The shorter side counts as portrait width and the longer as portrait height, so 1280x720
		// and 720x1280 both give 720 and 1280.
		int portraitWidth;
		if ( getWidth() > getHeight() ) {
			portraitWidth = getHeight();
		} else {
			portraitWidth = getWidth();
		}
		
		int portraitHeight;
		if ( getWidth() > getHeight() ) {
			portraitHeight = getWidth();
		} else {
			portraitHeight = getHeight();
		}
		
		// Scale is relative to a 320-pixel portrait width, so a 720-pixel short side gives 2.25.
		// A change of either side triggers this update: the action bar leaves less than the display.
		if ( VideoScreenSaver.msActivity.getPortraitWidth() != portraitWidth || VideoScreenSaver.msActivity.getPortraitHeight() != portraitHeight ) {
	        VideoScreenSaver.msActivity.setScale(portraitWidth / 320f);
	        VideoScreenSaver.msActivity.setPortraitWidth(portraitWidth);
	        VideoScreenSaver.msActivity.setPortraitHeight(portraitHeight);
	        
	        // notify the activity that the screen size changed
	        VideoScreenSaver.msActivity.mHandler.sendEmptyMessage(VideoScreenSaver.MSG_LAYOUT_WIDGETS);
		}

		// A bitmap recycled by onDetachedFromWindow, or never obtained, is requested again:
		// background.png first, then background.jpg when that gives null.
		if ( mBmpBackground == null || mBmpBackground.isRecycled() ) {
			loadBGBmp();
		}
		
		// If neither name gave a bitmap, the exception from using null is caught here and only the
		// children get drawn.
		try {
		    Paint paint = new Paint();
		    paint.setAntiAlias(true);

			// draw default background. 
	        mTmpRect1.set(0, 0, mBmpBackground.getWidth(), mBmpBackground.getHeight());
	        // The picture is scaled to fill the width at its own aspect. A 640x1136 picture on a
	        // 720x1200 view becomes 1278 high, and viewDiff 39 moves it up, so 39 px are cut from
	        // the top and the bottom alike.
	        int tmpTargetHeight = mBmpBackground.getHeight() * getWidth() / mBmpBackground.getWidth();
	        mTmpRect2.set(0, 0, getWidth(), tmpTargetHeight);
	        int viewDiff = (mTmpRect2.height() - getHeight())/2;
	        mTmpRect2.offset(0, -viewDiff);
	        canvas.drawBitmap(mBmpBackground, mTmpRect1, mTmpRect2, paint );
		} catch ( Exception e ) {
		}
		
		// Runs only on the first draw, after layout has set child sizes. Only the first
		// WipeImageView child is initialised, and the flag is set even when no such child exists.
		if ( !mInitedWipe ) {
			View view = null;
			int i = 0;
			for ( int count = this.getChildCount(); i < count; i++ ) {
				view = this.getChildAt(i);
				if ( view instanceof WipeImageView ) {
					((WipeImageView) view).initialize();
					break;
				}
			}
			
			mInitedWipe = true;
		}
		
		super.dispatchDraw(canvas);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		try {
			if ( mBmpBackground != null ) {
				mBmpBackground.recycle();
				mBmpBackground = null;
			}
		} catch ( Exception e ) {
		}
	}
}
