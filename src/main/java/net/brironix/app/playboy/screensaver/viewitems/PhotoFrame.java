/*
 * Draws a frame image holding a scaled thumbnail of the gallery item at the current position.
 * onCreate reads the frame rect and paddings from resources, adjusts and scales them, loads the
 * frame background, sets up the thumbnail rect, starts a ShiningAnimation and pre-loads the
 * thumbnail. getCurrentPhotoThumbnail keeps one scaled buffer, keyed by the ResItem at the
 * GalleryPositionHolder position, and rebuilds it when that item changes. drawSelf asks for that
 * buffer on each draw, rotates the frame for landscape items and draws the thumbnail.
 */
package net.brironix.app.playboy.screensaver.viewitems;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.ThumbnailUtils;

import net.brironix.app.g2d.Input;
import net.brironix.app.g2d.Util;
import net.brironix.app.mediaviewer.utils.GalleryPositionHolder;
import net.brironix.app.mediaviewer.viewitems.ISSScreen;
import net.brironix.app.playboy.lib.crm.RM;
import net.brironix.app.playboy.lib.crm.ResItem;
import net.brironix.app.playboy.lib.crm.VisibleRes;
import net.brironix.app.playboy.screensaver.FeaturesSwitcher;
import net.brironix.app.playboy.screensaver.R;
import net.brironix.app.playboy.screensaver.animation.ShiningAnimation;

public class PhotoFrame extends ViewItem {
  /**
   * Holds left, top, right, bottom after onCreate's conversion and scaling.
   */
  private int[] viewRectConf;

  private Rect photoThumbViewRect = new Rect();
  private ShiningAnimation shiningAnimation = null;
  private int[] photoThumbRectConf;
  private FeaturesSwitcher mFeaturesSwitcher = null;

  private Bitmap mThumbnail = null;
  /**
   * The ResItem the cached thumbnail was built from, compared by reference.
   */
  private Object mThumbnailResItemKey = null;

  /**
   * Set from the last loaded source bitmap; drawSelf uses it to choose rotation.
   */
  private boolean isPortrait;

  private Paint mSmoothPaint = new Paint();

  private VisibleRes mVisibleRes;

  public PhotoFrame() {
    mSmoothPaint.setAntiAlias(true);
    mSmoothPaint.setFilterBitmap(true);
    mSmoothPaint.setDither(true);
  }

  public Rect getThumbnailViewRect() {
    return photoThumbViewRect;
  }

  @Override
  public void drawSelf(Canvas canvas) {

    // Saving here lets the restore below undo both rotations in one step.
    int restoreCount = canvas.save();

    Bitmap currentPhotoThumbnail = getCurrentPhotoThumbnail();

    if (currentPhotoThumbnail != null) {

      tmpRect1.set(0, 0, getBitmap().getWidth(), getBitmap().getHeight());
      // For landscape items the frame is drawn turned -90° about the thumbnail centre; the +90°
      // below cancels this before the thumbnail is drawn.
      if (!this.isCurrentPhotoPortrait()) {
        canvas.rotate(-90, photoThumbViewRect.centerX(), photoThumbViewRect.centerY());
      }

      canvas.drawBitmap(
          getBitmap(),
          tmpRect1,
          viewRect,
          null);

      tmpRect2.set(0,
          0, currentPhotoThumbnail.getWidth(), currentPhotoThumbnail.getHeight());

      if (!this.isCurrentPhotoPortrait()) {
        canvas.rotate(90, photoThumbViewRect.centerX(), photoThumbViewRect.centerY());
        // hold width & height
        final int x = photoThumbViewRect.centerX();
        final int y = photoThumbViewRect.centerY();
        final int width = photoThumbViewRect.width();
        final int height = photoThumbViewRect.height();

        // Swaps width and height about the centre: centre (100,150), width 120, height 160 gives
        // (20,90,180,210), a rect 160 wide and 120 tall.
        tmpRect1.set(-height / 2 + x, -width / 2 + y, height / 2 + x, width / 2 + y);
      } else {
        tmpRect1.set(photoThumbViewRect);
      }

      canvas.drawBitmap(currentPhotoThumbnail,
          tmpRect2,
          tmpRect1,
          mSmoothPaint);
    }

    canvas.restoreToCount(restoreCount);
  }

  public void updateFrame(Input input, long delta) {
    super.updateFrame(input, delta);
  }

  public Rect getPhotoThumbnailRect() {
    return photoThumbViewRect;
  }

  @Override
  public void onCreate(ISSScreen rootView) {
    mVisibleRes = VisibleRes.getInstance();
    mThumbnailResItemKey = null;
    viewRectConf = rootView.getAppContext().getResources().getIntArray(R.array.view_rect_photo_frame);
    photoThumbRectConf = rootView.getAppContext().getResources().getIntArray(R.array.paddings_photo_frame);

    // From tool version 2 the config gives width and height; the smaller is made the width, then
    // both become right and bottom, e.g. [10,20,300,200] becomes [10,20,210,320].
    if (rootView.getAppContext().getResources().getInteger(R.integer.tool_version) >= 2) {
      if (viewRectConf[2] > viewRectConf[3]) {
        int i = viewRectConf[2];
        viewRectConf[2] = viewRectConf[3];
        viewRectConf[3] = i;
      }

      viewRectConf[2] = viewRectConf[0] + viewRectConf[2];
      viewRectConf[3] = viewRectConf[1] + viewRectConf[3];
    }

    for (int i = 0; i < viewRectConf.length; i++) {
      viewRectConf[i] = (int) (viewRectConf[i] * rootView.getScreenScale());
    }

    // change rect scale
    for (int i = 0; i < viewRectConf.length; i++) {
      // Paddings are scaled by the same screen scale as the frame rect.
      photoThumbRectConf[i] = (int) (photoThumbRectConf[i] * 1.f * rootView.getScreenScale());
    }

    mFeaturesSwitcher = FeaturesSwitcher.getInstance(rootView.getAppContext());
    Bitmap bgBmp = null;
    if (mFeaturesSwitcher.mIsPhotoFrameBackgroundOn) {
      bgBmp = RM.loadBitmap("photo_frame.png", true);
    } else {
      bgBmp = RM.loadBitmap("photo_frame_null.png", true);
    }
    bitmaps.add(bgBmp);

    // The first two values are offsets from the centre of the portrait area; the size is right
    // minus left and bottom minus top.
    setViewRect(rootView.getPortraitWidth() / 2 + viewRectConf[0],
        rootView.getPortraitHeight() / 2 + viewRectConf[1],
        viewRectConf[2] - viewRectConf[0],
        viewRectConf[3] - viewRectConf[1]);

    float newWidth = viewRect.width() * 1;
    float newHeight = viewRect.height() * 1;

    float cx = viewRect.centerX();
    float cy = viewRect.centerY();

    viewRect.set(cx - newWidth / 2, cy - newHeight / 2,
        cx + newWidth / 2, cy + newHeight / 2);

    // Left and top come from the paddings; right and bottom are the frame width and height minus
    // the right and bottom paddings.
    photoThumbViewRect.set(photoThumbRectConf[0], photoThumbRectConf[1],
        (int) viewRect.width() - photoThumbRectConf[2], (int) viewRect.height() - photoThumbRectConf[3]);
    shiningAnimation = new ShiningAnimation(this);
    setAnimation(shiningAnimation, null, 0);
    startAnimation();

    // Fills the cache so the first draw does not have to decode.
    getCurrentPhotoThumbnail();
  }



  public boolean isCurrentPhotoPortrait() {
    return isPortrait;
  }

  public int getCurrentSelectedPhotoIndex() {
    return GalleryPositionHolder.getInstance().getPosition();
  }

  private Bitmap loadBitmapAtFirst(ResItem resItem) {
    Bitmap bmp = null;
    // Type 0 is loaded by resource name; otherwise the name is a file path, decoded as an image
    // when media is 0 and as a video mini thumbnail otherwise.
    if (resItem.getType() == 0) {
      bmp = RM.loadBitmap(resItem.getName(), true);
    } else {
      if (resItem.getMedia() == 0) {
        // Load Bitmap
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode reads the image size without loading its pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(resItem.getName(), options);
        int srcW = options.outWidth;
        int srcH = options.outHeight;
        float ratio = srcW / (float) srcH;

        int DESTINATION_WIDTH;

        // The longer side of the thumbnail rect caps the longer side of the source, keeping aspect
        // ratio: source 4000×3000 into 300×200 gives 300×225.
        if (photoThumbViewRect.width() > photoThumbViewRect.height()) {
          DESTINATION_WIDTH = photoThumbViewRect.width();
        } else {
          DESTINATION_WIDTH = photoThumbViewRect.height();
        }

        int destW, destH;

        if (srcW >= srcH) {
          destH = srcH;
          destW = srcW;

          if (destW >= DESTINATION_WIDTH) {
            destW = DESTINATION_WIDTH;
            destH = (int) (destW / ratio);
          }
        } else {
          destH = srcH;
          destW = srcW;

          if (destH >= DESTINATION_WIDTH) {
            destH = DESTINATION_WIDTH;
            destW = (int) (destH * ratio);
          }
        }

        // Decide the size
        options.inJustDecodeBounds = false;
        // Integer division gives the sample size, 4000 / 300 = 13 in that example; a source
        // smaller than the cap gives 1.
        options.inSampleSize = srcW / destW;
        bmp = BitmapFactory.decodeFile(resItem.getName(), options);
      } else {
        bmp = ThumbnailUtils.createVideoThumbnail(resItem.getName(), android.provider.MediaStore.Video.Thumbnails.MINI_KIND);
      }
    }
    return bmp;
  }

  public Bitmap getCurrentPhotoThumbnail() {
    int currentSelectedPhotoIndex = getCurrentSelectedPhotoIndex();

    // A changed position that maps to the same ResItem object reuses the cached buffer.
    if (mThumbnailResItemKey == mVisibleRes.getItem(currentSelectedPhotoIndex)) {
      return mThumbnail;
    } else {
      ResItem resItem = mVisibleRes.getItem(currentSelectedPhotoIndex);
      boolean isThumbnail = false;
      Bitmap bmp = null;

      if (!isThumbnail) {
        // Any failure while loading falls back to the item's own thumbnail. If none is available,
        // null is returned and the cache is left unchanged, so the next call tries again.
        try {
          bmp = loadBitmapAtFirst(resItem);
          isThumbnail = true;
        } catch (Exception e) {

          bmp = resItem.getThumbnail();
        }

        if (bmp == null) {
          return null;
        }

        isThumbnail = true;
      }

      // Orientation is taken from the source bitmap before it is stretched into the buffer.
      isPortrait = bmp.getWidth() < bmp.getHeight();

      Rect viewRect = new Rect(getThumbnailViewRect());
      viewRect.offsetTo(0, 0);

      // The source is stretched to the thumbnail rect's size without keeping its aspect ratio.
      Bitmap bmpBuffer =
          Bitmap.createBitmap(viewRect.width(), viewRect.height(), Bitmap.Config.ARGB_8888);
      Canvas bufferCanvas = new Canvas(bmpBuffer);
      bufferCanvas.drawBitmap(bmp,
          new Rect(0, 0, bmp.getWidth(), bmp.getHeight()),
          viewRect,
          Util.smoothPaint);

      // isThumbnail is true on every path that reaches here, so the source is recycled and only
      // the scaled buffer is kept.
      if (isThumbnail) {
        bmp.recycle();
      }

      // The key is updated only after the buffer is built, so a failed load never marks an item as
      // cached.
      mThumbnailResItemKey = mVisibleRes.getItem(currentSelectedPhotoIndex);

      mThumbnail = bmpBuffer;

      return mThumbnail;
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

}
