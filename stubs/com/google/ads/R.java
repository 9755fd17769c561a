// Stand-in for the ad SDK's resource class (not served by any registry): only the id this app names.
package com.google.ads;

public final class R {
	public static final class id {
		public static final int admob_adView_320_50_test_4 = 0x7f0f0001;
	}
}
