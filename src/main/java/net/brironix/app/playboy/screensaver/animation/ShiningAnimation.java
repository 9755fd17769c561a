/*
 * Draws a sparkle over a photo frame's thumbnail: it steps through three bitmaps in the order
 * small, medium, large, medium, small at a random spot inside the thumbnail rectangle, often
 * pausing between sparkles. The host calls update with the current time to advance the timers and
 * choose new spots. It calls endDraw after the frame content is drawn to paint the current bitmap.
 * startAnimation primes the index so that the first expired frame picks a position. The
 * constructor loads the bitmaps and onDestroy recycles them.
 */
package net.brironix.app.playboy.screensaver.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;

import net.brironix.app.g2d.Input;
import net.brironix.app.g2d.Util;
import net.brironix.app.playboy.lib.crm.RM;
import net.brironix.app.playboy.screensaver.viewitems.PhotoFrame;

public class ShiningAnimation extends Animation {

    /**
     * Milliseconds each sparkle bitmap stays on screen before update moves to the next entry of
     * SHINE_IDXS.
     */
    private static final int SHINE_FRAME_TIME = 60;

    private static final String[] SHINE_NAMES = { "shine_1.png", "shine_2.png", "shine_3.png" };
    /**
     * Bitmap index for each frame of one sparkle, so one full sparkle takes 5 × 60 = 300 ms when
     * there is no pause.
     */
    private static final int[] SHINE_IDXS = { 0, 1, 2, 1, 0 };

    private PhotoFrame mPhotoFrame;
    private Matrix matrix = new Matrix();
    /**
     * Milliseconds left in the current frame, reduced by the elapsed span in update.
     */
    private long timeToUpdate = 0L;
    private int shineIndex = 0;
    /**
     * Milliseconds of pause before the next sparkle; while it is positive nothing is drawn and the
     * frame index does not move.
     */
    private int holdShineTime = 0;

    private Point shinePos = new Point();
    private Bitmap[] bmps = new Bitmap[SHINE_NAMES.length];

    private long lastFrameTime = 0;
    private boolean mJustStart = true;

    public ShiningAnimation(PhotoFrame pFrame) {
        mPhotoFrame = pFrame;

        for (int i = 0; i < bmps.length; ++i) {
            bmps[i] = RM.loadBitmap(SHINE_NAMES[i], true);
        }
    }

    @Override
    public boolean beforeDraw(Canvas canvas) {
        return false;
    }

    @Override
    public void endDraw(Canvas canvas) {
        if (holdShineTime <= 0) {
            int count = canvas.save();
            Rect rect = ((PhotoFrame) viewItem).getPhotoThumbnailRect();
            if (!mPhotoFrame.isCurrentPhotoPortrait()) {
                // For a photo that isn't portrait, the canvas turns 90 degrees counter-clockwise
                // about the thumbnail centre before drawing, and restoreToCount below undoes the
                // turn.
                canvas.rotate(-90f, rect.centerX(), rect.centerY());
            }

            matrix.reset();
            matrix.postTranslate(shinePos.x, shinePos.y);
            canvas.drawBitmap(bmps[SHINE_IDXS[shineIndex]], matrix, null);

            canvas.restoreToCount(count);
        }
    }

    private void updateShinePos() {
        PhotoFrame photoFrame = (PhotoFrame) viewItem;
        // Half the bitmap width is subtracted on both axes, so the random point lands near the
        // sparkle's centre; e.g. a thumbnail at left 100 and 200 wide with a 40-pixel bitmap gives
        // x from 80 to 279.
        int bmpWidth = bmps[0].getWidth();
        shinePos.set(Util.random.nextInt(photoFrame.getPhotoThumbnailRect().width()) + photoFrame.getPhotoThumbnailRect().left - bmpWidth / 2,
                Util.random.nextInt(photoFrame.getPhotoThumbnailRect().height()) + photoFrame.getPhotoThumbnailRect().top - bmpWidth / 2);
    }

    @Override
    public void startAnimation() {
        // Setting the last index means the next expired frame chooses a fresh position and wraps
        // the index to 0.
        shineIndex = SHINE_IDXS.length - 1;
        updateShinePos();
    }

    @Override
    public void update(Input input, long now) {
        long span = now - lastFrameTime;
        if (mJustStart) {
            // On the first call lastFrameTime is still 0, so a fixed 100 ms span stands in for the
            // elapsed time.
            span = 100;
            mJustStart = false;
        }
        // A clock that went backwards counts as no time passed.
        if (span < 0) {
            span = 0;
        }
        if (holdShineTime > 0) {
            holdShineTime -= span;
        }

        if (holdShineTime <= 0) {
            timeToUpdate -= span;
            if (timeToUpdate <= 0) {
                if (shineIndex == SHINE_IDXS.length - 1) {
                    updateShinePos();
                    // nextInt(5) is 1 to 4 in four of five cases, which sets a pause of 300 to 599
                    // ms; otherwise the next sparkle follows at once.
                    if (Util.random.nextInt(5) > 0) {
                        holdShineTime = 300 + Util.random.nextInt(300);
                    }
                }
                // Wraps from 4 back to 0.
                shineIndex = (shineIndex + 1) % SHINE_IDXS.length;
                timeToUpdate = SHINE_FRAME_TIME;
            }
        }

        lastFrameTime = now;
    }

    @Override
    public boolean isInAnimation() {
        // Always reports running, so the host never treats this animation as finished.
        return true;
    }

    @Override
    public void onDestroy() {
        // The null checks let onDestroy run more than once.
        if (bmps != null) {
            for (int i = 0; i < bmps.length; i++) {
                if (bmps[i] != null) {
                    bmps[i].recycle();
                    bmps[i] = null;
                }
            }
            bmps = null;
        }
    }

}
