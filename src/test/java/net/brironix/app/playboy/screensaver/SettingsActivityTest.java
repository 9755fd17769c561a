/*
 * Drives ProductSettingActivity as the launcher opens it: its buttons start the preview, pictures
 * and videos screens. The timeout and run-forever choices it keeps are read back by a later
 * Application.onCreate, as in a new process. The timeout is proven by a screen-off start whose
 * wake lock is released only after 30 minutes of looper time.
 */
package net.brironix.app.playboy.screensaver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Spinner;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

import net.brironix.app.pb.independenceday_free.ProductSettingActivity;
import net.brironix.app.playboy.res.Res_GalleryActivity;
import net.brironix.app.playboy.res.VideoActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
	private Context app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		FeaturesSwitcher.getInstance(app).isAdWhirlOn = true;
		FeaturesSwitcher.getInstance(app).mIsMediaViewOnly = false; // as the shipped is_media_view_only
		// Settings live in shared preferences and in GlobalVars statics, so both are set back to a
		// known start before each test; a value left by another test would change what onCreate
		// reads.
		GlobalVars.getSharedPreferences(app).edit().clear().commit();
		GlobalVars.timeout = 60000;
		GlobalVars.isRunForever = false;
		GlobalVars.isScreenSaverRunning = false;
		GlobalVars.lastScreenSaverOnPauseTime = 0;
	}

	private ActivityController<ProductSettingActivity> launch() {
		// Resolves the launcher entry through the package manager rather than naming the activity,
		// so the test also proves ProductSettingActivity is the launcher.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(ProductSettingActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(ProductSettingActivity.class, intent).setup();
	}

	private String started(ProductSettingActivity a, int button) {
		a.findViewById(button).performClick();
		// getNextStartedActivity takes the intent off the queue, so each call sees only the start
		// made by its own click.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void launcherOpensPreviewLibrariesAndKeepsTimeout() {
		ActivityController<ProductSettingActivity> c = launch();
		ProductSettingActivity a = c.get();
		a.findViewById(R.id.settings_preview).performClick();
		Intent preview = shadowOf(a).getNextStartedActivity();
		assertEquals(GlobalVars.getScreenSaverClass(app).getName(), preview.getComponent().getClassName());
		assertEquals(GlobalVars.ACTIVITY_MODE_PREVIEW, preview.getIntExtra(GlobalVars.strMode, -1));
		assertEquals(Res_GalleryActivity.class.getName(), started(a, R.id.settings_pictures));
		assertEquals(VideoActivity.class.getName(), started(a, R.id.settings_videos));

		((Spinner) a.findViewById(R.id.settings_timeout)).setSelection(4);
		// The spinner choice is kept by the time the screen is closed; the checks below read it
		// back from storage, not from this activity.
		c.pause().stop().destroy();

		// a fresh process that doesn't open the settings screen: a screen-off start keeps 30 min
		GlobalVars.timeout = 60000;
		((Application) app).onCreate();
		// The static timeout was set back to one minute just above, so a 30 minute lock can only
		// come from the stored choice that onCreate reloaded. The broadcast has the receiver queue
		// the screensaver's start, which is built from that intent.
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		Robolectric.buildActivity(VideoScreenSaver.class, shadowOf((Application) app).getNextStartedActivity()).setup();
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		// Still held at 29 minutes and released one minute later, which pins the timeout to 30
		// minutes rather than to merely more than one.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(29));
		assertTrue(lock.isHeld());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		assertFalse(lock.isHeld());

		// the settings screen shows what it kept; run forever is kept as well
		c = launch();
		assertEquals(4, ((Spinner) c.get().findViewById(R.id.settings_timeout)).getSelectedItemPosition());
		((CheckBox) c.get().findViewById(R.id.settings_run_forever)).setChecked(true);
		c.pause();
		// Cleared after the pause, so the true value read below can only come from what the pause
		// stored.
		GlobalVars.isRunForever = false;
		((Application) app).onCreate();
		assertTrue(GlobalVars.isRunForever);
	}

	@Test
	public void adStandInSitsAtTheBottom() {
		ProductSettingActivity a = launch().get();
		assertEquals(1, ((ViewGroup) a.findViewById(R.id.settings_adwhirl_on_bottom)).getChildCount());
	}
}
