/*
 * Drives VideoActivity and its VideoRM singleton. At first start one item is built from the
 * assets. Picks with request code 5 add clips made by the gallery test's helpers. A click on a
 * row's video_item makes that clip the active one, and onBackPressed followed by a new start
 * checks that the choice was saved. Marking the active video, removing it and starting again leave
 * only the asset item.
 */
package net.brironix.app.playboy.res;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import net.brironix.app.mediaviewer.R;
import net.brironix.app.playboy.lib.crm.VideoRM;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

	private VideoActivity start() {
		VideoActivity a = Robolectric.buildActivity(VideoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class)).setup().get();
		// Runs the work posted during setup, so counts and thumbnails are ready before they are
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	private static View row(VideoActivity a, int position) {
		ListView list = a.getListView();
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void listsPicksActivatesRemovesAndSaves() throws Exception {
		VideoActivity a = start();
		VideoRM v = VideoRM.getInstance();
		assertEquals(1, v.getCount()); // built from the assets at first start
		// The item's name is a path ending in ".thumb", while its row shows only
		// "original_video.mp4".
		assertTrue(v.getItem(0).getName().endsWith("original_video.mp4.thumb"));
		assertNotNull(v.getItem(0).getThumbnail());
		View row = row(a, 0);
		assertEquals("original_video.mp4 Active", Res_GalleryActivityTest.text(row, R.id.vio_name) + " " + Res_GalleryActivityTest.text(row, R.id.activityAbo));

		File clip = Res_GalleryActivityTest.file("v", "clip.mp4");
		a.onActivityResult(5, Activity.RESULT_OK, Res_GalleryActivityTest.picked(a, clip));
		// A clip.mp4 from another folder is not added, and the .avi pick leaves the formation
		// toast, so only one clip joins.
		a.onActivityResult(5, Activity.RESULT_OK, Res_GalleryActivityTest.picked(a, Res_GalleryActivityTest.file("w", "clip.mp4")));
		a.onActivityResult(5, Activity.RESULT_OK, Res_GalleryActivityTest.picked(a, Res_GalleryActivityTest.file("v", "clip.avi")));
		assertEquals(a.getString(R.string.formation), ShadowToast.getTextOfLatestToast());
		assertEquals(2, v.getCount());
		assertNotNull(v.getItem(1).getThumbnail());
		// a file URI is read as its path; a provider that gives no row adds nothing
		File byFile = Res_GalleryActivityTest.file("x", "byfile.mp4");
		a.onActivityResult(5, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(byFile)));
		assertEquals(byFile.getPath(), v.getItem(2).getName());
		// Removed again so that index 1 stays the picked clip.
		v.removeResItem(2);
		a.onActivityResult(5, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://other.provider/1")));
		assertEquals(a.getString(R.string.nophoto), ShadowToast.getTextOfLatestToast());
		assertEquals(2, v.getCount());

		row(a, 1).findViewById(R.id.video_item).performClick();
		assertSame(v.getItem(1), v.getActivityItem());
		// Only one video is active: making item 1 active clears item 0's check.
		assertFalse(v.getItem(0).getIsCheck());
		a.onBackPressed();

		// The active clip is read back from saved state after the back press and a new start.
		a = start();
		v = VideoRM.getInstance();
		assertEquals(clip.getPath(), v.getActivityItem().getName());
		// marking the active video hands the activity back to the first one; remove drops it
		row(a, 1).findViewById(R.id.vio_radio).performClick();
		assertSame(v.getItem(0), v.getActivityItem());
		// The remove drops the marked clip, so after another start only the asset item remains.
		a.findViewById(R.id.vio_removeButton).performClick();
		a = start();
		assertEquals(1, VideoRM.getInstance().getCount());
	}
}
