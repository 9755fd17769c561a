package net.brironix.app.playboy.screensaver;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.adwhirl.adapters.InMobiAdapter;
import com.adwhirl.adapters.MillennialAdapter;

import net.brironix.app.playboy.screensaver.video.FireworksFrameLayout;
import net.brironix.app.playboy.screensaver.video.FireworksImageView;
import net.brironix.app.playboy.screensaver.video.VFrameLayout;

/**
 * Process-wide static state shared by the screensaver activities. Nothing here is synchronized;
 * LOCK is exposed for callers that need to coordinate.
 */
public class GlobalVars {
	
	/** STATIC AREA FOR INDICATER APP RUNNING MODE ***/ 
	
	public final static int ACTIVITY_MODE_REAL = 0;
	
	public final static int ACTIVITY_MODE_PREVIEW = 1;
	
	public final static String strMode = "MODE";
	

	/** STATIC AREA FOR START SETTINGS , TELL SETTINGS THAT WE WERE FROM THE SCREENSAVER ***/ 
	
	public static final String strSettingStartByScreenSaver = "SETTINIG_START_BY";
	
	/**** STATIC AREA FOR UPDATES MODE ***********/
	
	public static boolean isRunForever = false;					// set this to true so screensaver will wake forever
	
	/**
	 * In milliseconds: 1000 * 60 = 60000, which is 60 seconds.
	 */
	public   static long timeout  = 1000*60;					// default 60 seconds
	
	public static long lastScreenSaverResumeTime = 0;
	
	public static long lastScreenSaverOnPauseTime = 0;
	
	/**
	 * In milliseconds, so 7000 means 7 seconds.
	 */
	public static final int MAX_WAIT_TIME_FROM_LAST_ONPAUSE = 7000;
	
	public static boolean isPaused = true;
	
	/*** AREA FOR EACH SCR RUN MODE *******************/
	
	public static final int ACTIVITY_IS_RUNNING = -1;
	
	public static final Object LOCK = new Object();
	
	public static boolean isScreenSaverRunning = false;
	
	public static boolean taskAquire = false;					// just a signal to aquire resource 
	
	// should be save shared preference for using 
	private static  SharedPreferences sharedPreferences = null;					
	
	/**
	 * Caches the default shared preferences on first use. Later calls ignore their context and
	 * return the cached instance.
	 */
	public static SharedPreferences getSharedPreferences(Context context){
		if(sharedPreferences== null){
			sharedPreferences = PreferenceManager
					.getDefaultSharedPreferences(context);
		}
		return sharedPreferences;
	}
	
	// class references to the video and fireworks views
	private static Class videoLayoutClass = VFrameLayout.class ,
	fireworksLayoutClass = FireworksFrameLayout.class;
	public static boolean isPhotoScreenSaver(Context context){
		return context.getResources().getBoolean(R.bool.is_photo_screensaver) ;
	}
	public static boolean isMediaViewScreenSaver(Context context){
		return context.getResources().getBoolean(R.bool.is_media_view_only) ;
	}
	/**
	 * The media-view activity is chosen only when is_media_view_only is set; otherwise the video
	 * screensaver is used.
	 */
	public static Class getScreenSaverClass(Context context){
		if(isMediaViewScreenSaver(context)){
			return MediaViewActivity.class;
		}else{
			return VideoScreenSaver.class;
		}		
	}
	
	private static Class fireworksViewClass = FireworksImageView.class; 
	
	// adwhirl adapters
	public static Class millennialAdapterClass = MillennialAdapter.class ;
	public static Class inMobiAdapterClass = InMobiAdapter.class;
}
