/*
 * Drives MediaViewActivity through its three gallery views under Robolectric. Every test switches
 * the views on in the shared FeaturesSwitcher, fixes today's picture through preferences, stores
 * the wanted view type, starts the activity and waits for thumbnails. Pictures are checked by
 * comparing bitmaps with freshly loaded ones, menu orders are sent as menu clicks, and rubber tops
 * are tested with synthetic drags. Clips are added by rewriting the library file after a first
 * start and backing the media shadows with fake metadata and durations.
 */
package net.brironix.app.mediaviewer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import net.brironix.app.mediaviewer.atapters.ImageAdapter;
import net.brironix.app.mediaviewer.utils.DeviceSize;
import net.brironix.app.mediaviwer.views.FrameGalleryView;
import net.brironix.app.mediaviwer.views.GVGridView;
import net.brironix.app.mediaviwer.views.VideoView;
import net.brironix.app.playboy.lib.crm.CommResManager;
import net.brironix.app.playboy.lib.crm.RM;
import net.brironix.app.playboy.lib.crm.ResItem;
import net.brironix.app.playboy.lib.crm.Tools;
import net.brironix.app.playboy.lib.crm.VisibleRes;
import net.brironix.app.playboy.lib.crm.WipeImageView;
import net.brironix.app.playboy.screensaver.FeaturesSwitcher;
import net.brironix.app.playboy.screensaver.GlobalVars;
import net.brironix.app.playboy.screensaver.MediaViewActivity;
import net.brironix.app.playboy.screensaver.MediaViewActivityTest;

@RunWith(RobolectricTestRunner.class)
public class MediaViewerTest {

	private Context app = RuntimeEnvironment.getApplication();
	private FeaturesSwitcher features;

	@Before
	public void setUp() {
		// The same FeaturesSwitcher instance is changed before each start, which is how individual
		// tests switch view types off.
		features = FeaturesSwitcher.getInstance(app);
		// the media-view product: is_media_view_only on
		features.mIsMediaViewOnly = true;
		features.mIsGridViewActive = features.mIsSwitcherViewActive = features.mIsRefGalleryViewActive = true;
		// today's picture is photo_2 (after note.txt, photo_0, photo_1)
		app.getSharedPreferences("gallery_position_pref", 0).edit().putInt("daily_photo_index", 3)
				.putInt("ss_day", Calendar.getInstance().get(Calendar.DAY_OF_YEAR)).commit();
	}

	private ActivityController<MediaViewActivity> start(int viewType) throws Exception {
		// The view type is stored where MediaViewer reads it on start.
		app.getSharedPreferences("gallery_viewer", 0).edit().putInt("ViewType", viewType).commit();
		return start();
	}

	private ActivityController<MediaViewActivity> start() throws Exception {
		Intent intent = new Intent(app, MediaViewActivity.class).putExtra(GlobalVars.strMode, GlobalVars.ACTIVITY_MODE_PREVIEW);
		// setup takes the activity through create, start, resume and visible.
		ActivityController<MediaViewActivity> c = Robolectric.buildActivity(MediaViewActivity.class, intent).setup();
		// thumbnails come from ThumbnailGenerator's thread
		VisibleRes res = VisibleRes.getInstance();
		// Waits up to 100 x 50 ms = 5 s for every item to have a thumbnail. The index only moves
		// past items that already have one, and with any items at all there is at least one sleep.
		for (int t = 0, i = 0; t < 100 && i < res.getCount(); t++) {
			while (i < res.getCount() && res.getItem(i).getThumbnail() != null)
				i++;
			Thread.sleep(50);
		}
		// Thumbnail callbacks posted meanwhile run here.
		idle();
		return c;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A depth-first search that checks v itself first and then its children in order; it returns
	 * null when nothing matches.
	 */
	public static <T> T find(View v, Class<T> c) {
		if (c.isInstance(v))
			return c.cast(v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T t = find(((ViewGroup) v).getChildAt(i), c);
			if (t != null)
				return t;
		}
		return null;
	}

	private static Bitmap bitmapOf(View v) {
		// Expects the first ImageView under v to hold a BitmapDrawable; anything else throws
		// ClassCastException.
		return ((BitmapDrawable) find(v, ImageView.class).getDrawable()).getBitmap();
	}

	private static boolean shows(View v, int position) {
		VisibleRes res = VisibleRes.getInstance();
		// The position is reduced modulo the count, so strip positions such as 5003 with 5 items
		// map to item 3. sameAs compares pixels.
		return bitmapOf(v).sameAs(RM.loadBitmap(res.getItem(position % res.getCount()).getName(), true));
	}

	private static void order(MediaViewActivity a, int order) {
		// Sends the order as a menu item id, then runs what it posted.
		shadowOf(a).clickMenuItem(order);
		idle();
	}

	private static void touch(View v, int action, float x, float y) {
		// Down time and meta state are both 0; every event is built at the current uptime.
		v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
	}

	@Test
	public void gridShowsThumbnailsAndOpensPicturesWithTheirRubberTop() throws Exception {
		MediaViewActivity a = start(MediaViewer.VIEW_TYPE_GRID).get();
		GVGridView grid = find(a.findViewById(R.id.mvlayout), GVGridView.class);
		// The grid holds one cell per library item, and each cell shows that item's thumbnail
		// bitmap itself.
		assertEquals(VisibleRes.getInstance().getCount(), grid.getCount());
		// 5 items: 3 to a row
		assertEquals(3, grid.getNumColumns());
		for (int i = 0; i < grid.getChildCount(); i++)
			assertSame(VisibleRes.getInstance().getItem(i).getThumbnail(), bitmapOf(grid.getChildAt(i)));

		FrameLayout dialog = a.findViewById(R.id.dialog_container2);
		// Clicking cell 2 opens the dialog container with item 2's full picture.
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		assertEquals(View.VISIBLE, dialog.getVisibility());
		assertTrue(shows(dialog, 2));

		// photo_0 has a rubber top: a drag wipes it away where it passes
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		idle();
		WipeImageView wipe = (WipeImageView) dialog.getChildAt(0);
		wipeAcross(wipe, bitmapOf(wipe));

		// the grid, once left, no longer refreshes on new thumbnails
		final int[] changes = { 0 };
		grid.getAdapter().registerDataSetObserver(new DataSetObserver() {
			public void onChanged() {
				changes[0]++;
			}
		});
		VisibleRes.getInstance().notifyThumbnailChanged(VisibleRes.getInstance().getItem(0));
		idle();
		// Exactly one change arrives while the grid is showing; after switching views, the count
		// stays at 1.
		assertEquals(1, changes[0]);
		order(a, MediaViewer.ORDER_SWITCHER_VIEW);
		VisibleRes.getInstance().notifyThumbnailChanged(VisibleRes.getInstance().getItem(0));
		idle();
		assertEquals(1, changes[0]);
	}

	/** A drag across row 160 of the rubber top, in view coordinates, wipes the top under it alone. */
	private static void wipeAcross(WipeImageView wipe, Bitmap top) {
		// These factors map bitmap pixels to view coordinates. A 240-wide bitmap in a 480-wide
		// view gives sx = 2, so bitmap x 60 is touched at view x 120.
		float sx = (float) wipe.getWidth() / top.getWidth(), sy = (float) wipe.getHeight() / top.getHeight();
		// Before the drag, pixel (120, 160) is opaque. After dragging from x 60 to x 180 along row
		// 160, it is under half alpha, while row 20 stays opaque.
		assertEquals(255, Color.alpha(top.getPixel(120, 160)));
		touch(wipe, MotionEvent.ACTION_DOWN, 60 * sx, 160 * sy);
		touch(wipe, MotionEvent.ACTION_MOVE, 180 * sx, 160 * sy);
		touch(wipe, MotionEvent.ACTION_UP, 180 * sx, 160 * sy);
		assertTrue(Color.alpha(top.getPixel(120, 160)) < 128);
		assertEquals(255, Color.alpha(top.getPixel(120, 20)));
	}

	/** A clip file added to the library as Res_GalleryActivity adds it, after a first start built the library. */
	private String addFileClip() throws Exception {
		// The clip file is empty. Metadata keys 18, 19 and 9 are MediaMetadataRetriever's video
		// width, video height and duration, and the frame sits at 500000 microseconds, halfway
		// through the 1000 ms clip.
		File clip = new File(app.getFilesDir(), "clip.mp4");
		new FileOutputStream(clip).close();
		// its first frame, for the thumbnail
		String path = clip.getAbsolutePath();
		ShadowMediaMetadataRetriever.addMetadata(path, 18, "64");
		ShadowMediaMetadataRetriever.addMetadata(path, 19, "48");
		ShadowMediaMetadataRetriever.addMetadata(path, 9, "1000");
		ShadowMediaMetadataRetriever.addFrame(path, 500000, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));

		addToLibrary(new ResItem(1, 1, path));
		return path;
	}

	/** A first start builds the library, then the item is added as Res_GalleryActivity adds it. */
	private void addToLibrary(ResItem item) throws Exception {
		// The first start writes the library file, which is then loaded, extended and written back
		// for the next start.
		start(MediaViewer.VIEW_TYPE_GRID);
		String lib = new File(app.getFilesDir(), CommResManager.FILENAME_RESLIBER).getPath();
		ArrayList<ResItem> items = Tools.loadLiber(lib);
		items.add(item);
		Tools.updateLiber(app, CommResManager.FILENAME_RESLIBER, items);
	}

	@Test
	public void gridPlayButtonsPlayAnAssetClipAndAFileClip() throws Exception {
		// Every media source reports a 1000 ms duration with no preparation delay, so both clips
		// prepare and play.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		addFileClip();
		MediaViewActivity a = start(MediaViewer.VIEW_TYPE_GRID).get();
		GVGridView grid = find(a.findViewById(R.id.mvlayout), GVGridView.class);
		FrameLayout dialog = a.findViewById(R.id.dialog_container2);
		VisibleRes res = VisibleRes.getInstance();
		// the clip packed in the assets (original_video.mp4.vt), then the file
		for (int i = res.getCount() - 2; i < res.getCount(); i++) {
			assertEquals(1, res.getItem(i).getMedia());
			// The selection scrolls the cell into view. The child index is relative to the first
			// visible position.
			grid.setSelection(i);
			idle();
			View play = grid.getChildAt(i - grid.getFirstVisiblePosition()).findViewById(R.id.ib);
			assertEquals(View.VISIBLE, play.getVisibility());
			play.performClick();
			idle();
			assertEquals(View.VISIBLE, dialog.getVisibility());
			assertTrue(((VideoView) dialog.findViewById(R.id.video)).isPlaying());
		}
	}

	@Test
	public void anUnplayableClipLeavesTheNextPictureOpening() throws Exception {
		// a library clip whose file was removed after its thumbnail was made
		String path = addFileClip();
		MediaViewActivity a = start(MediaViewer.VIEW_TYPE_GRID).get();
		new File(path).delete();
		// The shadow player throws FileNotFoundException for the deleted path, so the clip's play
		// button fails.
		ShadowMediaPlayer.addException(DataSource.toDataSource(path), new FileNotFoundException(path));
		GVGridView grid = find(a.findViewById(R.id.mvlayout), GVGridView.class);
		int last = VisibleRes.getInstance().getCount() - 1;
		grid.setSelection(last);
		idle();
		// After the failed clip, the grid goes back to the top and a picture tap must still work.
		grid.getChildAt(last - grid.getFirstVisiblePosition()).findViewById(R.id.ib).performClick();
		grid.setSelection(0);
		idle();
		MediaViewActivityTest.tapPicture(a);
	}

	@Test
	public void switcherShowsStripAndPictureOfTheSelectedItem() throws Exception {
		MediaViewActivity a = start(MediaViewer.VIEW_TYPE_SWITCHER).get();
		Gallery strip = a.findViewById(R.id.gallery1);
		ImageSwitcher switcher = a.findViewById(R.id.switcher);
		// The strip starts deep inside its long virtual range, at n * 1000 plus today's index.
		// With 5 items this is 5003, showing item 3.
		int n = VisibleRes.getInstance().getCount(), p = n * 1000 + 3;
		assertEquals(p, strip.getSelectedItemPosition());
		assertTrue(shows(switcher, p));
		assertEquals(Color.WHITE, ((ColorDrawable) strip.getSelectedView().getBackground()).getColor());
		assertSame(VisibleRes.getInstance().getItem(3).getThumbnail(), bitmapOf(strip.getSelectedView()));

		// next wraps round from the last item to the first
		for (p++; p % n != 0; p++)
			order(a, MediaViewer.ORDER_NEXT);
		order(a, MediaViewer.ORDER_NEXT);
		assertEquals(p, strip.getSelectedItemPosition());
		assertTrue(shows(switcher, 0));
		assertEquals(Color.WHITE, ((ColorDrawable) strip.getSelectedView().getBackground()).getColor());
		// PREVIOUS from item 0 shows the last item, and selecting p + 1 shows item 1.
		order(a, MediaViewer.ORDER_PREVIOUS);
		assertTrue(shows(switcher, n - 1));
		strip.setSelection(p + 1);
		idle();
		assertTrue(shows(switcher, 1));

		// the position is kept on leaving
		order(a, MediaViewer.ORDER_GRID_VIEW);
		// The grid view removes the switcher, and returning to it restores position p + 1.
		assertNull(a.findViewById(R.id.switcher));
		order(a, MediaViewer.ORDER_SWITCHER_VIEW);
		assertEquals(p + 1, ((Gallery) a.findViewById(R.id.gallery1)).getSelectedItemPosition());

		// a card picture taller than the screen is decoded no taller than the screen
		File tall = new File(app.getFilesDir(), "tall.png");
		try (FileOutputStream out = new FileOutputStream(tall)) {
			Bitmap.createBitmap(940, 1880, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		addToLibrary(new ResItem(0, 1, tall.getPath()));
		a = start(MediaViewer.VIEW_TYPE_SWITCHER).get();
		n = VisibleRes.getInstance().getCount();
		((Gallery) a.findViewById(R.id.gallery1)).setSelection(n * 1000 + n - 1);
		idle();
		assertEquals(tall.getPath(), VisibleRes.getInstance().getItem(n - 1).getName());
		assertTrue(bitmapOf(a.findViewById(R.id.switcher)).getHeight() <= DeviceSize.getInstance(app).getDeviceHeight());
	}

	@Test
	public void refGalleryShowsReflectedPicturesAndFreesThemOnLeaving() throws Exception {
		// With a stored type of -1, the reflected gallery opens.
		MediaViewActivity a = start(-1).get();
		FrameGalleryView gallery = find(a.findViewById(R.id.mvlayout), FrameGalleryView.class);
		int p = VisibleRes.getInstance().getCount() * 1000 + 3;
		// The adapter reports LARGE_INT items, and the selection starts at the count times 1000
		// plus 3.
		assertEquals(ImageAdapter.LARGE_INT, gallery.getAdapter().getCount());
		assertEquals(p, gallery.getSelectedItemPosition());
		// the picture (photo_2, upright) is sized to the gallery, its reflection fading below it
		assertEquals(gallery.getWidth(), ((ImageAdapter) gallery.getAdapter()).mgGalleryContainerWidth, 0);
		Bitmap picture = bitmapOf(gallery.getSelectedView());
		// The picture is over 90% of the gallery's height. Its centre is opaque, while the
		// reflection two rows from the bottom is below alpha 0x70.
		assertTrue(picture.getHeight() > gallery.getHeight() * 0.9f);
		assertEquals(255, Color.alpha(picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2)));
		assertTrue(Color.alpha(picture.getPixel(picture.getWidth() / 2, picture.getHeight() - 2)) < 0x70);

		// NEXT moves to p + 1, and two PREVIOUS orders land on p - 1.
		order(a, MediaViewer.ORDER_NEXT);
		assertEquals(p + 1, gallery.getSelectedItemPosition());
		order(a, MediaViewer.ORDER_PREVIOUS);
		order(a, MediaViewer.ORDER_PREVIOUS);
		assertEquals(p - 1, gallery.getSelectedItemPosition());

		picture = bitmapOf(gallery.getSelectedView());
		order(a, MediaViewer.ORDER_SWITCHER_VIEW);
		// Leaving the reflected gallery recycles its bitmaps, and the switcher picks up the same
		// position.
		assertTrue(picture.isRecycled());
		assertEquals(p - 1, ((Gallery) a.findViewById(R.id.gallery1)).getSelectedItemPosition());
		order(a, MediaViewer.ORDER_REF_GALLERY_VIEW);
		gallery = find(a.findViewById(R.id.mvlayout), FrameGalleryView.class);
		assertEquals(p - 1, gallery.getSelectedItemPosition());

		// photo_0's rubber top, stretched over picture and reflection, is wiped under the finger
		gallery.setSelection(p - 2);
		idle();
		WipeImageView wipe = find(gallery.getSelectedView(), WipeImageView.class);
		wipeAcross(wipe, bitmapOf(wipe));
	}

	@Test
	public void aSavedTypeSwitchedOffGivesWayToTheFirstOneAllowed() throws Exception {
		// With the grid and switcher off, a stored switcher type falls back to the reflected
		// gallery. With only the grid on, the grid opens instead.
		features.mIsGridViewActive = features.mIsSwitcherViewActive = false;
		start(MediaViewer.VIEW_TYPE_SWITCHER);
		assertEquals(MediaViewer.VIEW_TYPE_REF_GALLERY, MediaViewer.getInstance().getViewType());
		features.mIsRefGalleryViewActive = false;
		features.mIsGridViewActive = true;
		MediaViewActivity a = start(MediaViewer.VIEW_TYPE_SWITCHER).get();
		assertNotNull(find(a.findViewById(R.id.mvlayout), GVGridView.class));
	}
}
