/*
 * Defines the steps that a ViewItem drives each animation through: startAnimation, then update
 * with the input and time, then beforeDraw and endDraw around the item's own drawing, until
 * isInAnimation turns false. The base class holds the item, the listener with its id, and a
 * progress value.
 */
package net.brironix.app.playboy.screensaver.animation;

import android.graphics.Canvas;

import net.brironix.app.g2d.Input;
import net.brironix.app.playboy.screensaver.viewitems.ViewItem;

/**
 * An animation run on a ViewItem. beforeDraw returns true when it drew the item itself, and
 * endDraw draws over the item.
 */
public abstract class Animation {

	/**
	 * Declares no methods, so the listener only serves to identify who receives the animation.
	 */
	public interface AnimationListener {
	}

	protected ViewItem viewItem;
	protected AnimationListener listener;
	protected int animationId;
	/**
	 * Progress, starting at 0; resetPercent returns it there.
	 */
	protected float percent = 0f;

	/**
	 * The id is stored with the listener so that one listener can tell several animations apart.
	 */
	public void setAnimationListener(AnimationListener aListener, int id) {
		listener = aListener;
		animationId = id;
	}

	public void setViewItem(ViewItem aViewItem) {
		viewItem = aViewItem;
	}

	public void resetPercent() {
		percent = 0f;
	}

	public abstract void startAnimation();

	public abstract void update(Input input, long now);

	public abstract boolean beforeDraw(Canvas canvas);

	public abstract void endDraw(Canvas canvas);

	public abstract boolean isInAnimation();

	public abstract void onDestroy();
}
