/*
 * One-method callback that halts automatic playback in the host screen.
 */
package net.brironix.app.mediaviewer.viewitems;

/**
 * Screen hosting a MediaDialog. MediaDialog calls stopAutoPlay on it just before showing.
 */
public interface MediaDialogListener {

	public void stopAutoPlay();

}
