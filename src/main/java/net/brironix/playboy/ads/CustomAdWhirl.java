/*
 * Embeds an AdWhirl banner container in an activity's layout when the feature switch turns AdWhirl
 * on, and acts as the AdWhirl callback object. One constructor puts the banner into one of four
 * LinearLayout slots; the other puts it into a RelativeLayout slot on the settings screen.
 * madvertiseBanner and mobfoxBanner build the Madvertise and MobFox helpers. Those helpers read
 * the container back through getAdWhirlLayout to show a banner or roll over, so they rely on it
 * having been created.
 */
package net.brironix.playboy.ads;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.adwhirl.AdWhirlLayout;

import net.brironix.app.mediaviewer.R;
import net.brironix.app.playboy.screensaver.FeaturesSwitcher;

public class CustomAdWhirl implements AdWhirlLayout.AdWhirlInterface {
	private Context mContext;
	/**
	 * Stays null when AdWhirl is switched off, because only the constructors create it.
	 */
	private AdWhirlLayout mAdWhirlLayout;
	/**
	 * Created on the first mobfoxBanner call and reused by later calls.
	 */
	private Mobfox mMobfox;
	private FeaturesSwitcher mFeaturesSwitcher;

	public CustomAdWhirl(Activity context) {
		mContext = context;
		mFeaturesSwitcher = FeaturesSwitcher.getInstance(mContext);
		// With AdWhirl off, nothing is created or added to the layout.
		if (mFeaturesSwitcher.isAdWhirlOn) {
			String keyAdWhirl = mFeaturesSwitcher.mAdWhirlKey;
			mAdWhirlLayout = new AdWhirlLayout(context, keyAdWhirl);

			RelativeLayout.LayoutParams adWhirlLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			adWhirlLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

			final float density = context.getResources()
					.getDisplayMetrics().density;
			mAdWhirlLayout.setAdWhirlInterface(this);
			// The caps are converted from density-independent pixels. At density 1.5, 320 becomes
			// 480 px wide and 52 becomes 78 px high.
			mAdWhirlLayout.setMaxWidth((int) (320 * density));
			mAdWhirlLayout.setMaxHeight((int) (52 * density));

			LinearLayout viewGroup = null;
			// The slot depends on top versus bottom placement, with a separate id for each when
			// only the media view is shown.
			if (mFeaturesSwitcher.isAdWhirlOnTop) {
				if (mFeaturesSwitcher.mIsMediaViewOnly)
					viewGroup = (LinearLayout) context.findViewById(R.id.adwhirl_on_top2);
				else
					viewGroup = (LinearLayout) context
							.findViewById(R.id.adwhirl_on_top);
			} else {
				if (mFeaturesSwitcher.mIsMediaViewOnly)
					viewGroup = (LinearLayout) context.findViewById(R.id.adwhirl_on_bottom2);
				else
					viewGroup = (LinearLayout) context
						.findViewById(R.id.adwhirl_on_bottom);
			}
			// The activity's content must contain the chosen slot; otherwise findViewById returns
			// null and addView throws.
			viewGroup.addView(mAdWhirlLayout, adWhirlLayoutParams);
		}
	}

	/**
	 * The int argument is never read; it only selects this overload, which targets the settings
	 * screen's bottom slot.
	 */
	public CustomAdWhirl(Activity context, int fromSettings) {
		mContext = context;
		mFeaturesSwitcher = FeaturesSwitcher.getInstance(mContext);
		if (mFeaturesSwitcher.isAdWhirlOn) {
			String keyAdWhirl = mFeaturesSwitcher.mAdWhirlKey;
			mAdWhirlLayout = new AdWhirlLayout(context, keyAdWhirl);

			RelativeLayout.LayoutParams adWhirlLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			adWhirlLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

			final float density = context.getResources().getDisplayMetrics().density;
			mAdWhirlLayout.setAdWhirlInterface(this);
			mAdWhirlLayout.setMaxWidth((int) (320 * density));
			mAdWhirlLayout.setMaxHeight((int) (52 * density));

			RelativeLayout viewGroup = null;
			viewGroup = (RelativeLayout) context.findViewById(R.id.settings_adwhirl_on_bottom);
			viewGroup.addView(mAdWhirlLayout, adWhirlLayoutParams);
		}
	}

	@Override
	public void adWhirlGeneric() {
	}
	
	public void madvertiseBanner() {
		// The new instance registers itself as the view's listener and reports results through
		// this object's layout.
		new Madvertise(mContext, this);
	}
	
	public void mobfoxBanner() {
		// Keeping a single helper means repeated calls only request the next ad instead of
		// building another view.
		if(mMobfox == null) {
			mMobfox = new Mobfox(mContext, this);
			mMobfox.init();
		}
		mMobfox.getMobFoxView().loadNextAd();
	}
	
	public AdWhirlLayout getAdWhirlLayout() { 
		return mAdWhirlLayout; 
	}
}
