// Stand-in for the MobFox SDK (not served by any registry).
package com.mobfox.sdk;

public interface BannerListener {
	void bannerLoadSucceeded();

	void bannerLoadFailed(RequestException e);

	void adClicked();

	void noAdFound();
}
