// Stand-in for the MobFox SDK (not served by any registry): a banner view that serves no ads;
// every request answers that no ad was found.
package com.mobfox.sdk;

import android.content.Context;
import android.widget.FrameLayout;

public class MobFoxView extends FrameLayout {
	private BannerListener listener;
	private boolean internalBrowser;

	public MobFoxView(Context context, String publisherId, Mode mode, boolean includeLocation, boolean animation) {
		super(context);
	}

	public void setInternalBrowser(boolean internalBrowser) {
		this.internalBrowser = internalBrowser;
	}

	public void setBannerListener(BannerListener listener) {
		this.listener = listener;
	}

	public void loadNextAd() {
		if (listener != null)
			post(listener::noAdFound);
	}
}
