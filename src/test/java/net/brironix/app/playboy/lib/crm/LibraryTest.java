/*
 * Checks the CommResManager library singleton: building it from the assets at first start, making
 * thumbnails in the background and getting them into the gallery list, rebuilding when the stored
 * timestamp changes, and drawing a text asset into a bitmap through RM, Text2Img and TextUtil.
 * Each test begins with the instance destroyed, so no item list carries over from an earlier test.
 * awaitThumbnails polls the generator's thread and then runs the main looper, so UI work it posted
 * happens before the assertions. names and awaitThumbnails are public static because the gallery
 * tests use them too.
 */
package net.brironix.app.playboy.lib.crm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.brironix.app.mediaviewer.R;
import net.brironix.app.playboy.res.Res_GalleryActivity;
import net.brironix.app.playboy.screensaver.FeaturesSwitcher;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
	private Context app = RuntimeEnvironment.getApplication();
	/**
	 * Read once per test instance and passed unchanged to every initialize call.
	 */
	private String[] excepts = app.getResources().getStringArray(R.array.excepts);

	@Before
	public void setUp() {
		// The singleton outlives a test in the same JVM, so each test destroys it before building
		// its own.
		CommResManager.destroyInstance();
	}

	/**
	 * Keeps list order, so an indexOf on the result is the same index getItem takes on the
	 * manager.
	 */
	public static List<String> names(ArrayList<ResItem> items) {
		List<String> names = new ArrayList<String>();
		for (ResItem i : items)
			names.add(i.getName());
		return names;
	}

	/** Waits for ThumbnailGenerator (it starts after 800 ms) to make every thumbnail or drop the item. */
	public static void awaitThumbnails(CommResManager m) throws InterruptedException {
		// Gives up after 100 polls of 100 ms, about 10 s. Stops early once the manager is empty,
		// because items whose thumbnail cannot be made are dropped.
		for (int t = 0; t < 100 && m.getCount() > 0; t++) {
			// For the first eleven polls done starts false, so every wait lasts at least about 1.1
			// s. That is longer than the 800 ms start delay, even when every item already has a
			// thumbnail.
			boolean done = t > 10;
			// Iterates over a copy because the generator may drop items from the live list at the
			// same time, and iterating that list could then throw ConcurrentModificationException.
			for (ResItem i : new ArrayList<ResItem>(m.getItems()))
				done &= i.getThumbnail() != null;
			if (done)
				break;
			Thread.sleep(100);
		}
		// Runs the tasks the generator posted to the main looper, such as adapter refreshes;
		// Robolectric holds them back until the looper is idled.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Gives the bitmap that the adapter put into the image view of row 0. Once that row's
	 * thumbnail has been cleared, the test expects this to be null.
	 */
	private static Bitmap firstRowBitmap(ListView list) {
		return ((BitmapDrawable) ((ImageView) list.getChildAt(0).findViewById(R.id.res_imgview)).getDrawable()).getBitmap();
	}

	@Test
	public void firstStartBuildsLibraryAndThumbnails() throws Exception {
		// setup takes the activity through create, start and resume, and at first start that
		// builds the library.
		Res_GalleryActivity a = Robolectric.buildActivity(Res_GalleryActivity.class, new Intent(app, Res_GalleryActivity.class)).setup().get();
		CommResManager m = CommResManager.getInstance();
		// note.txt is listed with the pictures because a text asset is shown as a picture; its
		// media value is checked on its own as 2.
		List<String> names = names(m.getItems()), pictures = Arrays.asList("photo_0.png", "photo_1.png", "photo_2.png", "note.txt");
		assertTrue(names.containsAll(pictures));
		for (String other : names) // no widget graphic or rubber top: only pictures and .vt clips
			assertTrue(other, pictures.contains(other) || other.endsWith(".vt"));
		assertEquals(2, m.getItem(names.indexOf("note.txt")).getMedia());
		assertTrue(m.getItem(names.indexOf("photo_0.png")).isRubberTopExists());

		awaitThumbnails(m);
		// Every thumbnail is the 320-pixel width split across ThumbnailGenerator.NUM_ROW columns.
		for (ResItem i : m.getItems())
			assertEquals(320 / ThumbnailGenerator.NUM_ROW, i.getThumbnail().getWidth());
		// a thumbnail made again in the background reaches the list shown
		ListView list = a.getListView();
		// Clearing the first thumbnail and refreshing the adapter leaves row 0 empty, so a bitmap
		// seen later can only come from the thumbnail made again.
		m.getItem(0).setThumbnail(null);
		((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(firstRowBitmap(list));
		// Starts the check again; awaitThumbnails then waits for item 0 and runs the looper so the
		// refresh reaches the view.
		m.doCheckThumbnails();
		awaitThumbnails(m);
		assertNotNull(firstRowBitmap(list));

	}

	@Test
	public void changedTimestampRebuildsAndUnreadableItemsLeave() throws Exception {
		// This first build writes the library file and the timestamp; the file is then overwritten
		// with a single record.
		CommResManager.createInstance(app).initialize(excepts);
		FileWriter w = new FileWriter(app.getFilesDir() + "/" + CommResManager.FILENAME_RESLIBER);
		// The record's last field is a path that does not exist, and the reload names its item by
		// that path.
		w.write("0,1,0,/gone/missing.png\n");
		w.close();
		CommResManager.destroyInstance();
		CommResManager m = CommResManager.createInstance(app);
		m.initialize(excepts); // same timestamp: the file is read as it is
		assertEquals(Arrays.asList("/gone/missing.png"), names(m.getItems()));
		awaitThumbnails(m);
		// No thumbnail can be made for the missing file, so the generator drops the item and the
		// manager ends up empty.
		assertEquals(0, m.getCount());

		// A stored timestamp of "0" differs from the current one, so the next initialize ignores
		// the file and rebuilds from the assets.
		app.getSharedPreferences("isfirst", Context.MODE_PRIVATE).edit().putString("timestamp", "0").commit();
		CommResManager.destroyInstance();
		m = CommResManager.createInstance(app);
		m.initialize(excepts);
		assertTrue(names(m.getItems()).contains("photo_0.png"));
		// Lets the generator finish before the next test destroys the instance.
		awaitThumbnails(m);
	}

	@Test
	public void textAssetBecomesPictureInConfiguredColours() {
		// The shared FeaturesSwitcher holds the background and font colours the bitmap is checked
		// against.
		FeaturesSwitcher fs = FeaturesSwitcher.getInstance(app);
		RM.initializeResourceManager(320, app);
		Bitmap b = RM.loadBitmap("note.txt", true);
		// Compares areas, 320 × 470 = 150400, so the check does not depend on which side is which.
		assertEquals(320 * 470, b.getWidth() * b.getHeight());
		// Pixel (5, 5) lies outside the text box, which starts at (20, 30), so it must be
		// background.
		assertEquals(fs.mTextBgColor, b.getPixel(5, 5));
		// font-coloured pixels lie only inside the text box, on at least two lines
		int lines = 0, last = -2;
		// Rows are scanned from the top. A new line is counted when a font pixel appears more than
		// one row below the last one; for example, font rows 40–52 and then 70–82 give 2.
		for (int y = 0; y < 470; y++)
			for (int x = 0; x < 320; x++)
				if (b.getPixel(x, y) == fs.mTextFnColor) {
					assertTrue(x >= 20 && x < 290 && y >= 30 && y < 430);
					lines += y > last + 1 ? 1 : 0;
					last = y;
				}
		assertTrue("lines " + lines, lines >= 2);
	}

	/** The lines that Text2Img draws the text in on a 320-wide screen. */
	private static List<String> lines(String text) {
		// The box runs from x 20 to 290, which leaves the 270-pixel line width checked below, and
		// from y 30 to 430, the same bounds the pixel scan asserts.
		TextUtil util = new TextUtil(text, 20, 30, 290, 430, Text2Img.mTextbgColor, Text2Img.mTextFnColor,
				Text2Img.mTextFnSize, Text2Img.mTextFnType, 0);
		util.InitText();
		List<String> lines = new ArrayList<String>();
		// This canvas records each drawText call instead of drawing it, so the list holds exactly
		// the lines in draw order.
		util.DrawText(new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String line, float x, float y, Paint paint) {
				lines.add(line);
				assertTrue(line, paint.measureText(line) <= 270);
			}
		});
		return lines;
	}

	@Test
	public void textLinesEndAtSpacesAndLongWordsBreakByCharacter() throws Exception {
		FeaturesSwitcher.getInstance(app);
		// The asset's bytes are decoded as GBK.
		String note = new String(app.getAssets().open("graphics-medium/note.txt").readAllBytes(), "GBK");
		assertEquals(Arrays.asList("Happy Independence", "Day!", "Fireworks at nine", "tonight."), lines(note));
		String own = "The band plays on the green until the last rocket has gone up over the river tonight.";
		List<String> l = lines(own);
		assertTrue(l.size() > 2);
		// Joining the lines with single spaces gives the text back, so lines break only at spaces
		// and each break uses up exactly one space.
		assertEquals(own, String.join(" ", l));
		// a word longer than a line (as text with no spaces) breaks where it overflows
		String word = "Pneumonoultramicroscopicsilicovolcanoconiosis";
		l = lines("See " + word);
		assertTrue(l.size() > 2);
		// "See" stands alone on its line because the long word does not fit after it. The later
		// lines joined with no separator give the whole word back, so no character is lost or
		// added.
		assertEquals("See", l.get(0));
		assertEquals(word, String.join("", l.subList(1, l.size())));
	}
}
