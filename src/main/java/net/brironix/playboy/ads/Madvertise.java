/*
 * Feeds a Madvertise banner into AdWhirl rotation. The constructor inflates a MadvertiseView
 * through the host activity and registers itself as the view's listener. The callbacks then either
 * hand the loaded view to the AdWhirl container or make it roll over to another network.
 */
package net.brironix.playboy.ads;

import android.content.Context;

import com.adwhirl.AdWhirlLayout;
import com.google.ads.R;

import de.madvertise.android.sdk.MadvertiseView;

import net.brironix.app.playboy.screensaver.VideoScreenSaver;

public class Madvertise implements MadvertiseView.MadvertiseViewCallbackListener {
	MadvertiseView madvertiseView;
	private VideoScreenSaver mVideoScreenSaver;
	private CustomAdWhirl mCustomAdWhirl;

	public Madvertise(Context context, CustomAdWhirl aCustomAdWhirl) {
		// The cast throws ClassCastException unless the context is a VideoScreenSaver.
		mVideoScreenSaver = (VideoScreenSaver) context;
		mCustomAdWhirl = aCustomAdWhirl;
		madvertiseView = (MadvertiseView) mVideoScreenSaver
				.getLayoutInflater().inflate(
				R.id.admob_adView_320_50_test_4, null);
		madvertiseView.setMadvertiseViewCallbackListener(this);
	}

	@Override
	public void onError(Exception ex) {
		System.out.println("onError");
		mCustomAdWhirl.getAdWhirlLayout().rollover();
	}

	@Override
	public void onIllegalHttpStatusCode(int statusCode, String phrase) {
		System.out.println("onIllegalHttpStatusCode");
		mCustomAdWhirl.getAdWhirlLayout().rollover();
	}

	@Override
	public void onLoaded(boolean loaded, MadvertiseView madView) {
		System.out.println("onLoaded");
		if (loaded) {
			// Resetting rollover before posting means a later failure starts the rotation afresh.
			// The view is shown by a runnable on the layout's handler rather than directly from
			// this callback.
			mCustomAdWhirl.getAdWhirlLayout().adWhirlManager.resetRollover();
			mCustomAdWhirl.getAdWhirlLayout().handler
					.post(new AdWhirlLayout.ViewAdRunnable(mCustomAdWhirl.getAdWhirlLayout(), madvertiseView));
		} else {
			mCustomAdWhirl.getAdWhirlLayout().rollover();
		}
	}

	public MadvertiseView getMadvertiseView() {
		return madvertiseView;
	}
}
