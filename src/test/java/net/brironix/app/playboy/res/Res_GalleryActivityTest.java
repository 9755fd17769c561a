/*
 * Drives the gallery activity. Starting it builds or loads the library, onActivityResult with
 * request code 3 adds picked files, row clicks and the remove button delete marked rows, and a
 * restart reloads what was saved. The helpers write real PNG files that the shadow media retriever
 * also reports as clips, and build content URIs whose cursor gives back the file path. file,
 * picked and text are package-visible so the video test can use them.
 */
package net.brironix.app.playboy.res;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import net.brironix.app.mediaviewer.R;
import net.brironix.app.playboy.lib.crm.CommResManager;
import net.brironix.app.playboy.lib.crm.LibraryTest;
import net.brironix.app.playboy.lib.crm.ResItem;

@RunWith(RobolectricTestRunner.class)
public class Res_GalleryActivityTest {
	/**
	 * A static counter, so every picked URI is new, even across tests, and no cursor set up
	 * earlier answers for it.
	 */
	private static int msPicks = 0;
	private Res_GalleryActivity a;
	private CommResManager m;

	@Before
	public void setUp() throws Exception {
		// Destroying first makes start build a fresh instance.
		CommResManager.destroyInstance();
		start();
	}

	/** A picture file, also a clip whose frame the media retriever gives. */
	static File file(String dir, String name) throws Exception {
		// Each dir argument is its own folder, so the same name under "a" and "b" gives two
		// different files.
		File f = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(dir), name);
		Bitmap bmp = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(0xff00ff00);
		FileOutputStream out = new FileOutputStream(f);
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// Registers a duration of 0, a size of 120 × 90 and a frame at time 0, so the file also
		// passes as a video whatever its extension.
		int[] keys = {MediaMetadataRetriever.METADATA_KEY_DURATION, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT};
		for (int i = 0; i < 3; i++)
			ShadowMediaMetadataRetriever.addMetadata(f.getPath(), keys[i], new String[] {"0", "120", "90"}[i]);
		ShadowMediaMetadataRetriever.addFrame(f.getPath(), 0, bmp);
		return f;
	}

	/** The picker's result: a content URI that resolves to the file. */
	static Intent picked(Activity a, final File f) {
		Uri uri = Uri.parse("content://picker.test/" + (++msPicks));
		// The cursor reports a row and gives the file path for any column.
		org.robolectric.Shadows.shadowOf(a.getContentResolver()).setCursor(uri, new BaseCursor() {
			public int getColumnIndexOrThrow(String column) { return 0; }
			public boolean moveToFirst() { return true; }
			public String getString(int column) { return f.getPath(); }
		});
		return new Intent().setData(uri);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private void start() throws Exception {
		a = Robolectric.buildActivity(Res_GalleryActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), Res_GalleryActivity.class)).setup().get();
		m = CommResManager.getInstance();
		// Waiting for thumbnails keeps counts and rows from changing while the test reads them.
		LibraryTest.awaitThumbnails(m);
	}

	private String row(int position) {
		// A null convertView makes the adapter build a new row each time; its three texts are
		// joined with spaces.
		View row = a.getListView().getAdapter().getView(position, null, a.getListView());
		return text(row, R.id.res_res_name) + " " + text(row, R.id.res_res_media) + " " + text(row, R.id.res_res_type);
	}

	@Test
	public void listsAddsRemovesAndKeeps() throws Exception {
		ListView list = a.getListView();
		// n is the size of the built library; t is the index of the note.txt asset.
		int n = m.getCount(), t = LibraryTest.names(m.getItems()).indexOf("note.txt");
		assertEquals("note.txt Text Local", row(t));

		File pic = file("a", "pick.png"), clip = file("a", "clip.mp4");
		a.onActivityResult(3, Activity.RESULT_OK, picked(a, pic));
		a.onActivityResult(3, Activity.RESULT_OK, picked(a, clip));
		// Only the first two picks are kept. A pick.png from another folder is not added, and the
		// pdf pick leaves the formation toast.
		a.onActivityResult(3, Activity.RESULT_OK, picked(a, file("b", "pick.png")));
		a.onActivityResult(3, Activity.RESULT_OK, picked(a, file("a", "doc.pdf")));
		assertEquals(a.getString(R.string.formation), ShadowToast.getTextOfLatestToast());
		assertEquals(n + 2, m.getCount());
		// a file URI is read as its path, wherever the file lies
		File byFile = file("c", "byfile.png");
		a.onActivityResult(3, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(byFile)));
		assertEquals(byFile.getPath(), m.getItem(n + 2).getName());
		// The file-URI item is removed again, so positions n and n + 1 stay the two picks.
		m.removeResItem(n + 2);
		for (int i = 0; i < 2; i++) {
			ResItem r = m.getItem(n + i);
			// Media is 0 for the picture and 1 for the clip. Both picked items have type 1, while
			// the asset row shows "Local".
			assertEquals((i == 0 ? pic : clip).getPath() + " " + i + " 1", r.getName() + " " + r.getMedia() + " " + r.getType());
			assertNotNull(r.getThumbnail());
		}
		// A picked row shows the file name, "Picture" and the parent folder with a trailing slash.
		assertEquals("pick.png Picture " + pic.getParent() + "/", row(n));

		// only picked rows can be marked; the marked ones are removed
		list.performItemClick(null, n, n);
		list.performItemClick(null, t, t);
		a.findViewById(R.id.res_removeButton).performClick();
		assertEquals(n + 1, m.getCount());
		assertEquals(clip.getPath(), m.getItem(n).getName());

		CommResManager before = m;
		// The restart builds a new instance from the saved file; the same count and clip position
		// show that the removal was stored.
		start();
		assertNotSame(before, m);
		assertEquals(n + 1, m.getCount());
		assertEquals(clip.getPath(), m.getItem(n).getName());
	}

	@Test
	public void pickWithoutReadableFileAddsNothing() throws Exception {
		int n = m.getCount();
		a.onActivityResult(3, Activity.RESULT_OK, new Intent());
		assertEquals(a.getString(R.string.nophoto), ShadowToast.getTextOfLatestToast());
		// The cursor resolves to a file that does not exist, so nothing is added.
		a.onActivityResult(3, Activity.RESULT_OK, picked(a, new File("/nowhere/lost.png")));
		assertEquals(n, m.getCount());
		// a provider that gives no row: no picture, not an out-of-memory report
		ShadowToast.reset();
		ShadowAlertDialog.reset();
		a.onActivityResult(3, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://other.provider/1")));
		assertEquals(a.getString(R.string.nophoto), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(n, m.getCount());
	}
}
