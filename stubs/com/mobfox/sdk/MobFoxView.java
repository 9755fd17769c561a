// Stand-in for the MobFox SDK (not served by any registry): a banner view that serves no ads;
// every request answers that no ad was found.
package com.mobfox.sdk;

import android.content.Context;
import android.widget.FrameLayout;

public class MobFoxView extends FrameLayout {
	private BannerListener listener;

	/**
	 * Publisher id, mode, location and animation arguments are all ignored, unlike the real SDK,
	 * which uses them for requests.
	 */
	public MobFoxView(Context context, String publisherId, Mode mode, boolean includeLocation, boolean animation) {
		super(context);
	}

	/** Ads open nowhere: there are none. */
	public void setInternalBrowser(boolean internalBrowser) {
	}

	public void setBannerListener(BannerListener listener) {
		this.listener = listener;
	}

	public void loadNextAd() {
		if (listener != null)
			post(listener::noAdFound);
	}
}
