/*
 * Launches the screen-saver activity when the screen turns off. It skips the launch during a
 * ringing or active call, while the saver is already running, or when the saver paused too
 * recently. After a launch it sets GlobalVars.taskAquire.
 */
package net.brironix.playboy.screensaver.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import net.brironix.app.playboy.screensaver.GlobalVars;

public class ScreenOnOffReceiver extends BroadcastReceiver {
	private static final String LOG_TAG = ScreenOnOffReceiver.class
			.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if (action.equalsIgnoreCase(Intent.ACTION_SCREEN_OFF)) {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			switch (tm.getCallState()) {
			case TelephonyManager.CALL_STATE_RINGING:
			case TelephonyManager.CALL_STATE_OFFHOOK:
				// in a call: do not start the screen saver
				break;

			default:
				// The shared flags are read under GlobalVars.LOCK. A break here leaves the whole
				// switch, so no launch happens. For example, a pause 2000 ms ago with a larger
				// wait limit skips the launch.
				synchronized (GlobalVars.LOCK) {
					if (GlobalVars.isScreenSaverRunning) {
						break;
					} else if ((System.currentTimeMillis() - GlobalVars.lastScreenSaverOnPauseTime) < GlobalVars.MAX_WAIT_TIME_FROM_LAST_ONPAUSE) {
						break;
					}
				}

				Intent ssIntent = new Intent(context,
						GlobalVars.getScreenSaverClass(context));
				// A receiver context needs NEW_TASK to start an activity, and SINGLE_TOP reuses an
				// instance already on top.
				ssIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ssIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				ssIntent.putExtra(GlobalVars.strMode, GlobalVars.ACTIVITY_MODE_REAL);
				context.startActivity(ssIntent);
				GlobalVars.taskAquire = true;
			}
		} else if (action.equalsIgnoreCase(Intent.ACTION_SCREEN_ON)) {
		}
	}
}
