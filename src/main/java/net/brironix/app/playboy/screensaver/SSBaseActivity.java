/*
 * Abstract activity that runs the screensaver's life cycle and menu, while subclasses supply the
 * mode changes and the pause flag. Every change to the shared GlobalVars fields happens under
 * GlobalVars.LOCK, so they are always updated together. Auto play is a self-reposting runnable
 * that sends ORDER_NEXT to changeMode every five seconds until stopPlay removes it. A pause that
 * ends the screensaver always calls stopPlay before finishing.
 */
package net.brironix.app.playboy.screensaver;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import net.brironix.app.mediaviewer.MediaViewer;
import net.brironix.app.mediaviewer.utils.MediaDialog;

/**
 * Base of the screensaver screens. Keeps the running state in GlobalVars for ScreenOnOffReceiver,
 * ends the screensaver on a pause that it did not cause itself, holds the screen on when started by
 * screen-off (MODE ACTIVITY_MODE_REAL), and owns the menu whose item ids are MediaViewer's orders.
 */
public abstract class SSBaseActivity extends Activity {
	
	/** Menu item of the auto play, handled here; every other item goes to changeMode. */
	private static final int MENU_AUTO_PLAY = 200;
	
	/**
	 * Milliseconds between two auto-play steps, and before the first one.
	 */
	private static final long AUTO_PLAY_DELAY = 5000;
	
	protected FeaturesSwitcher mFeaturesSwitcher;
	
	protected Menu mMenu = null;
	
	/**
	 * Set once the menu is built, so setMenuStatus knows it may touch the items.
	 */
	protected boolean mCreateOptionsMenuOK = false;
	
	/**
	 * The last status asked for, 1 at start; it is applied to the menu when the menu is built.
	 */
	private int mMenuStatus = 1;
	
	/**
	 * Read from the launching intent; preview when the extra is missing.
	 */
	private int mMode = GlobalVars.ACTIVITY_MODE_PREVIEW;
	
	private PowerManager.WakeLock mWakeLock = null;
	
	private Handler mPlayHandler = new Handler();
	
	private Runnable mPlayRunnable = new Runnable() {
		@Override
		public void run() {
			changeMode(MediaViewer.ORDER_NEXT);
			// Reposting from inside keeps it going; removeCallbacks in stopPlay is the only thing
			// that stops it.
			mPlayHandler.postDelayed(this, AUTO_PLAY_DELAY);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFeaturesSwitcher = FeaturesSwitcher.getInstance(this);
		mMode = getIntent().getIntExtra(GlobalVars.strMode, GlobalVars.ACTIVITY_MODE_PREVIEW);
		// started by screen-off: show over the lock screen and keep the screen on for the timeout
		if (mMode == GlobalVars.ACTIVITY_MODE_REAL) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			// ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is taken, and SCREEN_BRIGHT
			// keeps it on at full brightness.
			mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "screensaver:keep");
			synchronized (GlobalVars.LOCK) {
				// With run-forever set, the lock has no timeout and stays until onDestroy;
				// otherwise it lapses after GlobalVars.timeout milliseconds.
				if (GlobalVars.isRunForever)
					mWakeLock.acquire();
				else
					mWakeLock.acquire(GlobalVars.timeout);
				// Cleared under the same lock as the acquire.
				GlobalVars.taskAquire = false;
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		synchronized (GlobalVars.LOCK) {
			GlobalVars.isScreenSaverRunning = true;
			GlobalVars.isPaused = false;
			// The resume time is stamped under the same lock as the running flags.
			GlobalVars.lastScreenSaverResumeTime = System.currentTimeMillis();
		}
		// back from our own dialog or page: the next pause ends the screensaver again
		setDontDoAnythingOnPause(false);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		synchronized (GlobalVars.LOCK) {
			// isPaused is set on every pause, even one that keeps the screensaver running.
			GlobalVars.isPaused = true;
			// paused by its own dialog or page: keep running, unless it is finishing
			if (getDontDoAnythingOnPause() && !isFinishing())
				return;
			GlobalVars.isScreenSaverRunning = false;
			GlobalVars.lastScreenSaverOnPauseTime = System.currentTimeMillis();
		}
		// Auto play stops before finishing, so no step is posted after the activity ends.
		stopPlay();
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The isHeld check skips a timed lock that has already lapsed, and mWakeLock is null in
		// preview mode.
		if (mWakeLock != null && mWakeLock.isHeld())
			mWakeLock.release();
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is always consumed; the subclass decides whether it ends the screensaver.
			if (canExitScreenSaver())
				finish();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		mMenu = menu;
		// A view item appears only when its feature is switched on; previous, next and auto play
		// are always added, so setMenuStatus always finds them.
		if (mFeaturesSwitcher.mIsGridViewActive)
			menu.add(Menu.NONE, MediaViewer.ORDER_GRID_VIEW, Menu.NONE, "Grid");
		if (mFeaturesSwitcher.mIsSwitcherViewActive)
			menu.add(Menu.NONE, MediaViewer.ORDER_SWITCHER_VIEW, Menu.NONE, "Switcher");
		if (mFeaturesSwitcher.mIsRefGalleryViewActive)
			menu.add(Menu.NONE, MediaViewer.ORDER_REF_GALLERY_VIEW, Menu.NONE, "Gallery");
		menu.add(Menu.NONE, MediaViewer.ORDER_PREVIOUS, Menu.NONE, "Previous");
		menu.add(Menu.NONE, MediaViewer.ORDER_NEXT, Menu.NONE, "Next");
		menu.add(Menu.NONE, MENU_AUTO_PLAY, Menu.NONE, "Auto play");
		mCreateOptionsMenuOK = true;
		// Applies a status that was set before the menu existed.
		setMenuStatus(mMenuStatus);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == MENU_AUTO_PLAY) {
			// Removing first keeps repeated taps from stacking two runnables; the first step comes
			// after the delay.
			stopPlay();
			mPlayHandler.postDelayed(mPlayRunnable, AUTO_PLAY_DELAY);
		} else {
			changeMode(item.getItemId());
			// no menu key refreshes the action bar's menu: the order closed any dialog
			setMenuStatus(MediaViewer.getInstance().getViewType() == MediaViewer.VIEW_TYPE_GRID ? 2 : 1);
		}
		return true;
	}
	
	/**
	 * 1: switcher and gallery views, every item; 2: grid view or an open dialog, the view types
	 * only. Before the menu exists the status is kept and applied when it is made.
	 */
	protected void setMenuStatus(int status) {
		mMenuStatus = status;
		if (mCreateOptionsMenuOK && null != mMenu) {
			// Items are hidden rather than removed, so their ids stay in the menu.
			mMenu.findItem(MediaViewer.ORDER_PREVIOUS).setVisible(status == 1);
			mMenu.findItem(MediaViewer.ORDER_NEXT).setVisible(status == 1);
			mMenu.findItem(MENU_AUTO_PLAY).setVisible(status == 1);
		}
	}
	
	/** Closes an open dialog of the gallery; returns whether one was open. */
	protected boolean closeDialog() {
		FrameLayout f = (FrameLayout) findViewById(MediaDialog.getDialogContainerId());
		if (f != null && f.getVisibility() == View.VISIBLE) {
			f.removeAllViews();
			f.setVisibility(View.GONE);
			// With the dialog gone, a later pause ends the screensaver again.
			setDontDoAnythingOnPause(false);
			return true;
		}
		return false;
	}
	
	/** Stops the auto play that the menu started. */
	protected void stopPlay() {
		// Does nothing when no step is posted.
		mPlayHandler.removeCallbacks(mPlayRunnable);
	}
	
	/** Carries out a menu order (MediaViewer.ORDER_*). */
	protected abstract void changeMode(int id);
	
	protected abstract boolean canExitScreenSaver();
	
	protected abstract boolean getDontDoAnythingOnPause();
	
	public abstract void setDontDoAnythingOnPause(boolean active);
}
