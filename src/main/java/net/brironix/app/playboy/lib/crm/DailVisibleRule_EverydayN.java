/*
 * Visibility rule that shows a fixed number of items per day and picks a window that moves forward
 * with the day of the month, wrapping around the library.
 */
package net.brironix.app.playboy.lib.crm;

import java.util.Calendar;

public class DailVisibleRule_EverydayN implements VisibleRuleIMP{
	
	private int mNumOneday;
	private boolean mIsFirstZero;

	int mDay = 0;
	
	Calendar mCalendar;
	
	/**
	 * Expects exactly two arguments: the count per day (above zero) and "true" to show nothing on
	 * the first of the month.
	 */
	@Override
	public void init(String[] arguments) {
		if(arguments.length != 2)
			throw new IllegalArgumentException("Wrong illegalargument...");
		int num_1day = Integer.parseInt(arguments[0]);
		mIsFirstZero = arguments[1].equals("true");
		if(num_1day > 0)
			mNumOneday = num_1day;
		else
			throw new IllegalArgumentException("Wrong illegalargument...");
	}

	@Override
	public int getCount(CommResManager mCommResManager) {
		if(mCommResManager.getCount() <= 0)
			return 0;		
		
		// The calendar is created once and cached, so the day stays fixed until setCalendar
		// replaces it.
		if (mCalendar == null) {
			mCalendar = Calendar.getInstance();
		}
		
		if (mIsFirstZero &&  mCalendar.get(Calendar.DAY_OF_MONTH) == 1){
			return 0;
		}		
		return mNumOneday;
	}

	@Override
	public ResItem getItem(CommResManager mCommResManager, int position) {
		int totalCount = mCommResManager.getCount();
		if (mCalendar == null) {
			//不初始化这个，直接用会报错
			mCalendar = (Calendar) Calendar.getInstance().clone();
		}
		
		mDay = mCalendar.get(Calendar.DAY_OF_MONTH);	

		if(mIsFirstZero){
			mDay--;
			if(mDay ==0)
				return null;
		}
		
		// Example: 3 per day on the 5th with the flag off gives index 12 to 14; with 10 items, 12
		// wraps to 2.
		int index = (mDay -1)*mNumOneday + (position);

		if(index >= totalCount)
			index = index % totalCount; //简单处理
		
		return mCommResManager.getItem(index);
	}
	
	/**
	 * Replaces the calendar used by both getCount and getItem.
	 */
	public void setCalendar(Calendar c){
		mCalendar = c;
	}

}
