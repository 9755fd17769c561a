/*
 * Feeds a grid with one thumbnail cell per resource held by the shared VisibleRes singleton, which
 * supplies both the count and the items. The constructor subscribes to thumbnail-creation
 * callbacks and reposts each one through mHandler, where notifyDataSetChanged makes the grid
 * rebind its cells. removeThumbnailGenerationListener ends the subscription. getView sizes every
 * cell from DeviceSize and shows the play button only for items whose media value is 1.
 */
package net.brironix.app.mediaviewer.atapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.util.ArrayList;

import net.brironix.app.mediaviewer.R;
import net.brironix.app.mediaviewer.utils.DeviceSize;
import net.brironix.app.mediaviewer.utils.SetImageButtonListener;
import net.brironix.app.playboy.lib.crm.CommResManager;
import net.brironix.app.playboy.lib.crm.ResItem;
import net.brironix.app.playboy.lib.crm.VisibleRes;

/**
 * GridView 的有关媒体图片的适配器
 */
public class GridViewAdapter extends BaseAdapter {
	
	/**
	 * The listener is registered here and stays until removeThumbnailGenerationListener, which
	 * GridViewer calls when the grid is left.
	 */
	public GridViewAdapter(Context context) {
		mContext = context;
		// 获取手机屏幕尺寸
		mDeviceSize = DeviceSize.getInstance(mContext);

		mVisibleRes = VisibleRes.getInstance();
		// 注册缩略图生成监听
		mThumbnailListener = new CommResManager.ThumbnailGenerationListener() {
	
			@Override
			public void onThumbnailCreated(ResItem item) {
				// Posting through mHandler makes notifyDataSetChanged run on the thread that
				// created the adapter, whichever thread delivers the callback.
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
			
		};
		mVisibleRes.addThumbnailGenerationListener(mThumbnailListener);
	}

	public void removeThumbnailGenerationListener() {
		mVisibleRes.removeThumbnailGenerationListener(mThumbnailListener);
	}

	@Override
	public int getCount() {
		return mVisibleRes.getCount();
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
        ResItem resItem = mVisibleRes.getItem(position);
		ImageView iv = null;
		if(convertView == null)
		{
			// The cast means the context passed to the constructor must be an Activity, or this
			// throws ClassCastException.
			convertView = ((Activity)mContext).getLayoutInflater().inflate(R.layout.video_view, null);
			iv = (ImageView) convertView.findViewById(R.id.iv);
		}
		else 
		{
			iv = (ImageView) convertView.findViewById(R.id.iv);
		}
		
		// Sizes are set again on every bind, for new and recycled views alike, so each cell
		// matches the DeviceSize sub-view size.
		iv.getLayoutParams().width = mDeviceSize.getSubViewWidth();
		iv.getLayoutParams().height = mDeviceSize.getSubViewHeight();
		
		iv.setImageBitmap(resItem.getThumbnail());
		iv.setAdjustViewBounds(false);   
		iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE); 
		iv.setBackgroundColor(Color.BLACK);
		// Padding is one eightieth of the device width, e.g. 8 px on each side for a 640 px wide
		// screen.
		int si = mDeviceSize.getDeviceWidth() / 80;
		iv.setPadding(si, si, si, si);
		// 如果是视频就补给它个贴图就好了
		if(resItem.getMedia() == 1) {
			// The button takes 80% of the cell width at a 115:75 aspect, e.g. a 200 px cell gives
			// 160 x 104.
			int ibWidth = (int) (mDeviceSize.getSubViewWidth() * 0.8f);
			int ibHeight = ibWidth * 75 / 115;
			ImageButton ib = (ImageButton) convertView.findViewById(R.id.ib);
			ib.setVisibility(ImageButton.VISIBLE);
			ib.getLayoutParams().width  = ibWidth;
			ib.getLayoutParams().height = ibHeight;
			ib.setOnClickListener(new SetImageButtonListener(mContext, position,
					resItem.getName()));
		}
		else {
			// A recycled view may still show the button from an earlier video item, so it is
			// hidden explicitly here.
			ImageButton ib = (ImageButton) convertView.findViewById(R.id.ib);
			ib.setVisibility(ImageButton.GONE);
		}
		return convertView;
	}

	/**
	 * 获取本地图片类型
	 */
	public static final int TYPE_LOCAL = 0;

	/**
	 * 获取SD卡图片类型
	 */
	public static final int TYPE_SDCARD = 1;


	/**
	 * 上下文
	 */
	private Context mContext;

	// 获取手机屏幕尺寸的类
	private DeviceSize mDeviceSize;
	
	private VisibleRes mVisibleRes;

	private CommResManager.ThumbnailGenerationListener mThumbnailListener;
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the adapter.
	 */
	private Handler mHandler = new Handler();
}
