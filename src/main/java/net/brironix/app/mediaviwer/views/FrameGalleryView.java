/*
 * Gallery subclass that keeps a typed reference to its adapter when that adapter is an
 * ImageAdapter. It forwards every size change to that adapter, then redraws, and passes freeMemory
 * on to it.
 */
package net.brironix.app.mediaviwer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SpinnerAdapter;

import net.brironix.app.mediaviewer.atapters.ImageAdapter;

/**
 * Gallery of the reflected pictures. It tells its ImageAdapter the size it gets, so the pictures
 * can be scaled to it, and frees the adapter's bitmaps on request.
 */
public class FrameGalleryView extends GGallery {

	private ImageAdapter mImageAdapter;

	public FrameGalleryView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FrameGalleryView(Context context) {
		super(context);
	}

	@Override
	public void setAdapter(SpinnerAdapter adapter) {
		super.setAdapter(adapter);
		// Any other adapter clears the reference, so size changes and freeMemory no longer reach
		// an earlier ImageAdapter.
		mImageAdapter = (adapter instanceof ImageAdapter) ? (ImageAdapter) adapter : null;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mImageAdapter != null) {
			mImageAdapter.onContainerViewSizeChanged(w, h, oldw, oldh);
			// Pictures made before the size was known are made again at the new size.
			mImageAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Does nothing unless the current adapter is an ImageAdapter.
	 */
	public void freeMemory() {
		if (mImageAdapter != null) {
			mImageAdapter.freeMemory();
		}
	}
}
