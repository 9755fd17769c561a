/*
 * Shows the current time as a bitmap of text drawn over a background image. onCreate reads the
 * time format, paddings, typeface and view rect from resources and scales them by the screen
 * scale. It then places the view, loads the background, builds the first time buffer and schedules
 * a timer that rebuilds it every second. updateTime replaces the buffer while holding mTimeLock
 * and asks the root view to repaint. drawSelf reads the buffer under the same lock, so the timer
 * thread does not recycle it while it is being drawn.
 */
package net.brironix.app.playboy.screensaver.viewitems;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import net.brironix.app.mediaviewer.viewitems.ISSScreen;
import net.brironix.app.playboy.lib.crm.RM;
import net.brironix.app.playboy.screensaver.FeaturesSwitcher;
import net.brironix.app.playboy.screensaver.R;

public class DigitalClock extends ViewItem {

  /**
   * Configured once in initCharDimension with the feature colour and typeface, then used for every
   * digit drawn into the buffer.
   */
  private Paint mPaint4Time = new Paint();
  private Paint mPaint4Bitmap = new Paint();
  private Typeface mTypeface = null;

  private SimpleDateFormat mSimpleDateFormat = null;
  private Timer mTimer = new Timer();
  private Bitmap mBmpBufferTime;
  /**
   * Shared by the timer thread and the drawing thread to guard mBmpBufferTime.
   */
  private Object mTimeLock = new Object();
  private Bitmap mBmpBg = null;
  private ISSScreen mRootView;
  private int[] mPaddingRectConf = null;
  private Rect mRect4Time = new Rect();
  private FeaturesSwitcher mFeaturesSwitcher = null;
  /**
   * -1 means glyphs have not been measured yet; createTimeBuffer checks this to run
   * initCharDimension once.
   */
  private int mCharWidth = -1;
  private int mCharHeight = -1;
  /**
   * Seeds for min/max search: glyph tops above the baseline are negative and so replace 10, and
   * bottoms replace -10.
   */
  private int mDeepestBottom = -10;
  private int mHighestTop = 10;


  /**
   * Draws the background and the buffered time image
   *
   * @param canvas
   */
  public void drawSelf(Canvas canvas) {
    // The whole background bitmap is stretched into the view rect.
    canvas.drawBitmap(
        mBmpBg,
        new Rect(0, 0, mBmpBg.getWidth(), mBmpBg.getHeight()),
        getViewRect(),
        mPaint4Bitmap);

    synchronized (mTimeLock) {
      // The buffer is scaled into mRect4Time, the view rect inset by the paddings, so the fixed
      // 64-size text fits whatever size the view has.
      canvas.drawBitmap(mBmpBufferTime,
          new Rect(0, 0, mBmpBufferTime.getWidth(), mBmpBufferTime.getHeight()), mRect4Time, mPaint4Bitmap);
    }
  }

  /**
   * Load some necessary resources like Bitmap here
   *
   * @param rootView
   */
  public void onCreate(ISSScreen rootView) {
    mSimpleDateFormat = new SimpleDateFormat(
        rootView.getAppContext().getResources().getString(R.string.TIME_FORMAT));

    // Read in the order left, top, right, bottom, matching how mRect4Time is inset below.
    mPaddingRectConf = rootView.getAppContext().getResources().getIntArray(R.array.paddings_digital_clock);
    mFeaturesSwitcher = FeaturesSwitcher.getInstance(rootView.getAppContext());
    mTypeface = Typeface.createFromAsset(rootView.getAppContext().getAssets(), mFeaturesSwitcher.mDigitalClockTypeface);

    mRootView = rootView;

    mPaint4Bitmap.setAntiAlias(true);
    mPaint4Bitmap.setFilterBitmap(true);


    int[] viewRect =
        rootView.getAppContext().getResources().getIntArray(R.array.view_rect_ditital_clock);

    float currentWallpaperScale = rootView.getScreenScale();

    // Each configured value is multiplied and truncated, e.g. 200 at scale 1.5 gives 300.
    for (int i = 0; i < viewRect.length; i++) {
      viewRect[i] = (int) (viewRect[i] * currentWallpaperScale);
    }

    for (int i = 0; i < mPaddingRectConf.length; i++) {
      mPaddingRectConf[i] = (int) (mPaddingRectConf[i] * currentWallpaperScale);
    }

    // In canvas mode the first two values are offsets from the centre of the portrait area;
    // otherwise the view sits at the origin.
    if (mRootView.isInCanvas()) {
      setViewRect(viewRect[0] + rootView.getPortraitWidth() / 2,
          viewRect[1] + rootView.getPortraitHeight() / 2,
          viewRect[2], viewRect[3]);
    } else {
      setViewRect(0, 0,
          viewRect[2], viewRect[3]);
    }

    if (mFeaturesSwitcher.mIsDigitClockBackgroundOn) {
      mBmpBg = RM.loadBitmap("digital_clock_bg.png", true);
    } else {
      mBmpBg = RM.loadBitmap("digital_clock_bg_null.png", true);
    }

    // The first buffer is built synchronously so drawSelf has a bitmap before the first timer
    // tick; mRootView must already be set because updateTime calls callRepaint.
    updateTime();
    mRect4Time.set((int) getViewRect().left + mPaddingRectConf[0], (int) getViewRect().top + mPaddingRectConf[1],
        (int) getViewRect().right - mPaddingRectConf[2], (int) getViewRect().bottom - mPaddingRectConf[3]);
    // The task runs on the Timer's own thread, first after 1000 ms and then every 1000 ms.
    mTimer.schedule(new TimerTask() {
      @Override
      public void run() {
        updateTime();
      }
    }, 1000, 1000);
  }

  private void updateTime() {
    synchronized (mTimeLock) {
      createTimeBuffer(mSimpleDateFormat.format(new Date()));
    }
    // Repaint is requested outside the lock so the draw that follows can take it.
    mRootView.callRepaint();
  }

  private void initCharDimension() {
    char[] chTime = "0123456789".toCharArray();
    Rect newRect = new Rect();
    // Measured at a fixed size of 64; final on-screen size comes from scaling the buffer.
    mPaint4Time.setTextSize(64);
    mPaint4Time.setColor(mFeaturesSwitcher.mDigitalClockColor);
    mPaint4Time.setAntiAlias(true);
    mPaint4Time.setTextAlign(Paint.Align.LEFT);
    mPaint4Time.setTypeface(mTypeface);
    for (int i = 0; i < chTime.length; i++) {
      // Each digit's tight bounds; for example tops of -46 and bottoms of 1 would give a cell
      // height of 47.
      mPaint4Time.getTextBounds(chTime[i] + "", 0, 1, newRect);
      int charWidth = newRect.width();

      if (mCharWidth < charWidth) {
        mCharWidth = charWidth;
      }

      if (mHighestTop > newRect.top) {
        mHighestTop = newRect.top;
      }

      if (mDeepestBottom < newRect.bottom) {
        mDeepestBottom = newRect.bottom;
      }

      mCharHeight = mDeepestBottom - mHighestTop;
    }
  }

  private void createTimeBuffer(String strTime) {
    if (mBmpBufferTime != null) {
      mBmpBufferTime.recycle();
    }

    if (mCharWidth == -1) {
      initCharDimension();
    }
    Rect bounds = new Rect();
    // Every character, colon included, gets a cell of mCharWidth, so "12:34" with a width of 40
    // gives 200.
    bounds.set(0, 0, mCharWidth * strTime.length(), mCharHeight);


    bounds.left = 0;
    // Grows the rect by 3 on top, right and bottom, so the bitmap is (length × width + 3) by
    // (height + 6).
    bounds.top -= 3;
    bounds.right += 3;
    bounds.bottom += 3;

    mBmpBufferTime =
        Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
    Canvas bufferCanvas = new Canvas(mBmpBufferTime);

    char[] chTime = strTime.toCharArray();
    for (int i = 0; i < strTime.length(); i++) {

      // x is index × cell width, with a colon shifted a quarter cell right: width 40 at index 2
      // gives 90. The baseline sits max(3, mDeepestBottom) above the bitmap bottom so descending
      // parts stay inside.
      bufferCanvas.drawText(chTime,
          i,
          1,
          ((chTime[i] == ':') ? mCharWidth / 4 : 0) + mCharWidth * i,
          mBmpBufferTime.getHeight() - (3 < mDeepestBottom ? mDeepestBottom : 3),
          mPaint4Time);
    }

  }

  /**
   * Release all resources here
   */
  public void onDestroy() {
    // A cancelled Timer accepts no new tasks, so this instance cannot be started again by
    // onCreate.
    mTimer.cancel();
    super.onDestroy();
  }
}
