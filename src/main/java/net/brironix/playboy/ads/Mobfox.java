package net.brironix.playboy.ads;

import android.content.Context;

import com.adwhirl.AdWhirlLayout;
import com.mobfox.sdk.BannerListener;
import com.mobfox.sdk.MobFoxView;
import com.mobfox.sdk.Mode;
import com.mobfox.sdk.RequestException;

import net.brironix.app.playboy.screensaver.FeaturesSwitcher;

/**
 * Feeds MobFox banner results back into the AdWhirl layout from CustomAdWhirl.
 */
public class Mobfox {
	private AdWhirlLayout mAdWhirlLayout;
	private MobFoxView mobFoxView;
	private CustomAdWhirl mCustomAdWhirl;
	private FeaturesSwitcher mFeaturesSwitcher;

	public Mobfox(Context context, CustomAdWhirl customAdWhirl) {
		mCustomAdWhirl = customAdWhirl;
		mFeaturesSwitcher = FeaturesSwitcher.getInstance(context);
	}

	/**
	 * Must run after CustomAdWhirl has built its layout. The view takes that layout's context and
	 * depends on mAdWhirlLayout being non-null.
	 */
	public void init() {
		mAdWhirlLayout = mCustomAdWhirl.getAdWhirlLayout();
		mobFoxView = new MobFoxView(mAdWhirlLayout.getContext(),
				mFeaturesSwitcher.mMobfoxKey, Mode.LIVE, false, true);
		mobFoxView.setInternalBrowser(true);
		mobFoxView.setBannerListener(new BannerAdListener());
	}

	public MobFoxView getMobFoxView() {
		return mobFoxView;
	}

	class BannerAdListener implements BannerListener {

		/**
		 * Called when banner load succeeded. Shows the banner in the AdWhirl layout.
		 */
		public void bannerLoadSucceeded() {
			// Same order as Madvertise: reset the rollover first, then post the view on AdWhirl's
			// handler.
			mAdWhirlLayout.adWhirlManager.resetRollover();
			mAdWhirlLayout.handler.post(new AdWhirlLayout.ViewAdRunnable(
					mAdWhirlLayout, mobFoxView));
		}

		/**
		 * Called when banner fails to load. Rolls over to the next network.
		 * 
		 * @param e
		 *            Underlying exception.
		 */
		public void bannerLoadFailed(RequestException e) {
			mAdWhirlLayout.rollover();
		}

		/**
		 * Called when banner is clicked.
		 */
		public void adClicked() {

		}

		/**
		 * Called when no ad was received.
		 */
		public void noAdFound() {
			// No ad is treated like a failure and rolls over. Clicks are ignored.
			mAdWhirlLayout.rollover();
		}
	}
}
