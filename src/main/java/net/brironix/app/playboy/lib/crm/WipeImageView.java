/*
 * ImageView that lets the user rub away an image with a finger. initialize loads the named asset
 * through RM and copies it into an off-screen ARGB buffer. It also sets up a paint whose fully
 * transparent colour and SRC_IN mode clear whatever it strokes. Each touch drag draws such a
 * stroke into the buffer, and onDraw stretches the buffer over the whole view. initialize must run
 * before the view draws or is touched, since only it creates the buffer.
 */
package net.brironix.app.playboy.lib.crm;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.widget.ImageView;

public class WipeImageView extends ImageView {
	private float mLastX;
	private float mLastY;
	private Canvas mCanvas;
	private Paint mPaint;
	private Paint mShadowPaint;
	private Bitmap mBitmapBuffer;
	private String mBgTopStr;

	public WipeImageView(Context context) {
		super(context);
		mCanvas = new Canvas();
		mPaint = new Paint();
		mShadowPaint = new Paint();
	}

	public WipeImageView(Context context, String bgTopStr) {
		super(context);
		mBgTopStr = bgTopStr;
		mCanvas = new Canvas();
		mPaint = new Paint();
		mShadowPaint = new Paint();
	}

	public void setBitmap(String bgTopStr) {
		mBgTopStr = bgTopStr;
	}

	public void initialize() {

		BlurMaskFilter blurNormal = new BlurMaskFilter(30,
				BlurMaskFilter.Blur.NORMAL);
		BlurMaskFilter blurInner = new BlurMaskFilter(30, BlurMaskFilter.Blur.INNER);

		Bitmap bitmap = RM.loadBitmap(mBgTopStr, true);
		Rect moveFrom = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		mBitmapBuffer = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);

		RectF dst = new RectF(0, 0, mBitmapBuffer.getWidth(),
				mBitmapBuffer.getHeight());

		mCanvas.setBitmap(mBitmapBuffer);
		// Alpha 0 with SRC_IN gives a result alpha of 0 times the buffer's alpha, so every stroked
		// pixel becomes transparent.
		mPaint.setColor(Color.argb(0, 255, 0, 0));

		// 设置镂空背景
		mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// The copy uses a null paint, so the clearing mode applies only to later strokes.
		mCanvas.drawBitmap(bitmap, moveFrom, dst, null);

		// 开始绘制,背景为空
		mPaint.setAntiAlias(true);
		// A 40-pixel, round-capped, blurred stroke leaves soft-edged gaps.
		mPaint.setStrokeWidth(40);
		mPaint.setMaskFilter(blurNormal);
		mPaint.setStrokeCap(Paint.Cap.ROUND);

		// 设置阴影
		mShadowPaint.setColor(0xff000000);
		mShadowPaint.setAntiAlias(true);
		mShadowPaint.setAlpha(0xff);
		mShadowPaint.setStrokeWidth(20);
		mShadowPaint.setStrokeCap(Paint.Cap.ROUND);
		mShadowPaint.setMaskFilter(blurInner);

		setImageBitmap(mBitmapBuffer);

	}

	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(mBitmapBuffer, new Rect(0, 0,
				mBitmapBuffer.getWidth(), mBitmapBuffer.getHeight()),
				new Rect(0, 0, getWidth(), getHeight()), null);

	}

	public boolean onTouchEvent(MotionEvent event) {
		// Maps view coordinates to buffer pixels, each axis by its own stretch as onDraw draws it.
		// A 720-wide view over a 480-wide buffer gives scale 1.5, so touch x 300 becomes 200.
		float scale = ((float) getWidth()) / mBitmapBuffer.getWidth();
		float scaleY = ((float) getHeight()) / mBitmapBuffer.getHeight();
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mLastX = event.getX() / scale;
			mLastY = event.getY() / scaleY;
			invalidate();
		}

		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// Each stroke runs from the previous event's point to this one in buffer pixels, so
			// the wiped path has no breaks.
			mCanvas.drawLine(mLastX, mLastY, event.getX() / scale,
					event.getY() / scaleY, mPaint);
			invalidate();
		}

		mLastX = event.getX() / scale;
		mLastY = event.getY() / scaleY;

		// Consuming every event, including ACTION_DOWN, keeps the move events of the gesture
		// coming to this view.
		return true;
	}

}
