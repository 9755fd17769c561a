/*
 * Checks the daily display rules against a fresh manager holding the ten items in order. Each rule
 * takes string arguments through init and a date through setCalendar or setTodayDate, then answers
 * getCount and getItem against the manager. The tests fix the first day, the wrap past the tenth
 * item, the cap at the full library and which arguments are refused.
 */
package net.brironix.app.playboy.lib.crm;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.GregorianCalendar;

/** The display rules' edges over a library of 10 items, p0.png to p9.png. */
@RunWith(RobolectricTestRunner.class)
public class VisibleRulesTest {
	private CommResManager mgr;

	@Before
	public void setUp() {
		// Destroying first makes the ten items added here the whole list.
		CommResManager.destroyInstance();
		mgr = CommResManager.createInstance(RuntimeEnvironment.getApplication());
		for (int i = 0; i < 10; i++)
			mgr.addResItem(new ResItem(0, 0, "p" + i + ".png"));
	}

	static Calendar day(int d, int m, int y) {
		// GregorianCalendar counts months from zero, so m - 1 turns a human month number into its
		// index.
		return new GregorianCalendar(y, m - 1, d);
	}

	@Test
	public void everydayN_firstDayZeroAndWrapAround() {
		DailVisibleRule_EverydayN r = new DailVisibleRule_EverydayN();
		// With "true", day 1 of the month gives no items at all.
		r.init(new String[] {"3", "true"});
		r.setCalendar(day(1, 5, 2024));
		assertEquals(0, r.getCount(mgr));
		assertNull(r.getItem(mgr, 0));
		r.setCalendar(day(5, 5, 2024)); // day 4 of the rule: items 9, 10 -> 0, 11 -> 1
		assertEquals(3, r.getCount(mgr));
		assertEquals("p9.png", r.getItem(mgr, 0).getName());
		assertEquals("p0.png", r.getItem(mgr, 1).getName());
		r.init(new String[] {"3", "false"}); // day 5: (5-1)*3 = 12 wraps to 2
		assertEquals("p2.png", r.getItem(mgr, 0).getName());
	}

	@Test
	public void dayPlusN_growsDailyUpToAll() {
		DailVisibleRule_DayPlusN r = new DailVisibleRule_DayPlusN();
		r.init(new String[] {"3", "false"});
		r.setCalendar(day(2, 5, 2024));
		// On day 2 with "false" the rule gives 2 × 3 = 6 items; on day 4 it would give 12, which
		// is capped at the ten in the library.
		assertEquals(6, r.getCount(mgr));
		r.setCalendar(day(4, 5, 2024));
		assertEquals(10, r.getCount(mgr));
		r.init(new String[] {"3", "true"});
		// With "true" the count runs one day behind, so day 3 gives 6, the same as day 2 did with
		// "false".
		r.setCalendar(day(1, 5, 2024));
		assertEquals(0, r.getCount(mgr));
		r.setCalendar(day(3, 5, 2024));
		assertEquals(6, r.getCount(mgr));
	}

	@Test
	public void nByDate_allOnTheSpecialDayOnly() {
		DailVisibleRule_NByDate r = new DailVisibleRule_NByDate();
		// On the matching day all ten items show; on any other day only the count of 2 does.
		r.init(new String[] {"04-07", "2"});
		r.setTodayDate(day(4, 7, 2031));
		assertEquals(10, r.getCount(mgr));
		r.setTodayDate(day(5, 7, 2031));
		assertEquals(2, r.getCount(mgr));
		r.init(new String[] {"15", "x"}); // a bad count keeps the last one
		r.setTodayDate(day(16, 2, 2024));
		assertEquals(2, r.getCount(mgr));
		// A bare "15" matches that day in any month, so 15 February shows all ten.
		r.setTodayDate(day(15, 2, 2024));
		assertEquals(10, r.getCount(mgr));
	}

	@Test
	public void badArgumentsAreRefused() {
		// Missing, zero, negative and non-numeric counts are all refused by both rules.
		String[][] bad = {{"3"}, {"0", "true"}, {"-2", "false"}, {"x", "true"}};
		for (VisibleRuleIMP r : new VisibleRuleIMP[] {new DailVisibleRule_EverydayN(), new DailVisibleRule_DayPlusN()})
			for (String[] args : bad)
				assertThrows(IllegalArgumentException.class, () -> r.init(args));
		// A missing count, letters in place of numbers, and a date with slashes are refused.
		for (String[] args : new String[][] {{"04-07"}, {"aa-bb", "2"}, {"2024/07/04", "2"}})
			assertThrows(IllegalArgumentException.class, () -> new DailVisibleRule_NByDate().init(args));
	}
}
