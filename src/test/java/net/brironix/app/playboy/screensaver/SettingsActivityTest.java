package net.brironix.app.playboy.screensaver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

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
		GlobalVars.getSharedPreferences(app).edit().clear().commit();
		GlobalVars.timeout = 60000;
		GlobalVars.isRunForever = false;
	}

	private ActivityController<ProductSettingActivity> launch() {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(ProductSettingActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(ProductSettingActivity.class, intent).setup();
	}

	private String started(ProductSettingActivity a, int button) {
		a.findViewById(button).performClick();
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

		((Spinner) a.findViewById(R.id.settings_timeout)).setSelection(2);
		((CheckBox) a.findViewById(R.id.settings_run_forever)).setChecked(true);
		c.pause().stop().destroy();
		GlobalVars.timeout = 60000;
		GlobalVars.isRunForever = false;

		a = launch().get();
		assertEquals(5 * 60000, GlobalVars.timeout);
		assertTrue(GlobalVars.isRunForever);
		assertEquals(2, ((Spinner) a.findViewById(R.id.settings_timeout)).getSelectedItemPosition());
		assertTrue(((CheckBox) a.findViewById(R.id.settings_run_forever)).isChecked());
	}

	@Test
	public void adStandInSitsAtTheBottom() {
		ProductSettingActivity a = launch().get();
		assertEquals(1, ((ViewGroup) a.findViewById(R.id.settings_adwhirl_on_bottom)).getChildCount());
	}
}
