/*
 * Shows all visible items as a thumbnail grid and opens a tapped picture in a MediaDialog.
 * onActive builds a fresh grid, adapter and padded frame each time and ignores the position, so
 * getView returns null before the first onActive, and onInActive needs it to have run. Column
 * width comes from DeviceSize after it is given the MediaViewer count. A click maps the grid
 * position to a VisibleRes item, decodes its bitmap and shows it, with a WipeImageView layer when
 * the item has a rubber top.
 */
package net.brironix.app.mediaviwer.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import net.brironix.app.mediaviewer.MediaViewer;
import net.brironix.app.mediaviewer.atapters.GridViewAdapter;
import net.brironix.app.mediaviewer.utils.DeviceSize;
import net.brironix.app.mediaviewer.utils.MediaDialog;
import net.brironix.app.playboy.lib.crm.RM;
import net.brironix.app.playboy.lib.crm.ResItem;
import net.brironix.app.playboy.lib.crm.VisibleRes;
import net.brironix.app.playboy.lib.crm.WipeImageView;

public class GridViewer implements GalleryViewer {

    private Context mContext;
    private VisibleRes mVisibleRes;
    private GVGridView gridView;
    private GridViewAdapter mGridViewAdapter;
    private FrameLayout mFrameLayout;
    private int mMode;
    private DeviceSize mDeviceSize;

    private MediaViewer mMediaViewer;

    public GridViewer(Context pContext, int pMode) {
        System.out.println("new GridViewer");
        this.mContext = pContext;
        this.mMode = pMode;
        this.mVisibleRes = VisibleRes.getInstance();

        this.mDeviceSize = DeviceSize.getInstance(this.mContext);

        mMediaViewer = MediaViewer.getInstance();
    }

    @Override
    public void onActive(int position) {
        createView(mContext, mMode);

    }

    @Override
    public void onInActive() {
        // The left grid's adapter no longer hears of new thumbnails.
        mGridViewAdapter.removeThumbnailGenerationListener();
    }

    public View getView() {
        return mFrameLayout;
    }

    public void createView(Context pContext, int pMode) {

        gridView = new GVGridView(pContext);
        mGridViewAdapter = new GridViewAdapter(pContext);
        gridView.setAdapter(mGridViewAdapter);

        // Runs before getSubViewWidth is read below, feeding it the MediaViewer item count.
        mDeviceSize.EditSubView(mMediaViewer.getCount());

        gridView.setColumnWidth(mDeviceSize.getSubViewWidth());
        // AUTO_FIT fits as many columns of that width as the grid's width allows.
        gridView.setNumColumns(GridView.AUTO_FIT);

        mFrameLayout = new FrameLayout(pContext);
        mFrameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Example: a 720-pixel-wide device gives 18 pixels of padding on each side.
        int paddingSize = mDeviceSize.getDeviceWidth() / 40;

        mFrameLayout.setPadding(paddingSize, paddingSize, paddingSize, paddingSize);

        mFrameLayout.addView(gridView);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                System.out.println("---click--");

                // The grid position is used directly as a VisibleRes index.
                ResItem tItem = mVisibleRes.getItem(position);

                // only pictures open in the dialog
                if (tItem.getMedia() == 0) {

                    ImageView imageView = new ImageView(mContext);
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

                    Bitmap bitmap = null;

                    // type 1: file on the SD card
                    if (tItem.getType() == 1) {
                        // BitmapFactory.decodeFile returns null for an unreadable file, which
                        // gives an empty image in the dialog.
                        bitmap = BitmapFactory.decodeFile(tItem.getName());
                    } else {
                        try {
                            // If loading fails, the error is logged, the bitmap stays null and the
                            // dialog shows an empty image.
                            bitmap = RM.loadBitmap(tItem.getName(), true);
                        } catch (Exception e) {
                            Log.e("", "", e);
                        }
                    }

                    imageView.setImageBitmap(bitmap);

                    MediaDialog mediaDialog = new MediaDialog();

                    if (tItem.isRubberTopExists()) {

                        // The rubber-top data becomes the wipe layer and the picture becomes its
                        // background, so the WipeImageView alone goes into the dialog in place of
                        // the ImageView.
                        WipeImageView wipeImageView = new WipeImageView(mContext, tItem.getRubberTop());
                        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        wipeImageView.setBackgroundDrawable(new BitmapDrawable(bitmap));
                        wipeImageView.initialize();

                        mediaDialog.setContentView(wipeImageView);

                    } else {
                        mediaDialog.setContentView(imageView);
                    }

                    // show() may tell the host context to skip its pause handling and stop auto
                    // play, as MediaDialog does.
                    mediaDialog.show();

                }

            }
        });
    }


    /**
     * Offsets are ignored, because the grid keeps no selected picture.
     */
    @Override
    public void updatePicture(int offset) {
    }
}
