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
import java.text.SimpleDateFormat;
import java.util.Calendar;

import net.brironix.app.playboy.lib.crm.VisibleRes;

/** picture_display_rule picks the rule that MediaViewActivity shows the library by. */
@RunWith(RobolectricTestRunner.class)
public class PictureDisplayRuleTest {

	/** Starts MediaViewActivity under the rule; gives the rule's class name and the visible count. */
	private String visible(String rule) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		FeaturesSwitcher fs = FeaturesSwitcher.getInstance(app);
		fs.mIsMediaViewOnly = true; // the app starts MediaViewActivity only so
		fs.mPictureDisplayRule = rule;
		VisibleRes.destroyInstance();
		Robolectric.buildActivity(MediaViewActivity.class, new Intent(app, MediaViewActivity.class)).setup();
		Field f = VisibleRes.class.getDeclaredField("mDailVisibleRule");
		f.setAccessible(true);
		return f.get(VisibleRes.getInstance()).getClass().getSimpleName() + " " + VisibleRes.getInstance().getCount();
	}

	@Test
	public void eachRuleIsSelectedByItsPrefix() throws Exception {
		String all = visible("all");
		assertTrue(all, all.startsWith("DefaultRule "));
		int n = Integer.parseInt(all.substring(12));
		assertTrue(n >= 5);
		Calendar c = Calendar.getInstance();
		int day = c.get(Calendar.DAY_OF_MONTH);
		String today = new SimpleDateFormat("dd-MM").format(c.getTime());
		c.add(Calendar.DAY_OF_MONTH, 1);
		String tomorrow = new SimpleDateFormat("dd-MM").format(c.getTime());

		assertEquals("DailVisibleRule_EverydayN 2", visible("daily_change:2,false"));
		assertEquals("DailVisibleRule_DayPlusN " + Math.min(day - 1, n), visible("daily_increase:1,true"));
		assertEquals("DailVisibleRule_NByDate " + n, visible("special_date_run:" + today + ",1"));
		assertEquals("DailVisibleRule_NByDate 1", visible("special_date_run:" + tomorrow + ",1"));
		assertEquals(all, visible("daily_change:0,true")); // refused arguments leave every item
	}
}
