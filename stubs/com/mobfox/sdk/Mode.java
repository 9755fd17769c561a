// Stand-in for the MobFox SDK (not served by any registry).
package com.mobfox.sdk;

public enum Mode {
	LIVE, TEST
}
