/*
 * Lazily built singleton that reads the display once. It holds the portrait width and height, and
 * the width and height of one grid cell. EditSubView recomputes the cell size for a given item
 * count, and the constructor starts it at the one-item size.
 */
package net.brironix.app.mediaviewer.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size in portrait, whatever the orientation now, and the size of a grid cell.
 */
public class DeviceSize {

	/**
	 * Built from whichever context asks first; contexts passed later are ignored.
	 */
	private static DeviceSize mgInstance = null;

	private int mDeviceWidth;
	private int mDeviceHeight;
	private int mSubViewWidth;
	private int mSubViewHeight;

	private DeviceSize(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// The shorter side is always the width, so rotating the device changes nothing.
		mDeviceWidth = Math.min(dm.widthPixels, dm.heightPixels);
		mDeviceHeight = Math.max(dm.widthPixels, dm.heightPixels);
		EditSubView(1);
	}

	public static DeviceSize getInstance(Context context) {
		if (mgInstance == null) {
			mgInstance = new DeviceSize(context);
		}
		return mgInstance;
	}

	public int getDeviceWidth() {
		return mDeviceWidth;
	}

	public int getDeviceHeight() {
		return mDeviceHeight;
	}

	/**
	 * Sizes the grid cells for itemCount items: 1 column for 1 item, 2 up to 4, 3 up to 9, then
	 * 4, across nine tenths of the width: GridViewer's padding (a fortieth of the width on each
	 * side) and the grid's own selector padding take the rest.
	 */
	public void EditSubView(int itemCount) {
		int columns = (int) Math.ceil(Math.sqrt(itemCount));
		// 0 items give 0 columns, which is lifted to 1.
		if (columns < 1)
			columns = 1;
		if (columns > 4)
			columns = 4;
		// Integer steps run in this order: width 480 and 5 items give 3 columns, 480 * 9 / 10 =
		// 432, and 432 / 3 = 144 wide by 108 high.
		mSubViewWidth = mDeviceWidth * 9 / 10 / columns;
		mSubViewHeight = mSubViewWidth * 3 / 4;
	}

	public int getSubViewWidth() {
		return mSubViewWidth;
	}

	public int getSubViewHeight() {
		return mSubViewHeight;
	}
}
