/*
 * Builds the media viewer behind the gallery screen and picks its view type. The type saved under
 * "ViewType" in the "gallery_viewer" preferences is used when it is in range and enabled in
 * FeaturesSwitcher; otherwise the first enabled type is chosen by fixed priority. The viewer's
 * position is then restored from GalleryPositionHolder and it is initialized. getGalleryView wraps
 * the viewer's view in a black, full-size FrameLayout built once. updateView lets the viewer
 * rework that layout for menu commands. MediaViewActivity.onStop writes the type back under the
 * same key.
 */
package net.brironix.app.playboy.screensaver;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.widget.FrameLayout;

import net.brironix.app.mediaviewer.MediaViewer;
import net.brironix.app.mediaviewer.utils.GalleryPositionHolder;

public class GalleryOwner {
	private Context mContext;
	private MediaViewer mMediaViewer;
	private FrameLayout mFrameLayout;
	private FeaturesSwitcher mFeaturesSwitcher;
	/**
	 * -1 means no usable saved type. It sends the switch below to its default branch.
	 */
	private int mViewType = -1;
	
	public GalleryOwner(Context context)
	{
		mContext = context;
		
		mFeaturesSwitcher = FeaturesSwitcher.getInstance(context);
		
		GalleryPositionHolder positionHolder = GalleryPositionHolder.CreateInstance(context);
		mMediaViewer = MediaViewer.createInstance(mContext);
		SharedPreferences prefs = mContext.getSharedPreferences("gallery_viewer", Context.MODE_PRIVATE);
				
				// A stored value outside the GRID..REF_GALLERY range, including the -1 returned
				// when nothing is stored, leaves mViewType at -1 and rewrites the stored value as
				// -1.
				if(prefs.getInt("ViewType", -1) >= MediaViewer.VIEW_TYPE_GRID && prefs.getInt("ViewType", -1) <= MediaViewer.VIEW_TYPE_REF_GALLERY)
				{
					mViewType = prefs.getInt("ViewType", -1);
				}
				else
				{
					SharedPreferences.Editor editor = prefs.edit();
					editor.putInt("ViewType", -1);
					editor.commit();
				}
				
				// A saved type is kept only if its switch is on. For example, a saved SWITCHER
				// with the switcher disabled and grid enabled falls through to
				// switchActiveMediaView, which selects GRID.
				switch(this.mViewType)
				{
					case MediaViewer.VIEW_TYPE_GRID:
						if(mFeaturesSwitcher.mIsGridViewActive)
						{
							System.out.println("mIsGridViewActive");
							mMediaViewer.setViewType(mViewType);
						}
						else
						{
							System.out.println("mIsGridViewInActive");
							switchActiveMediaView();
						}
						break;
						
					case MediaViewer.VIEW_TYPE_SWITCHER:
						if(mFeaturesSwitcher.mIsSwitcherViewActive)
						{
							System.out.println("mIsSwitcherViewActive");
							mMediaViewer.setViewType(mViewType);
						}
						else
						{
							System.out.println("mIsSwitcherViewInActive");
							switchActiveMediaView();
						}
						break;
						
					case MediaViewer.VIEW_TYPE_REF_GALLERY:
						if(mFeaturesSwitcher.mIsRefGalleryViewActive )
						{
							System.out.println("mIsRefGalleryViewActive");
							mMediaViewer.setViewType(mViewType);
						}
						else
						{
							System.out.println("mIsRefGalleryViewInActive");
							switchActiveMediaView();
						}
						break;
						
					default:
						switchActiveMediaView();
						break;
				}
				
				// View type and position are both set before initialize(), so the viewer starts up
				// with them already in place.
				mMediaViewer.setPosition(positionHolder.getMultiTimesPosition());
				mMediaViewer.initialize();	
	}
	
	/**
	 * Priority is REF_GALLERY, then SWITCHER, then GRID. With none enabled, setViewType is not
	 * called and the viewer keeps whatever type it already had.
	 */
	private void switchActiveMediaView() {
		if(mFeaturesSwitcher.mIsRefGalleryViewActive)
		{	mMediaViewer.setViewType(MediaViewer.VIEW_TYPE_REF_GALLERY);}
		else if( mFeaturesSwitcher.mIsSwitcherViewActive )
		{	mMediaViewer.setViewType(MediaViewer.VIEW_TYPE_SWITCHER);}
		else if( mFeaturesSwitcher.mIsGridViewActive  )
		{	mMediaViewer.setViewType(MediaViewer.VIEW_TYPE_GRID);}
	}
	
	public View getGalleryView()
	{
		// Built only on the first call; later calls return the same layout without adding the
		// media view again.
		if(mFrameLayout == null)
		{
			mFrameLayout = new FrameLayout(mContext);
			mFrameLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
			mFrameLayout.setBackgroundColor(Color.BLACK);
			mFrameLayout.setOnFocusChangeListener(new OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// Clears the children when focus changes while the layout is not visible.
					// Because mFrameLayout stays non-null, a later getGalleryView returns it still
					// empty.
					if(mFrameLayout.getVisibility() != View.VISIBLE ) 
					{
						mFrameLayout.removeAllViews();
					}
				}
			});
			mFrameLayout.addView(mMediaViewer.getMediaView(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		}
		
		return mFrameLayout;
	}
	
	public void removeAllViews()
	{
		if(mFrameLayout != null)
		{
			mFrameLayout.removeAllViews();
		}
	}
	
	public MediaViewer getMediaViewer()
	{
		return mMediaViewer;
	}
	
	public void updateView(int order){
		// The viewer may hand back a different layout, which replaces the cached one. If
		// getGalleryView was never called, null is passed in.
		mFrameLayout = mMediaViewer.handleOrdersFromMenu(mFrameLayout,order);
	}
	
	
}
