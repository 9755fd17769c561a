/*
 * Feeds a Gallery with thumbnail cells taken from VisibleRes. It reports a very large count and
 * maps each position back onto the visible items with a modulo, so the strip can be scrolled on
 * and on. A listener registered in the constructor refreshes the strip whenever a thumbnail is
 * finished. notifyDataSetChanged(int) moves the white frame to another cell.
 */
package net.brironix.app.mediaviewer.atapters;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.ArrayList;

import net.brironix.app.mediaviewer.utils.DeviceSize;
import net.brironix.app.playboy.lib.crm.CommResManager;
import net.brironix.app.playboy.lib.crm.ResItem;
import net.brironix.app.playboy.lib.crm.ThumbnailGenerator;
import net.brironix.app.playboy.lib.crm.VisibleRes;

/**
 * Thumbnail strip of the visible items. Positions run past the item count and wrap onto the
 * items, and the selected position is marked with a white frame.
 */
public class GalleryAdapter extends BaseAdapter {

	private Context mContext;

	private VisibleRes mVisibleRes;

	private DeviceSize mDeviceSize;

	/**
	 * Gallery position of the framed cell, or -1 for none; it is compared with the raw position,
	 * not with the wrapped item index.
	 */
	private int mSelected = -1;

	/**
	 * Bound to the thread that builds the adapter, so the redraws posted to it run there.
	 */
	private Handler mHandler = new Handler();

	public GalleryAdapter(Context context) {
		mContext = context;
		mDeviceSize = DeviceSize.getInstance(mContext);
		mVisibleRes = VisibleRes.getInstance();
		// thumbnails made later refresh the strip
		mVisibleRes.addThumbnailGenerationListener(new CommResManager.ThumbnailGenerationListener() {

			@Override
			public void onThumbnailCreated(ResItem item) {
				// The listener may be called from another thread, so the refresh is posted rather
				// than made here.
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						notifyDataSetChanged();
					}
				});
			}

			@Override
			public void onThumbnailCreatedOver(ArrayList<ResItem> list) {

			}

		});
	}

	@Override
	public int getCount() {
		// A huge count lets the gallery scroll far in both directions before running out.
		return ImageAdapter.LARGE_INT;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Needs at least one visible item; with 10 items, position 23 shows item 3.
		ResItem resItem = mVisibleRes.getItem(position % mVisibleRes.getCount());
		ImageView iv = (convertView instanceof ImageView) ? (ImageView) convertView : new ImageView(mContext);

		// A thumbnail cell is one row of the thumbnail grid wide, at 3:4.
		int width = mDeviceSize.getDeviceWidth() / ThumbnailGenerator.NUM_ROW;
		// A cell 160 wide is 160 * 3 / 4 = 120 high.
		iv.setLayoutParams(new Gallery.LayoutParams(width, width * 3 / 4));
		iv.setImageBitmap(resItem.getThumbnail());
		iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		// The 3-pixel padding leaves a border of background showing, and that border is the
		// selection frame.
		iv.setPadding(3, 3, 3, 3);
		iv.setBackgroundColor(position == mSelected ? Color.WHITE : Color.BLACK);
		return iv;
	}

	/**
	 * Marks the given gallery position as selected and redraws the strip.
	 */
	public void notifyDataSetChanged(int selected) {
		mSelected = selected;
		notifyDataSetChanged();
	}
}
