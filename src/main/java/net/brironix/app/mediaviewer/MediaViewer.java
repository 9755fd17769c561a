/*
 * Process-wide switchboard for the media screen. createInstance binds it to a context, initialize
 * builds one viewer per mode, and getMediaView activates the current viewer at the shared position
 * and returns its view. handleOrdersFromMenu turns menu item ids either into a mode switch, which
 * swaps the frame's child, or into a step of the current viewer. Every method that indexes
 * mViewers needs initialize to have run, and mViewType must stay within 0 to 2.
 */
package net.brironix.app.mediaviewer;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import net.brironix.app.mediaviwer.views.GalleryViewer;
import net.brironix.app.mediaviwer.views.GridViewer;
import net.brironix.app.mediaviwer.views.RefGalleryViewer;
import net.brironix.app.mediaviwer.views.SwitcherViewer;
import net.brironix.app.playboy.lib.crm.VisibleRes;

/**
 * Holds the three display modes and the position they share. The view type indexes mViewers:
 * 0 grid, 1 switcher, 2 reflected gallery.
 */
public class MediaViewer {

	public static final int VIEW_TYPE_GRID = 0;
	public static final int VIEW_TYPE_SWITCHER = 1;
	public static final int VIEW_TYPE_REF_GALLERY = 2;

	/**
	 * Orders from the menu, used as its item ids.
	 */
	public static final int ORDER_GRID_VIEW = 100;
	public static final int ORDER_SWITCHER_VIEW = 101;
	public static final int ORDER_REF_GALLERY_VIEW = 102;
	public static final int ORDER_PREVIOUS = 103;
	public static final int ORDER_NEXT = 104;

	/**
	 * Only one instance exists at a time, and the last createInstance call decides which.
	 */
	private static MediaViewer mgInstance;

	private Context mContext;

	private int mViewType = VIEW_TYPE_REF_GALLERY;

	private int mPosition = 0;

	private GalleryViewer[] mViewers;

	private boolean mGalleryOnTop = true;

	private MediaViewer(Context context) {
		mContext = context;
	}

	public static MediaViewer createInstance(Context context) {
		// Contexts are compared by identity, so a new activity gets a fresh instance with no
		// viewers until initialize is called again.
		if (mgInstance == null || mgInstance.mContext != context) {
			mgInstance = new MediaViewer(context);
		}
		return mgInstance;
	}

	/**
	 * Throws until createInstance has been called once.
	 */
	public static MediaViewer getInstance() {
		if (mgInstance == null) {
			throw new NullPointerException("Please call MediaViewer#createInstance() first!");
		}
		return mgInstance;
	}

	/**
	 * The viewers read the instance in their constructors, so createInstance must come first.
	 */
	public void initialize() {
		// The array order must match the VIEW_TYPE constants, because the type is used directly as
		// the index.
		mViewers = new GalleryViewer[] { new GridViewer(mContext, VIEW_TYPE_GRID),
				new SwitcherViewer(mContext, VIEW_TYPE_SWITCHER), new RefGalleryViewer(mContext) };
	}

	/**
	 * Expects one of the VIEW_TYPE constants; the value is used unchecked as an index into
	 * mViewers.
	 */
	public void setViewType(int viewType) {
		mViewType = viewType;
	}

	public int getViewType() {
		return mViewType;
	}

	public void setPosition(int position) {
		mPosition = position;
	}

	public int getCount() {
		return VisibleRes.getInstance().getCount();
	}

	public boolean getGalleryOnTopOrBottom() {
		return mGalleryOnTop;
	}

	/**
	 * onActive runs before getView, so the viewer is told the position before its view is handed
	 * out.
	 */
	public View getMediaView() {
		mViewers[mViewType].onActive(mPosition);
		return mViewers[mViewType].getView();
	}

	/**
	 * A change of view type leaves the old viewer, which hands its position back, and shows the new
	 * one in the frame; the type already shown changes nothing. Previous and next move the picture.
	 */
	public FrameLayout handleOrdersFromMenu(FrameLayout frame, int order) {
		// -1 means no mode change, and previous, next and unknown orders keep it.
		int viewType = -1;
		switch (order) {
		case ORDER_GRID_VIEW:
			viewType = VIEW_TYPE_GRID;
			break;
		case ORDER_SWITCHER_VIEW:
			viewType = VIEW_TYPE_SWITCHER;
			break;
		case ORDER_REF_GALLERY_VIEW:
			viewType = VIEW_TYPE_REF_GALLERY;
			break;
		case ORDER_PREVIOUS:
			// Previous and next act on the viewer shown now, stepping by -1 or +1.
			mViewers[mViewType].updatePicture(-1);
			break;
		case ORDER_NEXT:
			mViewers[mViewType].updatePicture(1);
			break;
		}

		// The old viewer is told first and then the type switches, so getMediaView activates the
		// new one; the frame is emptied before the new view fills it.
		if (viewType >= 0 && viewType != mViewType) {
			mViewers[mViewType].onInActive();
			mViewType = viewType;
			frame.removeAllViews();
			frame.addView(getMediaView(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
					FrameLayout.LayoutParams.FILL_PARENT));
		}
		return frame;
	}
}
