/*
 * Checks which rule class VisibleRes holds after MediaViewActivity starts under each form of the
 * picture_display_rule setting. ruleFor does one start per setting and reads the result by
 * reflection.
 */
package net.brironix.app.playboy.screensaver;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import net.brironix.app.playboy.lib.crm.VisibleRes;

/** picture_display_rule picks the rule that MediaViewActivity shows the library by. */
@RunWith(RobolectricTestRunner.class)
public class PictureDisplayRuleTest {

	/** Starts MediaViewActivity under the setting; gives the class name of the rule it set. */
	private String ruleFor(String setting) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		FeaturesSwitcher fs = FeaturesSwitcher.getInstance(app);
		fs.mIsMediaViewOnly = true; // the app starts MediaViewActivity only so
		fs.mPictureDisplayRule = setting;
		// Drops the shared VisibleRes so this start builds a new one under this setting. Without
		// it, every call would read the rule left by the first call.
		VisibleRes.destroyInstance();
		Robolectric.buildActivity(MediaViewActivity.class, new Intent(app, MediaViewActivity.class)).setup();
		// mDailVisibleRule is private, so it is read by reflection, and only the simple name of
		// its class is compared.
		Field f = VisibleRes.class.getDeclaredField("mDailVisibleRule");
		f.setAccessible(true);
		return f.get(VisibleRes.getInstance()).getClass().getSimpleName();
	}

	@Test
	public void eachRuleIsSelectedByItsPrefix() throws Exception {
		assertEquals("DailVisibleRule_EverydayN", ruleFor("daily_change:2,false"));
		assertEquals("DailVisibleRule_DayPlusN", ruleFor("daily_increase:1,true"));
		assertEquals("DailVisibleRule_NByDate", ruleFor("special_date_run:04-07,1"));
		// no prefix, or arguments the rule refuses: the default rule, every item
		assertEquals("DefaultRule", ruleFor("all"));
		assertEquals("DefaultRule", ruleFor("daily_change:0,true"));
	}
}
