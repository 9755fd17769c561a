/*
 * Lets the user pick one of five screen-on times and the run-forever flag, and opens the preview,
 * picture and video screens. The controls are filled from GlobalVars when the screen is created.
 * The choices are written back to GlobalVars and to preferences on every pause, so leaving the
 * screen saves them.
 */
package net.brironix.app.playboy.screensaver;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;

import net.brironix.app.playboy.res.Res_GalleryActivity;
import net.brironix.app.playboy.res.VideoActivity;
import net.brironix.playboy.ads.CustomAdWhirl;

/**
 * Settings screen: preview of the screensaver, the picture and video libraries, and how long a
 * screensaver started by screen-off keeps the screen on (GlobalVars.timeout, isRunForever), kept in
 * GlobalVars.getSharedPreferences.
 */
public class SettingsActivity extends Activity implements OnClickListener {
	
	/** Screen-on times offered, in minutes. */
	private static final int[] TIMEOUT_MINUTES = { 1, 2, 5, 10, 30 };
	
	private Spinner mTimeout;
	private CheckBox mRunForever;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		
		// Each label is the minute count with " min" appended. The entry whose milliseconds equal
		// GlobalVars.timeout is preselected; for example, 300000 ms matches 5 min at index 2.
		String[] labels = new String[TIMEOUT_MINUTES.length];
		int selected = 0;
		for (int i = 0; i < TIMEOUT_MINUTES.length; i++) {
			labels[i] = TIMEOUT_MINUTES[i] + " min";
			// If no entry matches, for instance a stored 90000 ms, the spinner falls back to index
			// 0, which is 1 min.
			if (TIMEOUT_MINUTES[i] * 60000L == GlobalVars.timeout)
				selected = i;
		}
		mTimeout = (Spinner) findViewById(R.id.settings_timeout);
		mTimeout.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, labels));
		mTimeout.setSelection(selected);
		mRunForever = (CheckBox) findViewById(R.id.settings_run_forever);
		mRunForever.setChecked(GlobalVars.isRunForever);
		
		findViewById(R.id.settings_preview).setOnClickListener(this);
		findViewById(R.id.settings_pictures).setOnClickListener(this);
		findViewById(R.id.settings_videos).setOnClickListener(this);
		
		new CustomAdWhirl(this, 1);
	}
	
	@Override
	public void onClick(View v) {
		Intent intent;
		// Any click that is neither preview nor pictures opens the video library.
		if (v.getId() == R.id.settings_preview) {
			intent = new Intent(this, GlobalVars.getScreenSaverClass(this));
			intent.putExtra(GlobalVars.strMode, GlobalVars.ACTIVITY_MODE_PREVIEW);
		} else if (v.getId() == R.id.settings_pictures) {
			intent = new Intent(this, Res_GalleryActivity.class);
		} else {
			intent = new Intent(this, VideoActivity.class);
		}
		startActivity(intent);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Minutes become milliseconds as a long, so position 4 gives 30 * 60000 = 1800000. The
		// commit writes synchronously before the next screen takes over.
		GlobalVars.timeout = TIMEOUT_MINUTES[mTimeout.getSelectedItemPosition()] * 60000L;
		GlobalVars.isRunForever = mRunForever.isChecked();
		GlobalVars.getSharedPreferences(this).edit()
				.putLong("timeout", GlobalVars.timeout)
				.putBoolean("run_forever", GlobalVars.isRunForever)
				.commit();
	}
}
