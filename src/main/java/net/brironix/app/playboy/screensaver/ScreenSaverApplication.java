/*
 * Restores the screen-on time and run-forever flag that SettingsActivity saved into GlobalVars,
 * then registers ScreenOnOffReceiver for screen-off broadcasts on the application context, so the
 * receiver lives as long as the process.
 */
package net.brironix.app.playboy.screensaver;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import net.brironix.playboy.screensaver.receiver.ScreenOnOffReceiver;

/**
 * ACTION_SCREEN_OFF reaches only a receiver registered at run time, so the app registers
 * ScreenOnOffReceiver once, on the application context, when it starts, with the screen-on time
 * that the settings screen kept.
 */
public class ScreenSaverApplication extends Application {
	
	@Override
	public void onCreate() {
		super.onCreate();
		SharedPreferences prefs = GlobalVars.getSharedPreferences(this);
		// The GlobalVars values act as defaults until something is saved, and
		// SettingsActivity.onPause writes these same two keys.
		GlobalVars.timeout = prefs.getLong("timeout", GlobalVars.timeout);
		GlobalVars.isRunForever = prefs.getBoolean("run_forever", GlobalVars.isRunForever);
		registerReceiver(new ScreenOnOffReceiver(), new IntentFilter(Intent.ACTION_SCREEN_OFF));
	}
}
