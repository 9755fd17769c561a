package net.brironix.app.playboy.screensaver;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;

import net.brironix.playboy.screensaver.receiver.ScreenOnOffReceiver;

/**
 * ACTION_SCREEN_OFF reaches only a receiver registered at run time, so the app registers
 * ScreenOnOffReceiver once, on the application context, when it starts.
 */
public class ScreenSaverApplication extends Application {
	
	@Override
	public void onCreate() {
		super.onCreate();
		registerReceiver(new ScreenOnOffReceiver(), new IntentFilter(Intent.ACTION_SCREEN_OFF));
	}
}
