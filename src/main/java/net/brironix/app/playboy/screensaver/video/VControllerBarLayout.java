/*
 * Draws a time string such as "00:00/00:00" as an overlay on top of this frame's children. The
 * constructor's call to updateTimeBuffer creates an off-screen bitmap and canvas. Each later
 * updateTime call clears that same bitmap and redraws the text into it. dispatchDraw draws the
 * children first and then stretches the bitmap into a fixed part of the view.
 */
package net.brironix.app.playboy.screensaver.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class VControllerBarLayout extends FrameLayout {
    /** 用于绘图的缓冲区 */
    private Bitmap mBmpBuffer;
    /** 用于绘图的缓冲区画笔 */
    private Canvas mBufCanvas;
    /** 画笔 */
    private Paint mPaint;
    /** 缓冲区绘制区域 */
    private Rect mRectSrc;
    /** 屏幕绘制区域 */
    private RectF mRectDst;
    
    public VControllerBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        mBmpBuffer = null;
        mPaint = new Paint();
        mRectSrc = new Rect();
        mRectDst = new RectF();
		
		updateTimeBuffer("00:00/00:00");
    }
    
	private void updateTimeBuffer(String text) {
        mPaint.setTextSize(20);
        mPaint.setColor(Color.WHITE);
        mPaint.setAntiAlias(true);
        mPaint.setFilterBitmap(true);
        mPaint.setTextAlign(Align.LEFT);

        Rect tmp = new Rect();
        Rect digitDimension = new Rect();
        mPaint.getTextBounds("0", 0, 1, digitDimension);
        int digitWidth = digitDimension.width();
        int digitHeight = digitDimension.height();
        // Every character is given the width of "0". With a digit 10 px wide and 14 px high, the
        // 11 constructor characters give 110x14, and the padding below makes 113x20.
        tmp.set(0, 0, text.length()*digitWidth, digitHeight);
        tmp.left = 0;
        tmp.top -= 3;
        tmp.right += 3;
        tmp.bottom += 3;
        
		// Only the first call creates the buffer, so every later call draws into a bitmap of the
		// size the constructor's text produced.
		if ( mBmpBuffer == null ) {
	        mBmpBuffer = Bitmap.createBitmap(tmp.width(), tmp.height(), Config.ARGB_8888);
	        mBufCanvas = new Canvas(mBmpBuffer);
		}
		
		//clear background each time.
		mBufCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		
        char[] txtArr = text.toCharArray();
        int yi = 0;
        int xi = 0;
        for ( int i = 0; i < text.length(); i++ ) {
        	// Colons move a quarter digit right and a tenth of the digit height up, for example 2
        	// px right and 1 px up for a 10x14 digit.
        	if ( txtArr[i] == ':' ) {
        		xi = digitWidth/4;
        		yi = -digitHeight/10;
        	} else {
        		xi = 0;
        		yi = 0;
        	}
        	// Each character starts at i times the digit width, on a baseline 3 px above the
        	// bitmap's bottom edge.
        	mBufCanvas.drawText(txtArr, i, 1, xi+i*digitWidth, mBmpBuffer.getHeight()-3+yi, mPaint);
        }
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);

		mRectSrc.set(0, 0, mBmpBuffer.getWidth(), mBmpBuffer.getHeight());
        // The bitmap is stretched without keeping its aspect into 52%–80% of the width and 23%–67%
        // of the height, so a 500x100 view gets 260,23 to 400,67.
        mRectDst.set(getWidth()*0.52f, getHeight()*0.23f, getWidth()*0.8f, getHeight()*0.67f);
		canvas.drawBitmap(mBmpBuffer, mRectSrc, mRectDst, mPaint);
	}
	
	public void updateTime(String timeString) {
		updateTimeBuffer(timeString);
	}
}
