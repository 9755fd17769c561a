/*
 * Tests how a screen-off broadcast starts the screensaver, by sending the broadcast and reading
 * the activity start it requests. The GlobalVars flags are static and outlive a single test, so
 * setUp resets them before each one. setUp also builds ProductSettingActivity before any
 * broadcast, and the first test expects exactly one receiver registered afterwards.
 */
package net.brironix.playboy.screensaver.receiver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.brironix.app.pb.independenceday_free.ProductSettingActivity;
import net.brironix.app.playboy.screensaver.GlobalVars;

@RunWith(RobolectricTestRunner.class)
public class ScreenOnOffReceiverTest {
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		GlobalVars.isScreenSaverRunning = false;
		GlobalVars.lastScreenSaverOnPauseTime = 0;
		GlobalVars.taskAquire = false;
		Robolectric.buildActivity(ProductSettingActivity.class).setup();
		// Drops any start requests left by the activity's setup, so screenOff sees only what the
		// broadcast caused.
		shadowOf(app).clearNextStartedActivities();
	}

	private Intent screenOff() {
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		// Idling the main looper delivers the broadcast before the check. If nothing was started,
		// the result is null.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void screenOffStartsTheScreensaverInRealMode() {
		Intent started = screenOff();
		assertEquals(GlobalVars.getScreenSaverClass(app).getName(), started.getComponent().getClassName());
		assertEquals(GlobalVars.ACTIVITY_MODE_REAL, started.getIntExtra(GlobalVars.strMode, -1));
		// A successful start also sets taskAquire, which setUp cleared.
		assertTrue(GlobalVars.taskAquire);
		assertEquals(1, shadowOf(app).getRegisteredReceivers().size());
	}

	@Test
	public void screenOffStartsNothingInACallWhileRunningOrJustAfterAPause() {
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertNull(screenOff());
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		assertNull(screenOff());
		// Back to idle, so each later case tests a single condition.
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);

		GlobalVars.isScreenSaverRunning = true;
		assertNull(screenOff());
		GlobalVars.isScreenSaverRunning = false;

		// A pause 5000 ms ago blocks the start and one 8000 ms ago allows it, so the cutoff lies
		// between those two values.
		GlobalVars.lastScreenSaverOnPauseTime = System.currentTimeMillis() - 5000;
		assertNull(screenOff());
		GlobalVars.lastScreenSaverOnPauseTime = System.currentTimeMillis() - 8000;
		assertNotNull(screenOff());
	}
}
