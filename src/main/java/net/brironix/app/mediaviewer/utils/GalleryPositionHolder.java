/*
 * Keeps one gallery index for the app, stored in shared preferences with the day of the year it
 * was picked. Construction reads both and, on a new day, draws a random index unlike the old one
 * and commits index and day together. CreateInstance must run before getInstance. getPosition
 * wraps the index into the VisibleRes count, and save() writes it back with today's day.
 */
package net.brironix.app.mediaviewer.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Calendar;
import java.util.Random;

import net.brironix.app.playboy.lib.crm.VisibleRes;

public class GalleryPositionHolder {

	public static final String STR_GALLERY_POSITION_PREF_NAME = "gallery_position_pref";

	private int mPosition = -1;

	private static GalleryPositionHolder mgInstance;

	private static Context mgContext = null;

	private SharedPreferences mSharedPreferences = null;

	private Random mRandom = new Random(System.currentTimeMillis());
	
	private GalleryPositionHolder(Context context) {

		VisibleRes visibleRes = VisibleRes.getInstance();
		
		mSharedPreferences = context.getSharedPreferences(
				STR_GALLERY_POSITION_PREF_NAME, 0);

		// Needs VisibleRes to hold at least one item, since nextInt rejects a bound of 0; with
		// nothing stored, a random index in [0, count) is used.
		int position = mSharedPreferences.getInt("daily_photo_index",Math.abs(mRandom.nextInt(visibleRes.getCount())));
		
		if (position > visibleRes.getCount()){
			position = 0;
		}
		
		if (position < 0){
			position = 0;
		}
		
		// With no stored day, a random value from 0 to 364 is used, so a first run usually differs
		// from today's 1 to 366 and draws a new index.
		int lastday = mSharedPreferences.getInt("ss_day", Math.abs(mRandom.nextInt(365)));

		int dateOfYear = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);

		// pick a new daily photo, different from the previous one, once per day
		if (lastday != dateOfYear) {

			while(true) {
			
				// With one item, nextInt(1) is always 0, so an old index of 0 ends the loop at the
				// break below with nothing written.
				int nextPosition = Math.abs(mRandom.nextInt(visibleRes.getCount()));

                if (nextPosition != position) {
                    position = nextPosition;

                    SharedPreferences.Editor editor = mSharedPreferences.edit();
                    editor.putInt("daily_photo_index", nextPosition);
                    editor.putInt("ss_day", dateOfYear);

                    editor.commit();

                    break;
                } else {
                    if (visibleRes.getCount() == 1) {
                        break;
                    }
                }
			}
		}
		
		this.mPosition = position;
	}
	
	/**
	 * Compared by identity: the same Context returns the cached holder, and any other Context
	 * rebuilds it and rereads the preferences.
	 */
	public static GalleryPositionHolder CreateInstance(Context context){
		if (mgContext != context){
			mgInstance = new GalleryPositionHolder(context);
			mgContext = context;
		}
		
		return mgInstance;
	}
	
	public static GalleryPositionHolder getInstance(){
		if (mgInstance == null){
			throw new NullPointerException("Please call GalleryPositionHolder#createInstance() first!");
		}
		
		return mgInstance;
	}
	
	public void save() {
		try {

			SharedPreferences.Editor editor = mSharedPreferences.edit();
			editor.putInt("daily_photo_index", mPosition);

			int dateOfYear = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
			editor.putInt("ss_day", dateOfYear);

			editor.commit();
		} catch (Exception e) {
			Log.e("","",e);
		}
	}

	public void setPosition(int position) {

		final VisibleRes res = VisibleRes.getInstance();
		
		this.mPosition = position > res.getCount() ? position % res.getCount() :  position;
	}

	public int getPosition() {
		final VisibleRes visibleRes = VisibleRes.getInstance();
		
		int totalCount = visibleRes.getCount();

		if (totalCount > 0){
			if (mPosition >= totalCount){
				mPosition = mPosition % totalCount;
			}
		}
		
		return mPosition;
	}
	
	/**
	 * 得到图片浏览的索引，这个索引将位于1000轮的随机图片之外
	 */
	public int getMultiTimesPosition() {
		final VisibleRes visibleRes = VisibleRes.getInstance();
		
		int totalCount = visibleRes.getCount();

		if (totalCount > 0){
			if (mPosition >= totalCount){
				mPosition = mPosition % totalCount;
			}
		}
		
		// Example: 20 items and mPosition 25 give 5 + 20 * 1000 = 20005.
		return mPosition + (VisibleRes.getInstance().getCount() * 1000);
	}
}
