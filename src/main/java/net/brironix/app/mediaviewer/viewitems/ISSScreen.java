package net.brironix.app.mediaviewer.viewitems;

import android.content.Context;
import android.graphics.RectF;

/**
 * Services a screen host gives its views: app context, viewport, repaint, canvas state, portrait
 * size and scale; MediaDialog.show() sets its pause flag.
 */
public interface ISSScreen {

	Context getAppContext();
	
	public RectF getViewPort();

	public void callRepaint();

	public boolean isInCanvas();
	
	/**
	 * 当屏保于准备启动MEDIA_DIALOG的时候，将调用该接口。
	 */
	public void setDontDoAnythingOnPause(boolean dontDoAnything);

	int getPortraitWidth();

	int getPortraitHeight();
	
	float getScreenScale();
	
}
