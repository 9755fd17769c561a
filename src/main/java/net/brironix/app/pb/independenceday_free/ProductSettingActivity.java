/*
 * Settings screen that reuses SettingsActivity as is; onResume only calls the parent.
 */
package net.brironix.app.pb.independenceday_free;

import net.brironix.app.playboy.screensaver.SettingsActivity;

public class ProductSettingActivity extends SettingsActivity {
	
	@Override
	public void onResume(){
		super.onResume();
	}
}
