/*
 * Visibility rule that shows a growing prefix of the library. init reads the daily step and a
 * first-day flag, getCount multiplies the day of the month by that step and caps the result at the
 * library size, and getItem maps positions straight through. The visible items are therefore
 * always the first ones.
 */
package net.brironix.app.playboy.lib.crm;

import java.util.Calendar;

/**
 * Each day of the month N more of the items become visible, from the first item on.
 */
public class DailVisibleRule_DayPlusN implements VisibleRuleIMP{
	
	private int mNumOneday;
	private boolean mIsFirstZero;
	
	/**
	 * Made on the first getCount call and then kept, so the day stays the one of that moment until
	 * setCalendar replaces it.
	 */
	Calendar mCalendar;
	
	/**
	 * Expects {items added per day > 0, flag}; with flag "true" the first day shows none.
	 */
	@Override
	public void init(String[] arguments) {
		// Exactly two arguments are required; a first argument that is not an integer makes
		// parseInt throw NumberFormatException.
		if(arguments.length != 2)
			throw new IllegalArgumentException("Wrong illegalargument...");
		int num_1day = Integer.parseInt(arguments[0]);
		// Only the exact lower-case string counts as true; any other value means false.
		mIsFirstZero = arguments[1].equals("true");
		if(num_1day > 0)
			mNumOneday = num_1day;
		else
			throw new IllegalArgumentException("Wrong illegalargument...");
	}

	@Override
	public int getCount(CommResManager mCommResManager) {
		int totalCount = mCommResManager.getCount();
		if (mCalendar == null) {
			mCalendar = Calendar.getInstance();
		}
		
		int day = mCalendar.get(Calendar.DAY_OF_MONTH);
		// Shifts the scale so day 1 gives 0 steps and day 31 gives 30.
		if(mIsFirstZero)
			day--;
		
		// Example: 3 a day on day 5 gives 15, never more than the items there are.
		int count = day * mNumOneday;
		return count < totalCount ? count : totalCount;
	}

	@Override
	public ResItem getItem(CommResManager mCommResManager, int position) {
		return mCommResManager.getItem(position);
	}
	
	/**
	 * Replaces the calendar that getCount reads, so the count follows the date this calendar
	 * holds.
	 */
	public void setCalendar(Calendar c){
		mCalendar = c;
	}
}
