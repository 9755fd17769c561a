/*
 * Builds the video screensaver in onCreate: it loads the picture and video libraries, sizes every
 * widget from the portrait dimensions and wires up the video controls, banner and gallery
 * container. All view work runs on the main thread through mHandler. The clock threads post
 * repaints through callRepaint, a self-repeating runnable updates the play time once a second, and
 * the download thread posts its progress and result. A bundled clip plays from app storage once
 * its file length matches the expected size, and is downloaded first otherwise. While the gallery
 * is shown, the back key and the options menu are routed to it.
 */
package net.brironix.app.playboy.screensaver;

import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.File;

import net.brironix.app.mediaviewer.MediaViewer;
import net.brironix.app.mediaviewer.utils.GalleryPositionHolder;
import net.brironix.app.mediaviewer.utils.MediaDialog;
import net.brironix.app.mediaviewer.viewitems.ISSScreen;
import net.brironix.app.mediaviewer.viewitems.MediaDialogListener;
import net.brironix.app.playboy.lib.crm.RM;
import net.brironix.app.playboy.lib.crm.ResItem;
import net.brironix.app.playboy.lib.crm.VideoRM;
import net.brironix.app.playboy.lib.crm.VisibleRes;
import net.brironix.app.playboy.screensaver.video.DateFormatView;
import net.brironix.app.playboy.screensaver.video.HttpFileDownloader;
import net.brironix.app.playboy.screensaver.video.VCalendarView;
import net.brironix.app.playboy.screensaver.video.VControllerBarLayout;
import net.brironix.app.playboy.screensaver.video.VDigitalClockView;
import net.brironix.app.playboy.screensaver.video.VGalleryFrameView;
import net.brironix.app.playboy.screensaver.video.VWallClockView;
import net.brironix.app.playboy.screensaver.video.VideoUIOnClickListener;
import net.brironix.playboy.ads.CustomAdWhirl;

/**
 * The video screensaver: on its background, the widgets that FeaturesSwitcher switches on, each at
 * its view_rect_* place (offset from the portrait centre, then width and height, times the screen
 * scale); the video with its controller bar; the banner; the fireworks layer and the ad slots. A
 * tap on the photo frame shows the gallery over the screen.
 */
public class VideoScreenSaver extends SSBaseActivity implements ISSScreen, MediaDialogListener {
	/** The running screensaver; the widget views hand it to their view items. */
	public static VideoScreenSaver msActivity = null;
	
	/** Sent by VFrameLayout when the portrait size changes: lay the widgets out again. */
	public static final int MSG_LAYOUT_WIDGETS = 7;
	
	/**
	 * The handler is created with the activity on the main thread, so every runnable posted here
	 * may touch views. The only message it handles is MSG_LAYOUT_WIDGETS.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_LAYOUT_WIDGETS) {
				layoutWidgets();
			}
		}
	};
	
	/**
	 * The portrait fields hold the shorter and longer screen sides whatever the orientation, and
	 * the scale is the portrait width over 320. On a 1280x720 screen this gives 720, 1280 and
	 * 2.25.
	 */
	private int mPortraitWidth = 0;
	private int mPortraitHeight = 0;
	private float mScreenScale = 1f;
	/**
	 * This flag is set before the banner opens a browser. The base class reads it through
	 * getDontDoAnythingOnPause, and nothing in this class clears it again.
	 */
	private boolean mDontDoAnythingOnPause = false;
	
	private FrameLayout mWidgets;
	private View mVideoLayout;
	/**
	 * These are the layout's own parameters, kept so that leaving full screen can restore them.
	 */
	private ViewGroup.LayoutParams mVideoLayoutParams;
	private VideoView mVideoView;
	/**
	 * The player stays null until the first onPrepared, and updateVolume does nothing until then.
	 */
	private MediaPlayer mMediaPlayer = null;
	private View mBtBigPlay;
	private View mBtPlay;
	private View mBtSound;
	private TextView mVideoProgress;
	private VControllerBarLayout mControllerBar;
	private FrameLayout mGalleryContainer;
	/**
	 * Created on the first showGallery and reused afterwards.
	 */
	private GalleryOwner mGalleryOwner = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		msActivity = this;
		
		// what the widgets read: the pictures, the daily position and the videos
		VisibleRes visibleRes = VisibleRes.createInstance(this);
		visibleRes.initialize(getResources().getStringArray(R.array.excepts));
		if (visibleRes.getCount() > 0)
			GalleryPositionHolder.CreateInstance(this);
		VideoRM.createInstance(this).initialize(getResources().getStringArray(R.array.excepts));
		
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Example: a 1280x720 landscape screen gives a portrait width of 720, a portrait height of
		// 1280 and a scale of 720 / 320 = 2.25.
		setPortraitWidth(Math.min(dm.widthPixels, dm.heightPixels));
		setPortraitHeight(Math.max(dm.widthPixels, dm.heightPixels));
		setScale(mPortraitWidth / 320f);
		
		setContentView(R.layout.videoscreensaver);
		mWidgets = (FrameLayout) findViewById(R.id.widgets);
		// The scale and portrait size must be set before this call, because addWidget reads them.
		layoutWidgets();
		
		mVideoLayout = findViewById(R.id.video_layout);
		// With the video feature off, the whole player area takes no space.
		mVideoLayout.setVisibility(mFeaturesSwitcher.isVideoOn ? View.VISIBLE : View.GONE);
		mVideoLayoutParams = mVideoLayout.getLayoutParams();
		mVideoView = (VideoView) findViewById(R.id.video_view);
		// The player is kept so that the mute state can be applied, and updateVolume runs again
		// each time a video is prepared.
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mMediaPlayer = mp;
				updateVolume();
			}
		});
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// the play button now offers to play it again
				mBtPlay.setSelected(true);
			}
		});
		mVideoProgress = (TextView) findViewById(R.id.video_progress);
		mControllerBar = (VControllerBarLayout) findViewById(R.id.video_controller);
		mBtBigPlay = findViewById(R.id.bt_big_play);
		mBtBigPlay.setOnClickListener(new VideoUIOnClickListener(this, VideoUIOnClickListener.BT_BIG_PLAY));
		mBtPlay = findViewById(R.id.bt_play);
		mBtPlay.setOnClickListener(new VideoUIOnClickListener(this, VideoUIOnClickListener.BT_PLAY));
		mBtSound = findViewById(R.id.bt_sound);
		mBtSound.setOnClickListener(new VideoUIOnClickListener(this, VideoUIOnClickListener.BT_SOUND));
		findViewById(R.id.bt_fullscreen).setOnClickListener(new VideoUIOnClickListener(this, VideoUIOnClickListener.BT_FULLSCREEN));
		
		ImageView banner = (ImageView) findViewById(R.id.banner);
		if (mFeaturesSwitcher.isBannerOn) {
			banner.setImageBitmap(RM.loadBitmap("banner.png", true));
			banner.setOnClickListener(new VideoUIOnClickListener(this, VideoUIOnClickListener.BT_BANNER));
		} else {
			banner.setVisibility(View.GONE);
		}
		
		// The fireworks view is removed from the tree rather than hidden, so it takes no part in
		// layout or drawing.
		if (!mFeaturesSwitcher.mIsFireworksOn) {
			View fireworks = findViewById(R.id.fireworks_layout);
			((ViewGroup) fireworks.getParent()).removeView(fireworks);
		}
		
		mGalleryContainer = (FrameLayout) findViewById(R.id.gallery_container);
		
		new CustomAdWhirl(this);
	}
	
	/**
	 * Makes the switched-on widgets anew, so their items read the current scale and portrait size.
	 */
	private void layoutWidgets() {
		// Clearing first keeps a re-layout from stacking duplicate widgets.
		mWidgets.removeAllViews();
		if (mFeaturesSwitcher.isWallClockOn)
			addWidget(new VWallClockView(this), R.array.view_rect_clock);
		if (mFeaturesSwitcher.isDigitClockOn)
			addWidget(new VDigitalClockView(this), R.array.view_rect_ditital_clock);
		if (mFeaturesSwitcher.isCalendarOn)
			addWidget(new VCalendarView(this), R.array.view_rect_calendar);
		if (mFeaturesSwitcher.mIsDateFormatOn)
			addWidget(new DateFormatView(this), R.array.view_rect_formatted_date);
		// The photo frame needs at least one picture.
		if (mFeaturesSwitcher.mIsPhotoFrameOn && VisibleRes.getInstance().getCount() > 0)
			addWidget(new VGalleryFrameView(this), R.array.view_rect_photo_frame);
	}
	
	private void addWidget(View widget, int viewRectResId) {
		// The array holds an x offset and a y offset from the portrait centre, then a width and a
		// height, all in 320-wide units. For {-150, -200, 300, 100} at scale 2.25 on 720x1280,
		// this gives a 675x225 widget with left margin 360 - 337 = 23 and top margin 640 - 450 =
		// 190.
		int[] rect = getResources().getIntArray(viewRectResId);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) (rect[2] * mScreenScale), (int) (rect[3] * mScreenScale));
		// LEFT | TOP gravity makes the margins absolute offsets from the top-left corner.
		lp.gravity = Gravity.LEFT | Gravity.TOP;
		lp.leftMargin = mPortraitWidth / 2 + (int) (rect[0] * mScreenScale);
		lp.topMargin = mPortraitHeight / 2 + (int) (rect[1] * mScreenScale);
		mWidgets.addView(widget, lp);
	}
	
	/**
	 * Invalidates every widget; callRepaint posts this runnable to the main thread.
	 */
	private Runnable mRepaintRunnable = new Runnable() {
		@Override
		public void run() {
			for (int i = 0; i < mWidgets.getChildCount(); i++) {
				mWidgets.getChildAt(i).invalidate();
			}
		}
	};
	
	/**
	 * Reposts itself every second. playVideo removes any earlier copy before posting, and
	 * onDestroy drops it.
	 */
	private Runnable mUpdateTimeRunnable = new Runnable() {
		@Override
		public void run() {
			mControllerBar.updateTime(formatTime(mVideoView.getCurrentPosition()) + "/" + formatTime(mVideoView.getDuration()));
			mControllerBar.invalidate();
			mHandler.postDelayed(this, 1000);
		}
	};
	
	/**
	 * Negative values, such as an unknown duration, show as 00:00. Minutes are not capped: 125000
	 * ms gives 02:05 and 3700000 ms gives 61:40.
	 */
	private static String formatTime(int ms) {
		int seconds = Math.max(ms, 0) / 1000;
		return String.format("%02d:%02d", seconds / 60, seconds % 60);
	}
	
	/**
	 * Plays the active video of VideoRM. A bundled one (type 0) plays from the files folder, where
	 * it is first downloaded from the attr_video_urls address of the same file name.
	 */
	public void onClickedBigBtPlayVideo(View v) {
		// With no active item the tap does nothing.
		ResItem item = VideoRM.getInstance().getActivityItem();
		if (item == null)
			return;
		// A non-zero type treats the item name as a path and plays it directly.
		if (item.getType() != 0) {
			playVideo(item.getName());
			return;
		}
		// The folder part and ".thumb" are stripped, so "videos/clip.mp4.thumb" becomes "clip.mp4"
		// under getFilesDir.
		String clipName = new File(item.getName()).getName().replace(".thumb", "");
		File clip = new File(getFilesDir(), clipName);
		for (int i = 0; i < mFeaturesSwitcher.mVideoUrls.length; i++) {
			// The first address ending in "/clip.mp4" decides the outcome. A missing file has
			// length 0, so unless the expected size is 0 it gets downloaded.
			if (mFeaturesSwitcher.mVideoUrls[i].endsWith("/" + clipName)) {
				if (clip.length() == mFeaturesSwitcher.mVideoSize[i])
					playVideo(clip.getPath());
				else
					downloadVideo(mFeaturesSwitcher.mVideoUrls[i], clip, mFeaturesSwitcher.mVideoSize[i]);
				return;
			}
		}
		// If no address matches, the clip is reported as failed and the big play button stays
		// available.
		onVideoDownloaded(false, clip);
	}
	
	private void playVideo(String path) {
		// The play button is unselected, which means playing, and the time loop restarts from one
		// queued copy.
		mBtBigPlay.setVisibility(View.GONE);
		mBtPlay.setSelected(false);
		mControllerBar.setVisibility(View.VISIBLE);
		mVideoView.setVideoPath(path);
		mVideoView.start();
		mHandler.removeCallbacks(mUpdateTimeRunnable);
		mHandler.post(mUpdateTimeRunnable);
	}
	
	private void downloadVideo(final String url, final File clip, final int size) {
		// another screen's download still runs: a tap once it landed plays the clip
		if (HttpFileDownloader.isDownloading()) {
			Toast.makeText(this, R.string.video_download_busy, Toast.LENGTH_LONG).show();
			return;
		}
		mBtBigPlay.setVisibility(View.GONE);
		mVideoProgress.setText(getString(R.string.video_downloading, 0));
		mVideoProgress.setVisibility(View.VISIBLE);
		// The download runs off the main thread. Its callbacks post to mHandler because they touch
		// views.
		new Thread() {
			@Override
			public void run() {
				try {
					HttpFileDownloader.download(url, clip.getPath(), new HttpFileDownloader.DownloadFileCallback() {
						@Override
						public void onDownloadFileBuffered(final int percentage) {
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									mVideoProgress.setText(getString(R.string.video_downloading, percentage));
								}
							});
						}
						
						@Override
						public void onDownloadFileComplete(final boolean result) {
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									// Success needs both the downloader's result and a file length
									// equal to the expected size, so a short or partial file
									// counts as a failure.
									onVideoDownloaded(result && clip.length() == size, clip);
								}
							});
						}
					});
				} catch (Exception e) {
					// a malformed address
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							onVideoDownloaded(false, clip);
						}
					});
				}
			}
		}.start();
	}
	
	/**
	 * Called on the main thread. On failure the big play button comes back so the user can try
	 * again.
	 */
	private void onVideoDownloaded(boolean ok, File clip) {
		mVideoProgress.setVisibility(View.GONE);
		if (ok) {
			playVideo(clip.getPath());
		} else {
			Toast.makeText(this, R.string.video_download_failed, Toast.LENGTH_LONG).show();
			mBtBigPlay.setVisibility(View.VISIBLE);
		}
	}
	
	/** The play button, selected while paused, and the sound button, selected while muted. */
	public void onClickedUpdateSelectedState(View v) {
		// The selection is toggled first and the code then acts on the new state: a selected play
		// button pauses, an unselected one resumes.
		v.setSelected(!v.isSelected());
		if (v == mBtPlay) {
			if (v.isSelected())
				mVideoView.pause();
			else
				mVideoView.start();
		} else {
			// Any view other than the play button is handled as the sound button.
			updateVolume();
		}
	}
	
	private void updateVolume() {
		if (mMediaPlayer != null) {
			// A selected sound button means muted, so volume 0 on both channels.
			float volume = mBtSound.isSelected() ? 0f : 1f;
			mMediaPlayer.setVolume(volume, volume);
		}
	}
	
	/** Selected: the video fills the screen, over everything else. */
	public void onClickedPlayFullScreen(View v) {
		// MATCH_PARENT fills the parent, and translation Z 1 draws the video above its siblings.
		// Unselecting restores the saved parameters and Z 0.
		v.setSelected(!v.isSelected());
		if (v.isSelected())
			mVideoLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		else
			mVideoLayout.setLayoutParams(mVideoLayoutParams);
		mVideoLayout.setTranslationZ(v.isSelected() ? 1f : 0f);
	}
	
	public void onClickedBanner(View v) {
		// getDontDoAnythingOnPause then returns true for the pause that the browser causes.
		setDontDoAnythingOnPause(true);
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.banner_uri))));
	}
	
	/**
	 * Shows the gallery over the screen and returns its container.
	 */
	public View showGallery() {
		// The gallery view goes in at index 0, beneath the container's other children, and only
		// once.
		if (mGalleryOwner == null) {
			mGalleryOwner = new GalleryOwner(this);
			mGalleryContainer.addView(mGalleryOwner.getGalleryView(), 0);
		}
		// MediaDialog's container and activity are pointed at this screen on every show.
		MediaDialog.setDialogContainerId(R.id.dialog_container);
		MediaDialog.setActivity(this);
		// The fade-in and the menu refresh only happen when the gallery was hidden before.
		if (mGalleryContainer.getVisibility() != View.VISIBLE) {
			mGalleryContainer.setVisibility(View.VISIBLE);
			mGalleryContainer.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
			// the action bar's menu belongs to the gallery
			invalidateOptionsMenu();
		}
		return mGalleryContainer;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// the menu belongs to the gallery: hidden with it (a false here would leave the action bar
		// without the menu for good)
		menu.setGroupVisible(Menu.NONE, mGalleryContainer.getVisibility() == View.VISIBLE);
		if (mGalleryContainer.getVisibility() != View.VISIBLE)
			return true;
		// The grid view, or an open dialog, gets menu status 2; any other gallery view gets status
		// 1.
		View dialog = findViewById(MediaDialog.getDialogContainerId());
		if (mGalleryOwner.getMediaViewer().getViewType() == MediaViewer.VIEW_TYPE_GRID || (dialog != null && dialog.getVisibility() == View.VISIBLE))
			setMenuStatus(2);
		else
			setMenuStatus(1);
		return true;
	}
	
	@Override
	protected void changeMode(int id) {
		// An open dialog is closed before the gallery switches to another view type.
		closeDialog();
		mGalleryOwner.updateView(id);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// back closes the gallery's dialog, then the gallery, then the screensaver
		if (keyCode == KeyEvent.KEYCODE_BACK && mGalleryContainer.getVisibility() == View.VISIBLE) {
			// When closeDialog reports nothing to close, playback stops, the gallery hides and the
			// menu is rebuilt for the screensaver.
			if (!closeDialog()) {
				stopPlay();
				mGalleryContainer.setVisibility(View.GONE);
				invalidateOptionsMenu();
				// the photo frame stopped drawing under the gallery
				callRepaint();
			}
			// Back is consumed while the gallery is showing, so it never reaches the base class.
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	
	@Override
	public void stopAutoPlay() {
		stopPlay();
	}
	
	@Override
	protected boolean canExitScreenSaver() {
		return true;
	}
	
	@Override
	protected boolean getDontDoAnythingOnPause() {
		return mDontDoAnythingOnPause;
	}
	
	@Override
	public void setDontDoAnythingOnPause(boolean active) {
		mDontDoAnythingOnPause = active;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending time ticks, repaints and layout messages, which ends the one-second loop.
		mHandler.removeCallbacksAndMessages(null);
	}
	
	@Override
	public Context getAppContext() {
		return this;
	}
	
	@Override
	public RectF getViewPort() {
		// Always the portrait rectangle, even when the device is in landscape.
		return new RectF(0, 0, mPortraitWidth, mPortraitHeight);
	}
	
	/** Called from the clocks' timer threads. */
	@Override
	public void callRepaint() {
		// Posting moves the invalidation onto the main thread.
		mHandler.post(mRepaintRunnable);
	}
	
	@Override
	public boolean isInCanvas() {
		// The widgets are real views here, not drawn onto a shared canvas.
		return false;
	}
	
	@Override
	public int getPortraitWidth() {
		return mPortraitWidth;
	}
	
	@Override
	public int getPortraitHeight() {
		return mPortraitHeight;
	}
	
	@Override
	public float getScreenScale() {
		return mScreenScale;
	}
	
	public void setScale(float scale) {
		mScreenScale = scale;
	}
	
	public void setPortraitWidth(int width) {
		mPortraitWidth = width;
	}
	
	public void setPortraitHeight(int height) {
		mPortraitHeight = height;
	}
}
