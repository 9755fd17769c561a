/*
 * SurfaceView that owns one MediaPlayer at a time and implements the MediaController contract on
 * top of it. Setting a source tears down any old player, builds a new one and prepares it
 * asynchronously. mIsPrepared gates every playback call until the prepared callback fires; that
 * callback enables the controller and runs a pending start. The surface callback attaches the
 * display when the surface and the player meet, in either order, and releases the player when the
 * surface goes.
 */
package net.brironix.app.mediaviwer.views;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.MediaController;

import java.io.IOException;

/**
 * Plays one clip, from a file path or from a descriptor of a clip packed in the assets, and lets a
 * MediaController drive it. start() before the clip is prepared starts it once prepared.
 */
public class VideoView extends SurfaceView implements MediaController.MediaPlayerControl {

	private MediaPlayer mMediaPlayer = null;
	private MediaController mMediaController = null;
	private MediaPlayer.OnPreparedListener mOnPreparedListener = null;
	private SurfaceHolder mSurfaceHolder = null;
	private boolean mIsPrepared = false;
	private boolean mStartWhenPrepared = false;

	public VideoView(Context context) {
		super(context);
		getHolder().addCallback(mSHCallback);
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(mSHCallback);
	}

	/**
	 * Returns at once; the clip becomes playable only when mPreparedListener runs.
	 */
	public void setVideoPath(String path) throws IOException {
		openVideo().setDataSource(path);
		mMediaPlayer.prepareAsync();
	}

	public void setVideoSource(AssetFileDescriptor fd) throws IOException {
		// Offset and length select the clip's bytes within the packed asset file.
		openVideo().setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
		mMediaPlayer.prepareAsync();
	}

	private MediaPlayer openVideo() {
		// Any earlier player is released first, so at most one exists and mIsPrepared starts over
		// at false.
		release();
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnPreparedListener(mPreparedListener);
		// If the surface is not created yet, surfaceCreated attaches it later.
		if (mSurfaceHolder != null) {
			mMediaPlayer.setDisplay(mSurfaceHolder);
		}
		mMediaPlayer.setScreenOnWhilePlaying(true);
		return mMediaPlayer;
	}

	private void release() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		// Cleared even when there is no player, so the gate closes after every release.
		mIsPrepared = false;
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		mOnPreparedListener = l;
	}

	public void setMediaController(MediaController controller) {
		mMediaController = controller;
		mMediaController.setMediaPlayer(this);
		// Anchored to the parent view when there is one, otherwise to this view.
		mMediaController.setAnchorView(getParent() instanceof View ? (View) getParent() : this);
		// A controller set before preparation stays disabled until onPrepared enables it.
		mMediaController.setEnabled(mIsPrepared);
	}

	private MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
		public void onPrepared(MediaPlayer mp) {
			mIsPrepared = true;
			if (mOnPreparedListener != null) {
				mOnPreparedListener.onPrepared(mp);
			}
			if (mMediaController != null) {
				mMediaController.setEnabled(true);
			}
			// Runs a start() that came too early, once only.
			if (mStartWhenPrepared) {
				mStartWhenPrepared = false;
				mp.start();
			}
		}
	};

	private SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {
		public void surfaceCreated(SurfaceHolder holder) {
			mSurfaceHolder = holder;
			if (mMediaPlayer != null) {
				mMediaPlayer.setDisplay(holder);
			}
		}

		public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		}

		// The clip ends with its surface, e.g. when the dialog is closed.
		public void surfaceDestroyed(SurfaceHolder holder) {
			mSurfaceHolder = null;
			// After this, playback calls see mIsPrepared as false and do nothing until a new
			// source is set.
			release();
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Only a finger-down toggles the controller, and only once the clip is prepared; every
		// event is consumed either way.
		if (mIsPrepared && mMediaController != null && ev.getAction() == MotionEvent.ACTION_DOWN) {
			if (mMediaController.isShowing()) {
				mMediaController.hide();
			} else {
				mMediaController.show();
			}
		}
		return true;
	}

	public void start() {
		if (mIsPrepared) {
			mMediaPlayer.start();
		} else {
			mStartWhenPrepared = true;
		}
	}

	public void pause() {
		if (isPlaying()) {
			mMediaPlayer.pause();
		}
		// Also cancels a start that is still waiting for preparation.
		mStartWhenPrepared = false;
	}

	public int getDuration() {
		// -1 tells the controller the length is not known yet.
		return mIsPrepared ? mMediaPlayer.getDuration() : -1;
	}

	public int getCurrentPosition() {
		return mIsPrepared ? mMediaPlayer.getCurrentPosition() : 0;
	}

	public void seekTo(int msec) {
		if (mIsPrepared) {
			mMediaPlayer.seekTo(msec);
		}
	}

	public boolean isPlaying() {
		return mIsPrepared && mMediaPlayer.isPlaying();
	}

	public int getBufferPercentage() {
		// Reports a full buffer whenever a player exists, and 0 without one.
		return mMediaPlayer != null ? 100 : 0;
	}

	public boolean canPause() {
		return true;
	}

	public boolean canSeekBackward() {
		return true;
	}

	public boolean canSeekForward() {
		return true;
	}

	public int getAudioSessionId() {
		// 0 when no player exists.
		return mMediaPlayer != null ? mMediaPlayer.getAudioSessionId() : 0;
	}
}
