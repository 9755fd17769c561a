/*
 * Sends a click to one VideoScreenSaver callback, chosen by the button type given at construction,
 * so each button type needs its own listener.
 */
package net.brironix.app.playboy.screensaver.video;

import android.view.View;

import net.brironix.app.playboy.screensaver.VideoScreenSaver;

public class VideoUIOnClickListener implements View.OnClickListener {
	public static final int BT_BIG_PLAY = 0;
	public static final int BT_PLAY = 1;
	public static final int BT_SOUND = 2;
	public static final int BT_FULLSCREEN = 3;
	public static final int BT_BANNER = 4;
	
	private VideoScreenSaver mVideoScreenSaver;
	private int mBtType = -1;
	public VideoUIOnClickListener(VideoScreenSaver videoScreenSaver, int bt_type) {
	    mVideoScreenSaver = videoScreenSaver;
	    mBtType = bt_type;
	}
	@Override
	public void onClick(View v) {
	    // A type outside 0–4, such as the field's initial -1, makes the click do nothing.
	    switch (mBtType) {
        case BT_BIG_PLAY:
            mVideoScreenSaver.onClickedBigBtPlayVideo(v);
        break;
        case BT_PLAY:
        case BT_SOUND: //the same action
            mVideoScreenSaver.onClickedUpdateSelectedState(v);
        break;
        case BT_FULLSCREEN:
            mVideoScreenSaver.onClickedPlayFullScreen(v);
        break;
        case BT_BANNER:
            mVideoScreenSaver.onClickedBanner(v);
        break;
        }
	}
}
