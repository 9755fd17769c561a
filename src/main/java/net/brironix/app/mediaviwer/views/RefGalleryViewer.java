/*
 * Full-screen swipe gallery over the images, rebuilt on every activation. onActive creates a
 * FrameGalleryView with an ImageAdapter and jumps to the given position. onInActive hands the
 * selected position to MediaViewer, frees the view's memory and drops the view, so getView returns
 * null until the next onActive.
 */
package net.brironix.app.mediaviwer.views;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import net.brironix.app.mediaviewer.MediaViewer;
import net.brironix.app.playboy.screensaver.MediaViewActivity;
import net.brironix.app.mediaviewer.atapters.ImageAdapter;

public class RefGalleryViewer implements GalleryViewer {
	
	private Context mContext;
	MediaViewActivity mActivity;
	private FrameGalleryView mFrameGalleryView;
	private ImageAdapter mAdapter;
	
	private MediaViewer mMediaViewer;
	
	public RefGalleryViewer(Context pContext) {
		this.mContext = pContext;
		this.mMediaViewer = MediaViewer.getInstance();
	}
	
	@Override
	public void onActive(int position) {
		
		mFrameGalleryView = new FrameGalleryView(mContext);
        mAdapter = new ImageAdapter(mContext, mFrameGalleryView);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
            LinearLayout.LayoutParams.FILL_PARENT);
        mFrameGalleryView.setLayoutParams(lp);
        mFrameGalleryView.setFadingEdgeLength(0);
        mFrameGalleryView.setSpacing(0);
        mFrameGalleryView.setAdapter(mAdapter);
        mFrameGalleryView.setSelection(position);
        mFrameGalleryView.invalidate();
		
	}

	@Override
	public void onInActive() {
		
		if (mFrameGalleryView != null){
			// Saved before the view is freed and discarded, since the selection is lost with it.
			mMediaViewer.setPosition(mFrameGalleryView.getSelectedItemPosition());
			mFrameGalleryView.freeMemory();
		}
		
		mFrameGalleryView = null;
		
	}
	
	/**
	 * Unlike onInActive, this has no null check, so it needs an active view.
	 */
	public void freeMemory(){
		mFrameGalleryView.freeMemory();
	}

	public View getView(){
		return mFrameGalleryView;
	}

	@Override
	public void updatePicture(int offset) {
		if (mFrameGalleryView == null){
			return;
		}
		
		// The second argument animates the move; an offset of -1 or 1 steps one picture back or
		// forward.
		mFrameGalleryView.setSelection(mFrameGalleryView.getSelectedItemPosition() + offset, true);
	}
	
}
