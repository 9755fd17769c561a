/*
 * Visibility rule that shows a fixed number of items on ordinary days and the whole library on one
 * special date. That date is matched by day only, by day and month, or by the full date. init
 * parses the date and the normal count, getCount compares today against the date, and getItem
 * passes the position straight through.
 */
package net.brironix.app.playboy.lib.crm;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DailVisibleRule_NByDate implements VisibleRuleIMP{
	
	/**
	 * Each formatter uses the default locale.
	 */
	private SimpleDateFormat mSdf_DDMMYYYY = new SimpleDateFormat("dd-MM-yyyy");
	private SimpleDateFormat mSdf_DDMM = new SimpleDateFormat("dd-MM");
	private SimpleDateFormat mSdf_DD = new SimpleDateFormat("dd");
	
	private final static int TYPE_DDMMYYYY = 0;
	private final static int TYPE_DDMM = 1;
	private final static int TYPE_DD = 2;
	
	private int mNormalDayNum;
	private Calendar mSpecialDay;
	private int mSpecialType;
	
	private Calendar mTodayDate;
	
	/**
	 * Defaults: one item per day, and a day-only match against today's date until init replaces
	 * it.
	 */
	public DailVisibleRule_NByDate(){
		mNormalDayNum = 1;
		mSpecialDay = (Calendar) Calendar.getInstance().clone();
		mSpecialType = TYPE_DD;
	}
 	
	@Override
	public void init(String[] arguments) {
		if(arguments.length != 2)
			throw new IllegalArgumentException("Wrong illegalargument...");
		String date = arguments[0].trim();
		
		// A bad number is logged and the previous count is kept.
		try{
			mNormalDayNum = Integer.parseInt(arguments[1]);
		}catch(Exception e){
			Log.e("","",e);
		}

		try{
			// the length of the date string selects its format
			int argLength = date.length();
			switch(argLength){
			case 2:
				// A day-only parse yields a date in 1970, but only DAY_OF_MONTH is compared later.
				mSpecialDay.setTimeInMillis(mSdf_DD.parse(date).getTime());
				mSpecialType = TYPE_DD;
				break;
			case 5:
				mSpecialDay.setTimeInMillis(mSdf_DDMM.parse(date).getTime());
				mSpecialType = TYPE_DDMM;
				break;
			case 10:
				mSpecialDay.setTimeInMillis(mSdf_DDMMYYYY.parse(date).getTime());
				mSpecialType = TYPE_DDMMYYYY;
				break;
			// An unknown length is only logged; the earlier special day and type stay in effect.
			default:
				Log.e("DailVisibleRule_NByDate", "Illegal date format!");
				break;
			}
		}catch(Exception e){
			Log.e("","",e);
			throw new IllegalArgumentException(e);
		}
	}
	
	public void setTodayDate(Calendar calendar){
		mTodayDate = calendar;
	}

	@Override
	public int getCount(CommResManager mCommResManager) {
		boolean isReturnAll = false;
		// Today's date is cached after the first call, so it stays fixed unless setTodayDate
		// replaces it.
		if(mTodayDate == null)
			mTodayDate = Calendar.getInstance();
		
		int todayDay = mTodayDate.get(Calendar.DAY_OF_MONTH);
		int todayMonth = mTodayDate.get(Calendar.MONTH);
		int todayYear = mTodayDate.get(Calendar.YEAR);
		
		// Example: "15-08" selects TYPE_DDMM, so every 15 August in any year returns the full
		// count.
		switch(mSpecialType){
		default:
			isReturnAll = false;
			break;
		case TYPE_DDMMYYYY:
			if(todayDay == mSpecialDay.get(Calendar.DAY_OF_MONTH)
					&& todayMonth == mSpecialDay.get(Calendar.MONTH)
					&& todayYear == mSpecialDay.get(Calendar.YEAR)){
				isReturnAll = true;
			}else{
				isReturnAll = false;
			}
			break;
		case TYPE_DDMM:
			if(todayDay == mSpecialDay.get(Calendar.DAY_OF_MONTH)
					&& todayMonth == mSpecialDay.get(Calendar.MONTH)){
				isReturnAll = true;
			}else{
				isReturnAll = false;
			}
			break;
		case TYPE_DD:
			if(todayDay == mSpecialDay.get(Calendar.DAY_OF_MONTH)){
				isReturnAll = true;
			}else{
				isReturnAll = false;
			}
			break;
		}

		
		if(isReturnAll)
			return mCommResManager.getCount();
		else{
			return mNormalDayNum;
		}
	}

	/**
	 * Position maps directly to the manager's list; the caller must keep it below getCount.
	 */
	@Override
	public ResItem getItem(CommResManager mCommResManager, int position) {
		return mCommResManager.getItem(position);
	}
}
