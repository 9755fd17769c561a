package net.brironix.app.playboy.screensaver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.SlidingDrawer;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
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
		fs.mIsMediaViewOnly = true;
		fs.mPictureDisplayRule = "all";
		fs.mIsFacebookOn = fs.mIsTwitterOn = true;
		fs.isAdWhirlOn = true;
		fs.isAdWhirlOnTop = false;
		fs.mIsGridViewActive = fs.mIsSwitcherViewActive = fs.mIsRefGalleryViewActive = true;
		VisibleRes.destroyInstance();
		GlobalVars.isScreenSaverRunning = false;
		GlobalVars.timeout = 60000;
		GlobalVars.isRunForever = false;
		viewType(1);
	}

	private void viewType(int type) {
		app.getSharedPreferences("gallery_viewer", Context.MODE_PRIVATE).edit().putInt("ViewType", type).commit();
	}

	private ActivityController<MediaViewActivity> start(int mode) {
		Intent intent = new Intent(app, MediaViewActivity.class).putExtra(GlobalVars.strMode, mode);
		return Robolectric.buildActivity(MediaViewActivity.class, intent).setup();
	}

	private Menu menu(MediaViewActivity a) {
		Menu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		return menu;
	}

	private void openDialog(MediaViewActivity a) {
		MediaDialog dialog = new MediaDialog();
		dialog.setContentView(new View(a));
		dialog.show();
	}

	private View dialogContainer(MediaViewActivity a) {
		return a.findViewById(R.id.dialog_container2);
	}

	@Test
	public void opensOnVisiblePicturesInSavedViewType() {
		MediaViewActivity a = start(GlobalVars.ACTIVITY_MODE_PREVIEW).get();
		assertEquals(1, MediaViewer.getInstance().getViewType());
		assertEquals(1, ((ViewGroup) a.findViewById(R.id.mvlayout)).getChildCount());
		assertNotNull(a.findViewById(R.id.gallery1));

		VisibleRes.destroyInstance();
		fs.mPictureDisplayRule = "special_date_run:01-01-2000,0";
		ActivityController<MediaViewActivity> empty = start(GlobalVars.ACTIVITY_MODE_PREVIEW);
		assertNull(empty.get().findViewById(R.id.mvlayout));
		empty.pause().stop().destroy();
	}

	@Test
	public void menuOffersAllowedItemsByStatusAndAutoPlays() {
		fs.mIsGridViewActive = false;
		MediaViewActivity a = start(GlobalVars.ACTIVITY_MODE_PREVIEW).get();
		Menu menu = menu(a);
		assertNull(menu.findItem(MediaViewer.ORDER_GRID_VIEW));
		assertNotNull(menu.findItem(MediaViewer.ORDER_REF_GALLERY_VIEW));
		assertTrue(menu.findItem(MediaViewer.ORDER_NEXT).isVisible());

		Gallery gallery = (Gallery) a.findViewById(R.id.gallery1);
		int first = gallery.getSelectedItemPosition();
		a.onOptionsItemSelected(menu.getItem(menu.size() - 1));	// auto play
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertEquals(first + 2, gallery.getSelectedItemPosition());

		openDialog(a);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertEquals(first + 2, gallery.getSelectedItemPosition());
	}

	@Test
	public void menuStatusBeforeAndAfterTheMenuExists() {
		viewType(0);
		MediaViewActivity a = start(GlobalVars.ACTIVITY_MODE_PREVIEW).get();
		Menu menu = menu(a);
		assertFalse(menu.findItem(MediaViewer.ORDER_PREVIOUS).isVisible());
		assertFalse(menu.getItem(menu.size() - 1).isVisible());

		shadowOf(a).clickMenuItem(MediaViewer.ORDER_SWITCHER_VIEW);
		a.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		assertEquals(1, MediaViewer.getInstance().getViewType());
		assertTrue(menu.findItem(MediaViewer.ORDER_PREVIOUS).isVisible());

		openDialog(a);
		a.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		assertFalse(menu.findItem(MediaViewer.ORDER_PREVIOUS).isVisible());
	}

	@Test
	public void backClosesDialogFirstThenLeaves() {
		MediaViewActivity a = start(GlobalVars.ACTIVITY_MODE_PREVIEW).get();
		openDialog(a);
		a.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(View.GONE, dialogContainer(a).getVisibility());
		assertFalse(a.isFinishing());
		a.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
	}

	@Test
	public void pauseEndsScreensaverUnlessItsOwnDialogCausedIt() {
		ActivityController<MediaViewActivity> c = start(GlobalVars.ACTIVITY_MODE_PREVIEW);
		assertTrue(GlobalVars.isScreenSaverRunning);
		openDialog(c.get());
		c.pause();
		assertFalse(c.get().isFinishing());
		assertTrue(GlobalVars.isScreenSaverRunning);

		c.resume();
		long before = System.currentTimeMillis();
		c.pause();
		assertTrue(c.get().isFinishing());
		assertFalse(GlobalVars.isScreenSaverRunning);
		assertTrue(GlobalVars.isPaused);
		assertTrue(GlobalVars.lastScreenSaverOnPauseTime >= before);
	}

	@Test
	public void drawerStartsFacebookPageAndTwitter() {
		ActivityController<MediaViewActivity> c = start(GlobalVars.ACTIVITY_MODE_PREVIEW);
		MediaViewActivity a = c.get();
		((SlidingDrawer) a.findViewById(R.id.slidingdrawer)).animateOpen();
		a.findViewById(R.id.facebook).performClick();
		Intent page = shadowOf(a).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		c.pause();
		assertFalse(a.isFinishing());
		WebViewActivity w = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
		WebView web = (WebView) ((ViewGroup) w.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(app.getString(R.string.facebook_uri), shadowOf(web).getLastLoadedUrl());

		a.findViewById(R.id.twitter).performClick();
		Intent twitter = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, twitter.getAction());
		assertEquals(app.getString(R.string.twitter_uri), twitter.getDataString());
	}

	@Test
	public void drawerWithOneOrNoNetwork() {
		fs.mIsFacebookOn = false;
		MediaViewActivity a = start(GlobalVars.ACTIVITY_MODE_PREVIEW).get();
		assertEquals(View.GONE, a.findViewById(R.id.rl2).getVisibility());
		((SlidingDrawer) a.findViewById(R.id.slidingdrawer)).animateOpen();
		a.findViewById(R.id.facebook).performClick();
		assertEquals(app.getString(R.string.twitter_uri), shadowOf(a).getNextStartedActivity().getDataString());

		fs.mIsTwitterOn = false;
		a = start(GlobalVars.ACTIVITY_MODE_PREVIEW).get();
		assertEquals(View.GONE, a.findViewById(R.id.slidingdrawer).getVisibility());
	}

	@Test
	public void adStandInFollowsAttrAdWhirlTop() {
		MediaViewActivity a = start(GlobalVars.ACTIVITY_MODE_PREVIEW).get();
		assertEquals(1, ((ViewGroup) a.findViewById(R.id.adwhirl_on_bottom2)).getChildCount());
		assertEquals(0, ((ViewGroup) a.findViewById(R.id.adwhirl_on_top2)).getChildCount());
		fs.isAdWhirlOnTop = true;
		a = start(GlobalVars.ACTIVITY_MODE_PREVIEW).get();
		assertEquals(1, ((ViewGroup) a.findViewById(R.id.adwhirl_on_top2)).getChildCount());
	}

	@Test
	public void screenOffStartKeepsScreenOnForTimeoutOrForever() {
		start(GlobalVars.ACTIVITY_MODE_PREVIEW);
		assertNull(ShadowPowerManager.getLatestWakeLock());

		start(GlobalVars.ACTIVITY_MODE_REAL);
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(GlobalVars.timeout + 1));
		assertFalse(lock.isHeld());

		GlobalVars.isRunForever = true;
		ActivityController<MediaViewActivity> c = start(GlobalVars.ACTIVITY_MODE_REAL);
		lock = ShadowPowerManager.getLatestWakeLock();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(5));
		assertTrue(lock.isHeld());
		c.pause().destroy();
		assertFalse(lock.isHeld());
	}
}
