/*
 * Loads the screensaver's feature switches, colors, typeface names, ad keys, social URIs, video
 * lists and animation timings from app resources, and exposes them as public fields of one shared
 * instance. The private constructor does all the reading. getInstance builds the instance on its
 * first call and returns that same object afterwards, so the Context passed on later calls is
 * ignored. Building the instance also copies the text colors and size, and a typeface loaded from
 * assets, into static fields of Text2Img, so those statics are only filled once getInstance has
 * run.
 */
package net.brironix.app.playboy.screensaver;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;

import net.brironix.app.playboy.lib.crm.Text2Img;

public class FeaturesSwitcher {
	
	/**
	 * Every value is read in one pass. A resource id absent from the build makes its Resources
	 * call throw NotFoundException, which leaves the singleton unset so the next getInstance call
	 * tries again.
	 */
	private FeaturesSwitcher(Context context){
		Resources res = context.getResources();
		isWallClockOn = res.getBoolean(R.bool.sw_normal_clock);
		isDigitClockOn = res.getBoolean(R.bool.sw_digital_clock);
		isVideoOn = res.getBoolean(R.bool.sw_video);
		isCalendarOn = res.getBoolean(R.bool.sw_calendar);
		isBannerOn = res.getBoolean(R.bool.sw_ad_banner);
		isAdWhirlOn = res.getBoolean(R.bool.sw_ad_whirl);
		isAdWhirlOnTop = res.getBoolean(R.bool.attr_ad_whirl_top);
		
		mAdWhirlKey = res.getString(R.string.attr_ad_whirl_key);
		mMobfoxKey = res.getString(R.string.attr_ad_mobfox_key);
		
		mVideoSize = res.getIntArray(R.array.attr_video_sizes);
		mVideoUrls = res.getStringArray(R.array.attr_video_urls);
		
		mIsDigitClockBackgroundOn = res.getBoolean(R.bool.attr_digital_clock_background);
		mIsPhotoFrameBackgroundOn = res.getBoolean(R.bool.attr_photo_frame_background);
		
		mIsPhotoFrameOn = res.getBoolean(R.bool.sw_photo_frame);
		
		// getColor returns a packed ARGB int, which is the form every color field below stores.
		mCalendarDayColor = res.getColor(R.color.attr_calendardaycolor);
		mCalendarHolidayColor = res.getColor(R.color.attr_calendarholidaycolor);
		mCalendarMonthColor = res.getColor(R.color.attr_calendarmonthcolor);
		mDigitalClockColor = res.getColor(R.color.attr_digitalclockcolor);
		mDigitalClockTypeface = res.getString(R.string.attr_digitalclocktypeface);
		mCalendarTypeface  =res.getString(R.string.attr_calendartypeface);
		
		mIsDateFormatOn = res.getBoolean(R.bool.sw_date_format);
		mDateFormat = res.getString(R.string.dateformats);
		mDateFormatColor = res.getColor(R.color.attr_dateformat_color);
		mDateFormatTypeface = res.getString(R.string.attr_dateformat_typeface);
		
		mTwitterUri = res.getString(R.string.twitter_uri);
		mFaceBookUri = res.getString(R.string.facebook_uri);
		
		mIsSmallAnimationOn = res.getBoolean(R.bool.sw_small_animation);
		mIsFireworksOn = res.getBoolean(R.bool.sw_fireworks);
		mFireworksTime = res.getString(R.string.fireworks_time);
		// The resource is a string, not an integer resource, so it is trimmed and parsed: " 30 "
		// becomes 30. Text that is not a plain integer throws NumberFormatException out of the
		// constructor.
		mFireworksDuration = Integer.parseInt(res.getString(R.string.fireworks_duration).trim());
		mIsVideoHiddenObj = res.getBoolean(R.bool.is_video_hiddenobj);
		mIsGalleryHiddenObj = res.getBoolean(R.bool.is_gallery_hiddenobj);
		
		mSmallAnimationStartHour = res.getInteger(R.integer.small_animation_start_hour);
		mSmallAnimationStopHour = res.getInteger(R.integer.small_animation_stop_hour);
		
		mPictureDisplayRule = res.getString(R.string.picture_display_rule);
		
		mIsFacebookOn = res.getBoolean(R.bool.sw_facebook);
		mIsTwitterOn = res.getBoolean(R.bool.sw_twitter);
		
		mFireworksCountDownTypeface = res.getString(R.string.attr_fireworks_countdown_font);
		mFireworksCountdownColor = res.getColor(R.color.attr_fireworks_countdown_color);
		
		mIsGridViewActive= res.getBoolean(R.bool.sw_gridview);
		mIsSwitcherViewActive = res.getBoolean(R.bool.sw_switcherview);
		mIsRefGalleryViewActive = res.getBoolean(R.bool.sw_ref_galleryview);
		mIsMediaViewOnly = res.getBoolean(R.bool.is_media_view_only);
		
		mFacebookAutoPost = res.getBoolean(R.bool.facebook_autopost);
		
		// These two flags are separate resources from sw_video and the photo-frame switches, so a
		// feature can be switched on yet still be marked hidden.
		isVideoHidden =res.getBoolean(R.bool.attr_video_hidden) ; 
		isPhotoHidden = res.getBoolean(R.bool.attr_photo_hidden) ;
		
		// HANDLE TEXT 
		mTextBgColor = res.getColor(R.color.attr_text_bgcolor) ;
		// The text attributes are kept on this instance and also pushed into Text2Img's static
		// fields, so Text2Img picks them up without holding a FeaturesSwitcher.
		mTextFnColor = res.getColor(R.color.attr_text_fncolor) ;
		mTextFnSize = res.getInteger(R.integer.attr_text_fnsize) ;
		mTextFnType = res.getString(R.string.attr_text_fntype) ;
		Text2Img.mTextbgColor = mTextBgColor;
		Text2Img.mTextFnColor = mTextFnColor;
		Text2Img.mTextFnSize = mTextFnSize;
		// mTextFnType is used as a path inside the app's assets, so the string resource must name
		// a font file packaged there.
		Text2Img.mTextFnType = Typeface.createFromAsset(context.getAssets(), mTextFnType);
	}
	
	// attributes 
	public String mTextFnType ;
	// text color
	public int mTextBgColor ;
	public int mTextFnColor ;
	public int mTextFnSize ;
	
	// features
	public boolean isWallClockOn = false;
	/**
	 * Field initializers run before the constructor body, so these defaults are always replaced by
	 * the resource values read above.
	 */
	public boolean isDigitClockOn = false;
	public boolean isVideoHidden = true ; 
	public boolean isVideoOn = false; 
	public boolean isCalendarOn= false;
	public boolean isBannerOn = false;
	public boolean isAdWhirlOn = false;
	public boolean mIsDigitClockBackgroundOn = false;
	public boolean mIsPhotoFrameBackgroundOn = false;
	public boolean isPhotoHidden = true ;
	public boolean mIsPhotoFrameOn = false;
	public int mCalendarDayColor = 0;
	public int mCalendarHolidayColor = 0;
	public int mCalendarMonthColor = 0;
	public int mDigitalClockColor = 0;
	public String mDigitalClockTypeface = null;
	public String mCalendarTypeface = null;
	public boolean mIsDateFormatOn = false;
	public String mDateFormat = null;
	public int mDateFormatColor = 0;
	public String mDateFormatTypeface = null;
	public String mAdWhirlKey = "";
	public String mMobfoxKey = "";
	
	/**
	 * Package-private, read directly by MediaViewActivity when a social button is tapped.
	 */
	String mFaceBookUri = "";
	String mTwitterUri = "";
	
	public boolean mIsSmallAnimationOn = false;
	public boolean mIsFireworksOn = false;
	
	/**
	 * Replaced in the constructor by R.string.fireworks_time, so this literal only shows the
	 * expected month-day time layout.
	 */
	public String mFireworksTime = "12-31 23:59:59";
	public boolean mIsVideoHiddenObj = false;
	public boolean mIsGalleryHiddenObj = false;
	
	public int mSmallAnimationStartHour = 0;
	public int mSmallAnimationStopHour = 0;
	
	public int mFireworksCountdownColor = 0;
	public int mFireworksDuration;
	public String mFireworksCountDownTypeface = null;
	
	public boolean isAdWhirlOnTop = true;
	
	public String mPictureDisplayRule = null;
	
	/**
	 * Package-private, and filled from two separate array resources with no check that their
	 * lengths agree.
	 */
	int[] mVideoSize;
	String[] mVideoUrls;
	
	public boolean mIsFacebookOn = false;
	public boolean mIsTwitterOn = false;
	
	public boolean mIsGridViewActive = false;
	public boolean mIsSwitcherViewActive = false;
	public boolean mIsRefGalleryViewActive = false;
	public boolean mIsMediaViewOnly= false;
	
	
	public boolean mFacebookAutoPost = false;
	
	/**
	 * Lazy creation: the first caller's Context is used to read resources, and every later call
	 * returns the cached object.
	 */
	public static FeaturesSwitcher getInstance(Context context){
		if(mgFeaturesSwitcher == null){
			mgFeaturesSwitcher = new FeaturesSwitcher(context);
		}
		return mgFeaturesSwitcher;
	}
	
	/**
	 * Static, so the instance and the values it read last for the life of the process.
	 */
	private static FeaturesSwitcher mgFeaturesSwitcher = null;
}
