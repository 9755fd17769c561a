/*
 * Base for drawable screen items: each has a view rect, a list of owned bitmaps and an optional
 * Animation. draw runs the subclass's drawSelf unless an active animation's beforeDraw returns
 * true, then lets the animation close the frame with endDraw. updateFrame advances the animation
 * each frame, and setAnimation links the animation back to its item. onDestroy recycles the
 * bitmaps and drops the animation.
 */
package net.brironix.app.playboy.screensaver.viewitems;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;

import net.brironix.app.g2d.Input;
import net.brironix.app.mediaviewer.viewitems.ISSScreen;
import net.brironix.app.playboy.screensaver.animation.Animation;

public abstract class ViewItem {

    // GLOBAL VARS
    protected final static int LEFT = 0;
    /**
     * Index names for four-element arrays; WIDTH and HEIGHT reuse 2 and 3 for arrays holding x, y,
     * width and height.
     */
    protected final static int TOP = 1;
    protected final static int RIGHT = 2;
    protected final static int BOTTOM = 3;
    protected final static int WIDTH = 2;
    protected final static int HEIGHT = 3;

    protected final static int PADDING_LEFT = 0;
    protected final static int PADDING_TOP = 1;
    protected final static int PADDING_RIGHT = 2;
    protected final static int PADDING_BOTTOM = 3;

    /**
     * Static, so one pair of scratch rects is shared by every item and subclass.
     */
    protected final static Rect tmpRect1 = new Rect();
    protected final static Rect tmpRect2 = new Rect();

    // ITEM VARS
    protected ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
    protected RectF viewRect = new RectF();
    protected Animation animation;
    /**
     * Starts true; subclasses change it through setFrameUpdated.
     */
    private boolean bViewItemUpdated = true;

    public final void draw(Canvas canvas) {
        // drawSelf runs when there is no animation, when it is idle, or when beforeDraw returns
        // false; a true result skips drawSelf.
        if (
                animation == null ||
                !animation.isInAnimation() ||
                (animation != null && animation.isInAnimation() && !animation.beforeDraw(canvas))
        ) {
            drawSelf(canvas);
        }
        // isInAnimation is checked again after drawing, and endDraw follows whether or not
        // drawSelf ran.
        if (animation != null && animation.isInAnimation()) {
            animation.endDraw(canvas);
        }
    }

    public abstract void onCreate(ISSScreen rootView);
    public abstract void drawSelf(Canvas canvas);

    public void updateFrame(Input input, long cTime) {
        if (animation != null) {
            animation.update(input, cTime);
        }
    }

    public boolean frameUpdated() {
        return bViewItemUpdated;
    }

    protected void setFrameUpdated(boolean flag) {
        bViewItemUpdated = flag;
    }

    public void setAnimation(Animation aAnimation,
            Animation.AnimationListener listener, int aAnimationId) {
        // A null argument is ignored and keeps the current animation; removeAnimation is the way
        // to clear it.
        if (aAnimation != null) {
            animation = aAnimation;
            animation.setAnimationListener(listener, aAnimationId);
            animation.setViewItem(this);
            animation.resetPercent();
        }
    }

    public void startAnimation() {
        // Needs a prior setAnimation with a non-null animation, otherwise the field is null here.
        animation.startAnimation();
    }

    public void removeAnimation() {
        animation = null;
    }

    public Animation getAnimation() {
        return animation;
    }

    public void setViewRect(float x, float y, float w, float h) {
        // Width and height become right and bottom: (10, 20, 100, 50) gives a rect from 10,20 to
        // 110,70.
        viewRect.set(x, y, x + w, y + h);
    }

    public RectF getViewRect() {
        // The live rect is returned, so changes made by a caller move the item.
        return viewRect;
    }

    public Bitmap getBitmap(int index) {
        return bitmaps.get(index);
    }

    public Bitmap getBitmap() {
        return bitmaps.get(0);
    }

    public int getBitmapSize() {
        return bitmaps.size();
    }

    public boolean isInAnimation() {
        return animation != null && animation.isInAnimation();
    }

    protected void releaseBitmaps() {
        for (int i = 0; i < bitmaps.size(); i++) {
            // Recycled bitmaps can no longer be drawn, so no caller may keep references to them
            // after this.
            bitmaps.get(i).recycle();
        }
        bitmaps.clear();
    }

    public void onDestroy() {
        releaseBitmaps();
        // The animation gets its own onDestroy before the reference is dropped.
        if (animation != null) {
            animation.onDestroy();
            animation = null;
        }
    }
}
