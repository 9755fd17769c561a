/*
 * Shows content inside a FrameLayout of an Activity as an in-place dialog. The Activity and the
 * container id are static and shared by every instance, so setActivity and setDialogContainerId
 * must run before any setContentView. setContentView looks up the container, clears it and adds
 * the view at full size. show() and dismiss() then act on that container, so they need
 * setContentView first.
 */
package net.brironix.app.mediaviewer.utils;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import net.brironix.app.mediaviewer.viewitems.ISSScreen;
import net.brironix.app.mediaviewer.viewitems.MediaDialogListener;

public class MediaDialog {
    protected static Activity mActivity;
    protected static int mMedia_dialog_container_id;
    protected FrameLayout mViewRoot = null;

    public static void setDialogContainerId(int controlId) {
        mMedia_dialog_container_id = controlId;
    }

    public static int getDialogContainerId() {
        return mMedia_dialog_container_id;
    }

    public static void setActivity(Activity activity) {
        mActivity = activity;
    }

    public void setContentView(int resId) {
        mViewRoot = (FrameLayout) mActivity.findViewById(mMedia_dialog_container_id);
        mViewRoot.removeAllViews();
        View view = mActivity.getLayoutInflater().inflate(resId, null);
        mViewRoot.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    public void setContentView(View view) {
        mViewRoot = (FrameLayout) mActivity.findViewById(mMedia_dialog_container_id);
        mViewRoot.removeAllViews();
        mViewRoot.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * If the container's context implements ISSScreen or MediaDialogListener, it is told to skip
     * its pause handling and to stop auto play before the container becomes visible.
     */
    public void show() {
        if (mViewRoot.getContext() instanceof ISSScreen) {
            ((ISSScreen) mViewRoot.getContext()).setDontDoAnythingOnPause(true);
        }
        if (mViewRoot.getContext() instanceof MediaDialogListener) {
            ((MediaDialogListener) mViewRoot.getContext()).stopAutoPlay();
        }
        mViewRoot.setVisibility(View.VISIBLE);
    }

    /**
     * After this, show() would reveal an empty container until setContentView adds content again.
     */
    public void dismiss() {
        mViewRoot.removeAllViews();
        mViewRoot.setVisibility(View.GONE);
    }
    
    public View findViewById(int id) {
    	return mViewRoot.findViewById(id);
    }
}
