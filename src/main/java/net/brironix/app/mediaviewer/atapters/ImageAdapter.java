/*
 * Builds the Gallery items from VisibleRes. Each item is the resource's bitmap with a faded,
 * mirrored copy of its lower third drawn below it, sized by calculateSize to fit the container
 * size reported through onContainerViewSizeChanged. getCount reports the largest int and getView
 * wraps the position modulo the resource count, so the gallery scrolls endlessly over the same
 * items. Each final bitmap is tracked by resource index through a weak reference in mBitmaps, so
 * freeMemory can recycle the ones still reachable. mMaxHeight holds the tallest item height built
 * since the last size change.
 */
package net.brironix.app.mediaviewer.atapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.lang.ref.WeakReference;

import net.brironix.app.mediaviewer.R;
import net.brironix.app.mediaviewer.utils.DeviceSize;
import net.brironix.app.mediaviewer.utils.SetImageButtonListener;
import net.brironix.app.playboy.lib.crm.RM;
import net.brironix.app.playboy.lib.crm.ResItem;
import net.brironix.app.playboy.lib.crm.VisibleRes;
import net.brironix.app.playboy.lib.crm.WipeImageView;

/**
 * Adapter for our image files.
 */
public class ImageAdapter extends BaseAdapter {
	private static final String LOG_TAG = "ImageAdapter";
	/**
	 * 代表无限大
	 */
	public static final int LARGE_INT = 0x7fffffff; // 2147483647
	private Context mContext;
	private VisibleRes mVisibleRes;
	private Gallery mGallery;
	int mGalleryItemBackground;
	private DeviceSize mDeviceSize;
	/**
	 * This stays -1 until onContainerViewSizeChanged supplies the real size, and calculateSize
	 * depends on it.
	 */
	public float mgGalleryContainerWidth = -1;
	public float mgGalleryContainerHeight = -1;

	/**
	 * Tallest item height built by createReflectedImages; reset to 0 whenever the container size
	 * changes.
	 */
	private int mMaxHeight = 0;

	/**
	 * One slot per resource index, sized from the count at construction; each filled slot holds a
	 * WeakReference to that item's final bitmap.
	 */
	private Object[] mBitmaps = null;

	public ImageAdapter(Context c, Gallery gallery) {
		mGallery = gallery;
		mContext = c;
		mVisibleRes = VisibleRes.getInstance();
		mBitmaps = new Object[mVisibleRes.getCount()];
		mDeviceSize = DeviceSize.getInstance(c);
	}

	public int getImageSize() {
		return mVisibleRes.getCount();
	}

	/**
	 * Loads the bitmap, composes it with its reflection, scales it and wraps it in a FrameLayout
	 * inside a vertical LinearLayout. Media-1 items get a centred play button, and items with a
	 * rubber top get a wipe overlay and a hint icon.
	 */
	private View createReflectedImages(int position) {
	    //  所有帮助层的集合
		LinearLayout ll = new LinearLayout(mContext);
		FrameLayout wrapper = null;

		Point dimension = null;

		try {
			final int imageInAssetPos = position;
			final ResItem resItem = mVisibleRes.getItem(imageInAssetPos);
			final String imageId = resItem.getName();

			Bitmap originalImage = null;
			ImageView imageView = null;

			// Items whose type is not 1 load through RM. Type-1 items use the item's own thumbnail
			// when media is 1, and otherwise are decoded from the file path held in imageId.
			if (resItem.getType() != 1)
				originalImage = RM.loadBitmap(imageId, true);
			else {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// This first decode only fills opts.outWidth and opts.outHeight, which drive the
				// sampling below.
				opts.inJustDecodeBounds = true;
				if (resItem.getMedia() == 1) {
					originalImage = resItem.getThumbnail();
				} else {
					originalImage = BitmapFactory.decodeFile(imageId, opts);
					System.out.println("opts.outWidth" + opts.outWidth);

					int picSuitableMaxWidth = opts.outWidth;
					int picSuitableMaxHeight = opts.outHeight;
					float picWH = 1f * picSuitableMaxWidth / picSuitableMaxHeight;
					// 如果宽度超过的范围
					if (picSuitableMaxWidth >= picSuitableMaxHeight) {
						if (picSuitableMaxWidth >= mDeviceSize.getDeviceWidth()) {
							picSuitableMaxWidth = mDeviceSize.getDeviceWidth();
							picSuitableMaxHeight = (int) (picSuitableMaxWidth / picWH);
						}
					} else {
						if (picSuitableMaxHeight >= mDeviceSize.getDeviceHeight()) {
							picSuitableMaxHeight = mDeviceSize.getDeviceHeight();
							picSuitableMaxWidth = (int) Math.ceil(picSuitableMaxHeight * picWH);
						}
					}
					opts.inJustDecodeBounds = false;
					// The sample size is the integer ratio of the original width to the capped
					// width, so 3000/1080 gives 2 and halves each dimension.
					opts.inSampleSize = opts.outWidth / picSuitableMaxWidth;
					try {
						originalImage = BitmapFactory.decodeFile(imageId, opts);
					} catch (OutOfMemoryError e) {
						System.gc();
						Log.e("", "", e);
					}
				}
			}

			int reflectionGap = 4;

			int width = originalImage.getWidth();
			int height = originalImage.getHeight();

			Matrix matrix = new Matrix();
			matrix.preScale(1, -1);

			Bitmap reflectionImage = null;
			try {
				// The reflection is the bottom third of the image, flipped vertically by the -1 y
				// scale.
				reflectionImage = Bitmap.createBitmap(originalImage, 0,
						height * 2 / 3, width, height / 3, matrix, false);

				// The canvas is the image height plus a third of it, e.g. 800 px for a 600 px
				// image.
				Bitmap bitmapWithReflection = Bitmap.createBitmap(width,
						(height + height / 3), Bitmap.Config.ARGB_8888);

				Canvas canvas = new Canvas(bitmapWithReflection);

          
				final Paint p = new Paint();
				if(resItem.getMedia() == 2)
					p.setAntiAlias(true);
				canvas.drawBitmap(originalImage, 0, 0, p);

				Paint defaultPaint = new Paint();

				// Fills the 4 px gap between the image and its reflection with the default opaque
				// black paint.
				canvas.drawRect(0, height, width, height + reflectionGap,
						defaultPaint);

				canvas.drawBitmap(reflectionImage, 0, height + reflectionGap, null);

				Paint paint = new Paint();
				// The gradient runs from the top of the reflection downwards. Under DST_IN only
				// its alpha is applied to the pixels already drawn, so the reflection fades out
				// towards the bottom.
				LinearGradient shader = new LinearGradient(0,
						originalImage.getHeight(), 0,
						bitmapWithReflection.getHeight() + reflectionGap,
						0x70ffffff, 0x00ffffff, Shader.TileMode.CLAMP);
				paint.setShader(shader);
				// Set the Transfer mode to be porter duff and destination in
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
				// Draw a rectangle using the paint with our linear gradient
				canvas.drawRect(0, height, width, bitmapWithReflection.getHeight()
						+ reflectionGap, paint);

				// The size is computed from the combined bitmap, so the reflection counts towards
				// the fit.
				dimension = calculateSize(bitmapWithReflection,
						bitmapWithReflection.getWidth(),
						bitmapWithReflection.getHeight(),
						mgGalleryContainerWidth, mgGalleryContainerHeight); // 计算原图的打印大小

				Bitmap  finalBitmap;
                // Media-2 items keep the unscaled bitmap, which their ImageView then shows inside
                // the computed bounds. All other items are resampled to exactly that size without
                // filtering.
                if(resItem.getMedia() == 2)
                        finalBitmap = bitmapWithReflection;
                else {
				finalBitmap =	Bitmap.createScaledBitmap(bitmapWithReflection, dimension.x,
				        dimension.y, resItem.getMedia() == 2);
				}
				// A weak reference lets the slot track the bitmap without keeping it alive, so
				// freeMemory can recycle it while it is still reachable.
				mBitmaps[imageInAssetPos] = new WeakReference<Bitmap>(finalBitmap);
					BitmapDrawable bd = new BitmapDrawable(finalBitmap);
					bd.setAntiAlias(true);
					bd.setFilterBitmap(true);
				WeakReference<BitmapDrawable> drawable = new WeakReference<BitmapDrawable>(bd);

				imageView = new ImageView(mContext);
				imageView.setImageDrawable(drawable.get());

				System.gc();

				imageView.setLayoutParams(new FrameLayout.LayoutParams(
						dimension.x, dimension.y));
				// Feeds getMaxImageViewHeight.
				if(mMaxHeight < dimension.y)
					mMaxHeight = dimension.y;

				wrapper = new FrameLayout(mContext);
				wrapper.setLayoutParams(new Gallery.LayoutParams(dimension.x,
						dimension.y));
				wrapper.addView(imageView);
				if (mVisibleRes.getItem(imageInAssetPos).getMedia() == 1) {
					ImageButton ib = new ImageButton(mContext);
					
					// The play button is a quarter of the container width high and keeps a 115:75
					// width, e.g. a 400 px container gives 153x100.
					int w = (int)mgGalleryContainerWidth / 4 * 115 / 75;
					int h = (int) mgGalleryContainerWidth  / 4;
					FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
					                w, h);

					flp.gravity = Gravity.CENTER;
					ib.setLayoutParams(flp);
					ib.setBackgroundColor(Color.TRANSPARENT);
					ib.setScaleType(ImageButton.ScaleType.FIT_CENTER);
					ib.setImageResource(R.drawable.bt_center_play);
					wrapper.addView(ib);
					ib.setOnClickListener(new SetImageButtonListener(mContext,
							imageInAssetPos, mVisibleRes.getItem(
									imageInAssetPos).getName()));
				}
			} catch (OutOfMemoryError e) {
				throw e;
			} finally {
				// Runs on both success and failure. The decoded source and the flipped strip are
				// no longer needed once drawn into the combined bitmap.
				try {
					if (originalImage != null) {
						if (resItem.getType() != 1
								|| resItem.getMedia() != 1)
							// 视频缩略图取自资源项，不回收
							originalImage.recycle();
					}
				} catch (Exception e) {

				}

				if (reflectionImage != null) {
					try {
						reflectionImage.recycle();
					} catch (Exception e) {

					}
				}
			}

			// The wipe overlay matches the image size. The 25 px hint icon goes into ll before the
			// wrapper is added, so it sits above the image.
			if (resItem.isRubberTopExists()) {
				// 橡皮擦
				WipeImageView wipe = new WipeImageView(mContext,
						resItem.getRubberTop());
				wipe.initialize();
				wipe.setLayoutParams(new FrameLayout.LayoutParams(
						dimension.x, dimension.y));
				wrapper.addView(wipe);
				
				// 提示图标
				ImageView imgView = new ImageView(mContext);
				imgView.setLayoutParams(new LinearLayout.LayoutParams(dimension.x, 25));
				imgView.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.turn));
				
				ll.addView(imgView);

			}
		}
		 catch (Throwable e) {
			// This placeholder is 200x200. dimension may already be set if the failure happened
			// after calculateSize.
			wrapper = new FrameLayout(mContext);
			wrapper.setLayoutParams(new Gallery.LayoutParams(200,
					200));
			if (dimension == null)
				dimension = new Point(200, 200);
		}

		ll.setLayoutParams(new Gallery.LayoutParams(dimension.x,
				dimension.y));
		ll.setOrientation(LinearLayout.VERTICAL);
		
        ll.addView(wrapper);
		return ll;
	}

	public int getMaxImageViewHeight() {
		return mMaxHeight;
	}

	/**
	 * 计算图片的打印大小
	 */
	public Point calculateSize(Bitmap bmpPhoto, float bmpWidth, float bmpHeight,
			float viewWidth, float viewHeight) {

		// When the view is relatively taller than the photo, the width fills the view, otherwise
		// the height does. For example, a 400x600 view and a 300x400 bitmap give ratios 1.5 >
		// 1.33, so the result is 400x533. The height is then recomputed from bmpPhoto's own
		// pixels, which gives the same value when the width and height passed in are its
		// dimensions, and both sides are cut to 95%: 380x506.
		float pWidth = 0;
		float pHeight = 0;

		final float WIDTH = viewWidth;
		final float HEIGHT = viewHeight;

		// 因为图片和 view的尺寸可能不一样，比例以自适应高度还是自适应宽度有很大差别
		float mainViewRatio = HEIGHT / WIDTH;
		float photoRatio = bmpHeight / bmpWidth;
		// 根据默认高度的100%，还是默认宽度的100%来计算
		if (mainViewRatio > photoRatio) {
			pWidth = WIDTH;
			pHeight = (pWidth * (bmpHeight)) / bmpWidth;
		} else {
			pHeight = HEIGHT;
			// 计算出自适应的高度对应的宽度
			pWidth = (pHeight * (bmpWidth)) / (bmpHeight);
		}

		// 再将得到的值根据原图的高度和宽度重新计算
		pHeight = (pWidth * bmpPhoto.getHeight()) / bmpPhoto.getWidth();

		return new Point((int) (pWidth * 0.95f), (int) (pHeight * 0.95f));
	}

	/**
	 * Only real changes reset mMaxHeight. Views already built keep their old sizes, since getView
	 * returns any convertView unchanged.
	 */
	public void onContainerViewSizeChanged(int w, int h, int oldw, int oldh) {
		if (w != mgGalleryContainerWidth || h != mgGalleryContainerHeight) {
			mgGalleryContainerWidth = w;
			mgGalleryContainerHeight = h;
			// 旧值作废
			mMaxHeight = 0;
		}
	}

	public int getCount() {
		// The near-infinite count lets the gallery scroll without end, and getView maps each
		// position back with a modulo.
		return LARGE_INT;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		VisibleRes visibleRes = VisibleRes.getInstance();
		// With 5 resources, position 12 shows item 2. A recycled convertView is returned as it is,
		// without being rebuilt for the new position.
		final int imageInAssetPos = position % visibleRes.getCount();
		return (convertView == null) ? createReflectedImages(imageInAssetPos)
				: convertView;
	}

	/**
	 * Returns the size (0.0f to 1.0f) of the views depending on the 'offset' to
	 * the center.
	 */
	public float getScale(boolean focused, int offset) {
		/* Formula: 1 / (2 ^ offset) */

		return Math.max(0, 1.0f / (float) Math.pow(2, Math.abs(offset)));
	}
	
	public void checkBufBitmaps() {
	}
	
	/**
	 * Recycles each tracked bitmap that is still reachable and not yet recycled, then clears every
	 * filled slot, including those whose bitmap was already collected.
	 */
	public void freeMemory() {
		for(int i = 0; i < mBitmaps.length; i++) {
			if(mBitmaps[i] != null) {
				Bitmap bmp = ((WeakReference<Bitmap>)(mBitmaps[i])).get();
				if(bmp != null && !bmp.isRecycled())
					bmp.recycle();
				mBitmaps[i] = null;
			}
		}
	}
}
