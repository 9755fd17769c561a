/*
 * Shows one large picture in an ImageSwitcher beside a thumbnail Gallery strip. onActive stores
 * the position and inflates the layout. Selecting a thumbnail calls onItemSelected, which swaps in
 * a page built by getView(int), refreshes the adapter and records the position in
 * GalleryPositionHolder. getView(int) decodes the item by its source type, downsamples SD-card
 * pictures to the screen, and shows a play button only for videos. onInActive and updatePicture
 * work from the last stored mPosition.
 */
package net.brironix.app.mediaviwer.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageSwitcher;
import android.widget.ImageView;

import net.brironix.app.mediaviewer.MediaViewer;
import net.brironix.app.mediaviewer.R;
import net.brironix.app.mediaviewer.atapters.GalleryAdapter;
import net.brironix.app.mediaviewer.utils.DeviceSize;
import net.brironix.app.mediaviewer.utils.GalleryPositionHolder;
import net.brironix.app.mediaviewer.utils.SetImageButtonListener;
import net.brironix.app.playboy.lib.crm.RM;
import net.brironix.app.playboy.lib.crm.ResItem;
import net.brironix.app.playboy.lib.crm.VisibleRes;
import net.brironix.app.playboy.lib.crm.WipeImageView;

public class SwitcherViewer implements GalleryViewer, AdapterView.OnItemSelectedListener {

	private Context mContext;

	private int mMode;

	/**
	 * Last selected gallery position; onActive and onItemSelected set it, and it is handed to
	 * MediaViewer on deactivation.
	 */
	private int mPosition;

	private View galleryandswitcher;

	private VisibleRes mVisibleRes;

	private Gallery mGallery;

	private GalleryAdapter mGalleryAdapter;

	private ImageSwitcher mImageSwitcher;

	/**
	 * Compared with ResItem.getType(): local items load through RM, and SD-card items decode from
	 * their name as a file path.
	 */
	public static final int TYPE_LOCAL = 0;

	public static final int TYPE_SDCARD = 1;

	public static final int MEDIA_GALLERY = 0;

	public static final int MEDIA_VIDEO = 1;

	private ImageButton mImageButton;

	private MediaViewer mMediaViewer;
	
	private DeviceSize mDeviceSize;
	
	public SwitcherViewer(Context pContext, int pMode) {
		super();
		this.mContext = pContext;
		this.mMode = pMode;
		this.mVisibleRes = VisibleRes.getInstance();
		this.mMediaViewer = MediaViewer.getInstance();
		this.mDeviceSize = DeviceSize.getInstance(pContext);
	}

	public void createView(Context pContext, int pMode) {

		LayoutInflater inflater = (LayoutInflater) pContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		galleryandswitcher = inflater.inflate(R.layout.galleryandswitcher, null);

		mImageSwitcher = ((ImageSwitcher) galleryandswitcher.findViewById(R.id.switcher));
		mImageSwitcher.setInAnimation(AnimationUtils.loadAnimation(pContext, android.R.anim.fade_in));
		mImageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(pContext, android.R.anim.fade_out));

		
		// The layout holds two gallery strips; this flag picks which one gets the listener and the
		// adapter.
		if (mMediaViewer.getGalleryOnTopOrBottom()){
			mGallery = (Gallery) galleryandswitcher.findViewById(R.id.gallery1);
		}else{
			mGallery = (Gallery) galleryandswitcher.findViewById(R.id.gallery2);
		}
		mGallery.setOnItemSelectedListener(this);
		mGalleryAdapter = new GalleryAdapter(mContext);
		mGallery.setAdapter(mGalleryAdapter);
		mGallery.setSpacing(10);
		mGallery.setSelection(mPosition);
		mGallery.setPadding(0, 2, 0, 2);

	}

	public View getView() {
		return galleryandswitcher;
	}

	@Override
	public void onActive(int position) {
		mPosition = position;
		createView(mContext, mMode);
	}

	@Override
	public void onInActive() {
		
		mMediaViewer.setPosition(mPosition);

	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

		mPosition = position;

		mImageSwitcher.removeAllViews();

		mImageSwitcher.addView(getView(position));

		// Passes the new selection to GalleryAdapter's position-taking notify method.
		this.mGalleryAdapter.notifyDataSetChanged(position);
		
		// Only updates the holder in memory; the preferences change when its save() runs.
		GalleryPositionHolder.getInstance().setPosition(position);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	public View getView(int position) {
		
		// The stored Context must be an Activity for this cast.
		View view =  ((Activity)mContext).getLayoutInflater().inflate(R.layout.video_view, null);

		// The modulo keeps large gallery positions in range; with 20 items, position 45 shows item
		// 5.
		ResItem tResItem = mVisibleRes.getItem(position % mVisibleRes.getCount());

		ImageView iv = (ImageView) view.findViewById(R.id.iv);

		// Loaded before the type check; only the local branch shows it and sizes the wipe layer by
		// it.
		Bitmap bitmap = RM.loadBitmap(tResItem.getName(), true);
		if (tResItem.getType() == TYPE_LOCAL) {
			
			try {
				iv.setImageBitmap(bitmap);
				
				if (tResItem.isRubberTopExists()){
					
					FrameLayout fm = (FrameLayout)view.findViewById(R.id.imgswitcher);
	
					WipeImageView wipeImg = new WipeImageView(mContext,tResItem.getRubberTop());
					wipeImg.initialize();
					
					// The wipe layer takes the bitmap's pixel size; a failure here, such as a null
					// bitmap, is logged and the picture stays without the layer.
					FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(bitmap.getWidth(),bitmap.getHeight());
					wipeImg.setLayoutParams(lp);
					
					fm.addView(wipeImg);
				}
			} catch (Exception ex) {
				Log.e("", "", ex);
			}

		} else if (tResItem.getType() == TYPE_SDCARD) {
			if (tResItem.getMedia() == MEDIA_GALLERY) {
				
				//优化图片
				
				BitmapFactory.Options opts=new BitmapFactory.Options();
				//取得图片大小
				opts.inJustDecodeBounds=true;
				// With inJustDecodeBounds set, only outWidth and outHeight are filled and no
				// pixels are loaded.
				BitmapFactory.decodeFile(tResItem.getName(), opts);
				int srcWidth=opts.outWidth;
				int srcHeight=opts.outHeight;
				
				int desWidth=0;
				int desHeight=0;
				
				// Landscape or square pictures are limited by device width and portrait ones by
				// device height; smaller pictures keep their size and so decode at sample size 1.
				double desRatio=((double)srcWidth)/((double)srcHeight);
				//计算比例
				if(srcWidth>=srcHeight){
					if(srcWidth>=mDeviceSize.getDeviceWidth()){
						desWidth=mDeviceSize.getDeviceWidth();
						desHeight=(int)(srcWidth/desRatio);
						
					}else{
						desWidth=srcWidth;
						desHeight=srcHeight;
					}
				}else{
					if(srcHeight>=mDeviceSize.getDeviceHeight()){
						desHeight=mDeviceSize.getDeviceHeight();
						// Example: 1200x2400 on a 1500-pixel-high screen gives a ratio of 0.5 and
						// a target width of 750, and 1200/750 gives a sample size of 1 by integer
						// division.
						desWidth=(int)Math.ceil(desHeight*desRatio);
					}else{
						desWidth=srcWidth;
						desHeight=srcHeight;
					}
				}
				
				//设回默认为不加载
				opts.inJustDecodeBounds = false;
				// The sample size is the width shrink factor: a picture 2000 wide on a
				// 1000-pixel-wide device gives 2, so each dimension is halved.
				opts.inSampleSize=srcWidth/desWidth;
				Bitmap bmp=BitmapFactory.decodeFile(tResItem.getName(), opts);
				iv.setImageBitmap(bmp);
			
			} else if (tResItem.getMedia() == MEDIA_VIDEO) {
				iv.setImageBitmap(tResItem.getThumbnail());
			}
		}
		iv.setAdjustViewBounds(false); 
		iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		iv.setBackgroundColor(Color.BLACK);

		if (tResItem.getMedia() == MEDIA_VIDEO) {
			
			int buttonWidth = mDeviceSize.getDeviceWidth() / 4;
			// Example: a 720-pixel-wide device gives a 180x135 play button.
			int buttonHeight = (buttonWidth * 3) / 4;
			
			ImageButton imageButton = (ImageButton) view.findViewById(R.id.ib);
			imageButton.setVisibility(View.VISIBLE);

			imageButton.getLayoutParams().width = buttonWidth;
			imageButton.getLayoutParams().height = buttonHeight;
		
			imageButton.setOnClickListener(new SetImageButtonListener(mContext, position % mVisibleRes.getCount(), mVisibleRes
					.getItem(position % mVisibleRes.getCount()).getName()));

		} else {
			
			ImageButton imageButton = (ImageButton) view.findViewById(R.id.ib);
			
			// Zero size, GONE and not clickable keep the button out of picture pages.
			imageButton.getLayoutParams().width = 0;
			imageButton.getLayoutParams().height = 0;
			
			imageButton.setVisibility(View.GONE);
			imageButton.setClickable(false);
		}
		return view;

	}

	@Override
	public void updatePicture(int offset) {
		
		System.out.println("updatePicture");
		if (mGallery != null) {
			// Steps the strip by offset from the last selection, with animation.
			mGallery.setSelection(mPosition + offset, true);
			mGalleryAdapter.notifyDataSetChanged(mPosition);
		}
	}

}
