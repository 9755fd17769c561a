/*
 * Drives the screensaver MediaViewActivity. setUp turns on every feature of the shared
 * FeaturesSwitcher, shows all pictures and stores view type 1. The tests cover the view picked
 * from the "gallery_viewer" preference, the overflow menu and auto play, the back, home and pause
 * rules that end the screensaver, the drawer's network buttons, where the ad container goes, and
 * the wake lock held in real mode. GlobalVars and the VisibleRes singleton are static and outlive
 * a test, so setUp resets them each time. overflow and tapPicture are static so other tests can
 * use them.
 */
package net.brironix.app.playboy.screensaver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static net.brironix.app.mediaviewer.MediaViewerTest.find;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ActionMenuView;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SlidingDrawer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowPowerManager;

import net.brironix.app.mediaviewer.MediaViewer;
import net.brironix.app.mediaviewer.utils.MediaDialog;
import net.brironix.app.playboy.lib.crm.VisibleRes;

@RunWith(RobolectricTestRunner.class)
public class MediaViewActivityTest {
	private Context app;
	private FeaturesSwitcher fs;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		fs = FeaturesSwitcher.getInstance(app);
		// The flags are set on the shared instance itself. Each test starts with every feature on
		// and changes only what it checks.
		fs.mIsMediaViewOnly = true;
		fs.mPictureDisplayRule = "all";
		fs.mIsFacebookOn = fs.mIsTwitterOn = true;
		fs.isAdWhirlOn = true;
		fs.isAdWhirlOnTop = false;
		fs.mIsGridViewActive = fs.mIsSwitcherViewActive = fs.mIsRefGalleryViewActive = true;
		// Dropped so that the next start builds it under the rule just set.
		VisibleRes.destroyInstance();
		GlobalVars.isScreenSaverRunning = false;
		// 60000 ms is the span the wake-lock test waits past.
		GlobalVars.timeout = 60000;
		GlobalVars.isRunForever = false;
		viewType(1);
	}

	private void viewType(int type) {
		// commit writes synchronously, so the value is stored before the activity reads it at
		// start.
		app.getSharedPreferences("gallery_viewer", Context.MODE_PRIVATE).edit().putInt("ViewType", type).commit();
	}

	private ActivityController<MediaViewActivity> start(int mode) {
		Intent intent = new Intent(app, MediaViewActivity.class).putExtra(GlobalVars.strMode, mode);
		// setup takes the activity through create, start and resume.
		return Robolectric.buildActivity(MediaViewActivity.class, intent).setup();
	}

	private void openDialog(MediaViewActivity a) {
		// An open dialog over the activity; the tests use it to show that auto play stops and the
		// menu narrows.
		MediaDialog dialog = new MediaDialog();
		dialog.setContentView(new View(a));
		dialog.show();
	}

	private View dialogContainer(MediaViewActivity a) {
		return a.findViewById(R.id.dialog_container2);
	}

	/** Taps the action bar's overflow button, then the item titled tap (if any); gives the titles it offered. */
	static List<String> overflow(Activity a, String tap) {
		// the action bar takes a changed menu on its next frame
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		find(find(a.getWindow().getDecorView(), ActionMenuView.class), ImageButton.class).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Titles are read from the items of the popup Robolectric recorded last.
		ListView list = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			titles.add(((MenuItem) list.getAdapter().getItem(i)).getTitle().toString());
		if (titles.contains(tap))
			list.performItemClick(null, titles.indexOf(tap), 0);
		else
			ShadowListPopupWindow.getLatestListPopupWindow().dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		return titles;
	}

	/** A real tap on the first picture of the grid: it opens in the dialog. */
	public static void tapPicture(Activity a) {
		GridView grid = find(a.getWindow().getDecorView(), GridView.class);
		int i = 0;
		// Skips to the first item with media 0. The grid child at that index is taken as its cell,
		// so those cells must be laid out.
		while (VisibleRes.getInstance().getItem(i).getMedia() != 0)
			i++;
		View cell = grid.getChildAt(i);
		// Down and up share one time and hit 5 pixels inside the cell's top-left corner, which
		// together make a tap.
		long t = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
			grid.dispatchTouchEvent(MotionEvent.obtain(t, t, action, cell.getLeft() + 5, cell.getTop() + 5, 0));
		// Idles one second so the tap's delayed handling runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		ViewGroup dialog = (ViewGroup) a.findViewById(MediaDialog.getDialogContainerId());
		assertEquals(View.VISIBLE, dialog.getVisibility());
		assertTrue(dialog.getChildAt(0) instanceof ImageView);
	}

	@Test
	public void opensOnVisiblePicturesInSavedViewType() {
		MediaViewActivity a = start(GlobalVars.ACTIVITY_MODE_PREVIEW).get();
		assertEquals(1, MediaViewer.getInstance().getViewType());
		assertEquals(1, ((ViewGroup) a.findViewById(R.id.mvlayout)).getChildCount());
		assertNotNull(a.findViewById(R.id.gallery1));

		VisibleRes.destroyInstance();
		// A date that never comes, with a count of 0, leaves nothing visible, so the mvlayout view
		// is never made.
		fs.mPictureDisplayRule = "special_date_run:01-01-2000,0";
		ActivityController<MediaViewActivity> empty = start(GlobalVars.ACTIVITY_MODE_PREVIEW);
		assertNull(empty.get().findViewById(R.id.mvlayout));
		empty.pause().stop().destroy();
	}

	@Test
	public void actionBarMenuOffersAllowedItemsByStatusAndTheyActAndAutoPlay() {
		// With the reference gallery off and grid type 0 saved, the menu offers only the two view
		// types.
		fs.mIsRefGalleryViewActive = false;
		viewType(0);
		MediaViewActivity a = start(GlobalVars.ACTIVITY_MODE_PREVIEW).get();
		// the grid view offers the view types only
		assertEquals(Arrays.asList("Grid", "Switcher"), overflow(a, "Switcher"));
		assertEquals(1, MediaViewer.getInstance().getViewType());
		Gallery strip = (Gallery) a.findViewById(R.id.gallery1);
		int first = strip.getSelectedItemPosition();
		assertTrue(overflow(a, "Next").contains("Previous"));
		// Next moves the strip's selection by exactly one.
		assertEquals(first + 1, strip.getSelectedItemPosition());
		overflow(a, "Auto play");
		// Eleven seconds of auto play move the strip two more places.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertEquals(first + 3, strip.getSelectedItemPosition());

		// a dialog stops the auto play, and with it the menu key leaves the view types only
		openDialog(a);
		// With the dialog open, another eleven seconds leave the position where it was.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertEquals(first + 3, strip.getSelectedItemPosition());
		a.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		assertFalse(overflow(a, null).contains("Previous"));
	}

	/**
	 * Returns the activity started by the broadcast, or null when none was started.
	 */
	private Intent screenOff() {
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf((Application) app).getNextStartedActivity();
	}

	@Test
	public void aPauseKeepsAnOpenPictureAndAfterItClosedBackAndHomeEndTheScreensaver() {
		viewType(0);
		// When home is true, a pause after the dialog has closed ends the screensaver. Otherwise a
		// pause with the picture open keeps it, and it ends only after a second back and a pause.
		for (boolean home : new boolean[] { true, false }) {
			ActivityController<MediaViewActivity> c = start(GlobalVars.ACTIVITY_MODE_PREVIEW);
			MediaViewActivity a = c.get();
			tapPicture(a);
			if (!home) {
				c.pause();
				assertFalse(a.isFinishing());
				assertTrue(GlobalVars.isScreenSaverRunning);
				c.resume();
			}
			a.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			assertEquals(View.GONE, dialogContainer(a).getVisibility());
			assertFalse(a.isFinishing());
			if (!home)
				a.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			c.pause();
			assertTrue(a.isFinishing());
			assertFalse(GlobalVars.isScreenSaverRunning);
		}
		// the pause time was kept: screen-off starts the screensaver again only 7 s after it
		assertNull(screenOff());
		// The pauses above set lastScreenSaverOnPauseTime. Moving it back by
		// MAX_WAIT_TIME_FROM_LAST_ONPAUSE lets the next screen-off start the screensaver class.
		GlobalVars.lastScreenSaverOnPauseTime -= GlobalVars.MAX_WAIT_TIME_FROM_LAST_ONPAUSE;
		assertEquals(GlobalVars.getScreenSaverClass(app).getName(), screenOff().getComponent().getClassName());
	}

	@Test
	public void drawerStartsFacebookPageAndTwitter() {
		ActivityController<MediaViewActivity> c = start(GlobalVars.ACTIVITY_MODE_PREVIEW);
		MediaViewActivity a = c.get();
		((SlidingDrawer) a.findViewById(R.id.slidingdrawer)).animateOpen();
		a.findViewById(R.id.facebook).performClick();
		Intent page = shadowOf(a).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		// Leaving for the page pauses the activity but does not finish it.
		c.pause();
		assertFalse(a.isFinishing());
		WebViewActivity w = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
		// The WebView is the first child of the content view, and it loaded facebook_uri.
		WebView web = (WebView) ((ViewGroup) w.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(app.getString(R.string.facebook_uri), shadowOf(web).getLastLoadedUrl());

		c.resume();
		a.findViewById(R.id.twitter).performClick();
		Intent twitter = shadowOf(a).getNextStartedActivity();
		// The second button opens twitter_uri with ACTION_VIEW, not inside the app.
		assertEquals(Intent.ACTION_VIEW, twitter.getAction());
		assertEquals(app.getString(R.string.twitter_uri), twitter.getDataString());
		// back before the browser shows: the screensaver still ends
		a.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		c.pause();
		assertFalse(GlobalVars.isScreenSaverRunning);
	}

	@Test
	public void drawerWithOneOrNoNetwork() {
		fs.mIsFacebookOn = false;
		MediaViewActivity a = start(GlobalVars.ACTIVITY_MODE_PREVIEW).get();
		// With one network off, rl2 is hidden and the remaining button, id facebook, opens the
		// twitter URI.
		assertEquals(View.GONE, a.findViewById(R.id.rl2).getVisibility());
		((SlidingDrawer) a.findViewById(R.id.slidingdrawer)).animateOpen();
		a.findViewById(R.id.facebook).performClick();
		assertEquals(app.getString(R.string.twitter_uri), shadowOf(a).getNextStartedActivity().getDataString());

		fs.mIsTwitterOn = false;
		a = start(GlobalVars.ACTIVITY_MODE_PREVIEW).get();
		// With both networks off, the whole drawer is hidden.
		assertEquals(View.GONE, a.findViewById(R.id.slidingdrawer).getVisibility());
	}

	@Test
	public void adStandInFollowsAttrAdWhirlTop() {
		MediaViewActivity a = start(GlobalVars.ACTIVITY_MODE_PREVIEW).get();
		// The ad view sits in the bottom container while isAdWhirlOnTop is false, and in the top
		// one after a restart with it true.
		assertEquals(1, ((ViewGroup) a.findViewById(R.id.adwhirl_on_bottom2)).getChildCount());
		assertEquals(0, ((ViewGroup) a.findViewById(R.id.adwhirl_on_top2)).getChildCount());
		fs.isAdWhirlOnTop = true;
		a = start(GlobalVars.ACTIVITY_MODE_PREVIEW).get();
		assertEquals(1, ((ViewGroup) a.findViewById(R.id.adwhirl_on_top2)).getChildCount());
	}

	@Test
	public void screenOffStartKeepsScreenOnForTimeoutOrForever() {
		start(GlobalVars.ACTIVITY_MODE_PREVIEW);
		// Preview mode takes no wake lock.
		assertNull(ShadowPowerManager.getLatestWakeLock());

		start(GlobalVars.ACTIVITY_MODE_REAL);
		// Real mode holds a wake lock that is released once GlobalVars.timeout has passed.
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(GlobalVars.timeout + 1));
		assertFalse(lock.isHeld());

		// With isRunForever the lock is still held after five hours and is released only when the
		// activity is destroyed.
		GlobalVars.isRunForever = true;
		ActivityController<MediaViewActivity> c = start(GlobalVars.ACTIVITY_MODE_REAL);
		lock = ShadowPowerManager.getLatestWakeLock();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(5));
		assertTrue(lock.isHeld());
		c.pause().destroy();
		assertFalse(lock.isHeld());
	}
}
