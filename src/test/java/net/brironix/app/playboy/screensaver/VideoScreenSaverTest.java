/*
 * Exercises VideoScreenSaver as the screen-off receiver starts it: where the widgets sit and what
 * they draw, taps that open the calendar app or the gallery, the video bar's buttons, the clip
 * download with its progress, busy and failure paths, the banner, and the ad slot. setUp clears
 * the FeaturesSwitcher and VisibleRes singletons so each test starts from fresh settings. Helpers
 * render a view to a bitmap, count pixels near a colour, and serve a clip from a local HTTP server
 * that can stall halfway. Background work is awaited by polling with real sleeps while running the
 * main looper.
 */
package net.brironix.app.playboy.screensaver;

import static org.junit.Assert.*;
import static android.view.View.MeasureSpec.*;
import static org.robolectric.Shadows.shadowOf;
import static net.brironix.app.mediaviewer.MediaViewerTest.find;

import android.app.Application;
import android.content.Intent;
import android.content.pm.*;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import com.adwhirl.AdWhirlLayout;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Calendar;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import net.brironix.app.mediaviewer.MediaViewer;
import net.brironix.app.mediaviewer.utils.GalleryPositionHolder;
import net.brironix.app.playboy.lib.crm.*;
import net.brironix.app.playboy.screensaver.video.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class VideoScreenSaverTest {
	private Application app;
	private FeaturesSwitcher fs;
	private HttpServer server;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// The singleton sits in a private static field, so it is nulled by reflection; getInstance
		// then builds a new switcher, and fields set by an earlier test don't carry over.
		Field f = FeaturesSwitcher.class.getDeclaredField("mgFeaturesSwitcher");
		f.setAccessible(true);
		f.set(null, null);
		fs = FeaturesSwitcher.getInstance(app);
		VisibleRes.destroyInstance();
	}

	/** As ScreenOnOffReceiver starts it. */
	private ActivityController<VideoScreenSaver> start() {
		Intent intent = new Intent(app, VideoScreenSaver.class).putExtra(GlobalVars.strMode, GlobalVars.ACTIVITY_MODE_REAL);
		return Robolectric.buildActivity(VideoScreenSaver.class, intent).setup();
	}

	private static Bitmap draw(View v) {
		// Renders the view at its laid-out size into a new ARGB bitmap. The view must already have
		// a nonzero size, or createBitmap throws.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b;
	}

	/** 0 clock, 1 digital clock, 2 calendar, 3 date, 4 photo frame. */
	private static View widget(VideoScreenSaver a, int i) {
		return ((ViewGroup) a.findViewById(R.id.widgets)).getChildAt(i);
	}

	/** Pixels of about this colour in r. */
	private static int pixels(Bitmap b, Rect r, int color) {
		int n = 0;
		for (int y = r.top; y < r.bottom; y++)
			for (int x = r.left; x < r.right; x++) {
				int p = b.getPixel(x, y);
				// A pixel matches when the sum of its absolute red, green and blue differences is
				// below 30, with alpha ignored. For example, 0xFFC02F2F matches 0xFFD32F2F at a
				// distance of 19.
				if (Math.abs(Color.red(p) - Color.red(color)) + Math.abs(Color.green(p) - Color.green(color)) + Math.abs(Color.blue(p) - Color.blue(color)) < 30)
					n++;
			}
		return n;
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Up to 1000 rounds of 10 ms, about 10 s of real time, leave background threads time to
		// run; idling the main looper each round runs whatever they posted back to it.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			idle(0);
		}
		assertTrue(done.getAsBoolean());
	}

	/** Serves the body at the clip's address, its second half once halfway opens. */
	private String serve(int status, byte[] body, CountDownLatch halfway) throws Exception {
		// Port 0 lets the system pick a free port, which is read back below to build the address.
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/original_video.mp4", ex -> {
			// The full length is announced first, so the client can reckon progress against it
			// while only the first half has arrived. For a 10000-byte body that is 5000 bytes and
			// then the stall, which the download test sees as 50%.
			ex.sendResponseHeaders(status, body.length);
			ex.getResponseBody().write(body, 0, body.length / 2);
			ex.getResponseBody().flush();
			// With a latch already at zero, as the failure test passes, await returns at once and
			// the body goes out whole.
			try { halfway.await(); } catch (InterruptedException e) { }
			ex.getResponseBody().write(body, body.length / 2, body.length - body.length / 2);
			ex.close();
		});
		server.start();
		return "http://localhost:" + server.getAddress().getPort() + "/original_video.mp4";
	}

	@Test
	public void opensWithEachWidgetAtItsPlaceShowingNowAndLaysThemOutAgainAtANewSize() {
		VideoScreenSaver a = start().get();
		VisibleRes res = VisibleRes.getInstance();
		for (int i = 0; i < res.getCount(); i++)
			if (res.getItem(i).getName().equals("photo_0.png"))
				GalleryPositionHolder.getInstance().setPosition(i);
		// the first frame finds the screen below the action bar and lays the widgets out for it
		draw(a.findViewById(R.id.vframelayout));
		idle(100);
		Calendar now;
		Bitmap screen;
		// Draws again until the second read before drawing is still the current second after it,
		// so the clock in the bitmap matches now.
		do {
			now = Calendar.getInstance();
			screen = draw(a.findViewById(R.id.vframelayout));
		} while (now.get(Calendar.SECOND) != Calendar.getInstance().get(Calendar.SECOND));

		// 320 x 414 (470 less the action bar): scale 1, centre (160, 207)
		Class<?>[] classes = { VWallClockView.class, VDigitalClockView.class, VCalendarView.class, DateFormatView.class, VGalleryFrameView.class };
		int[] rects = { R.array.view_rect_clock, R.array.view_rect_ditital_clock, R.array.view_rect_calendar, R.array.view_rect_formatted_date, R.array.view_rect_photo_frame };
		Rect[] places = new Rect[5];
		for (int i = 0; i < 5; i++) {
			int[] r = a.getResources().getIntArray(rects[i]);
			View w = widget(a, i);
			assertTrue(classes[i].isInstance(w));
			places[i] = new Rect(w.getLeft(), w.getTop(), w.getRight(), w.getBottom());
			// Each rect array holds offsets from the centre and a size: the widget spans from the
			// centre plus r[0], r[1], out by r[2] wide and r[3] high.
			assertEquals(new Rect(160 + r[0], 207 + r[1], 160 + r[0] + r[2], 207 + r[1] + r[3]), places[i]);
		}

		// the second hand (red, drawn last; 22 x 64 with its bar on the pivot 11,52, at 2/3): its tip lies where this second turns it
		double angle = Math.toRadians(now.get(Calendar.SECOND) * 6), lx = 0, ly = -52 * 2 / 3.0;
		int cx = places[0].centerX(), cy = places[0].centerY(), tx = cx, ty = cy;
		// Searches the clock's rect for the strongly red pixel farthest from the centre, and takes
		// it as the hand's tip.
		for (int y = places[0].top; y < places[0].bottom; y++)
			for (int x = places[0].left; x < places[0].right; x++)
				if (Color.red(screen.getPixel(x, y)) - Color.green(screen.getPixel(x, y)) > 60 && Math.hypot(x - cx, y - cy) > Math.hypot(tx - cx, ty - cy)) {
					tx = x;
					ty = y;
				}
		// Rotates the unturned tip (lx, ly) by the angle. With lx at 0 this reduces to cx − ly·sin
		// and cy + ly·cos, matched within 3 px.
		assertEquals(cx + lx * Math.cos(angle) - ly * Math.sin(angle), tx, 3);
		assertEquals(cy + lx * Math.sin(angle) + ly * Math.cos(angle), ty, 3);

		assertTrue(pixels(screen, places[1], fs.mDigitalClockColor) > 100);
		assertTrue(pixels(screen, places[2], fs.mCalendarMonthColor) > 50);
		assertTrue(pixels(screen, places[2], fs.mCalendarDayColor) > 50);
		boolean holiday = false;
		for (String h : a.getResources().getStringArray(R.array.holiday))
			holiday |= h.startsWith(String.format("%02d-%02d:", now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH)));
		assertEquals(holiday, pixels(screen, places[2], fs.mCalendarHolidayColor) > 20);
		assertTrue(pixels(screen, places[3], fs.mDateFormatColor) > 100);
		// the thumbnail (frame inset by paddings 10) shows photo_0, a red disc (under a shine, maybe)
		Rect thumb = new Rect(places[4]);
		thumb.inset(10, 10);
		// More than a quarter of the inset area must match the disc's red.
		assertTrue(pixels(screen, thumb, 0xFFD32F2F) > thumb.width() * thumb.height() / 4);

		// a 480 x 800 portrait lays them out again at scale 1.5: {-140, -202, 120, 120} from (240, 400)
		View root = a.findViewById(R.id.vframelayout);
		root.measure(makeMeasureSpec(480, EXACTLY), makeMeasureSpec(800, EXACTLY));
		root.layout(0, 0, 480, 800);
		draw(root);
		idle(0);
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) widget(a, 0).getLayoutParams();
		// Each value is the centre plus the offset times 1.5: 240 − 140 × 1.5 = 30, 400 − 202 ×
		// 1.5 = 97, and 120 × 1.5 = 180.
		assertArrayEquals(new int[] { 30, 97, 180 }, new int[] { lp.leftMargin, lp.topMargin, lp.width });
	}

	@Test
	public void calendarTapStartsCalendarAppAndPhotoFrameTapOpensGallery() {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.applicationInfo = new ApplicationInfo();
		info.activityInfo.packageName = info.activityInfo.applicationInfo.packageName = "com.android.calendar";
		info.activityInfo.name = "com.android.calendar.AllInOneActivity";
		// Gives the package manager one launcher app in the calendar package, so the calendar
		// widget's tap has something to resolve and start.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info);
		ActivityController<VideoScreenSaver> c = start();
		VideoScreenSaver a = c.get();
		draw(a.findViewById(R.id.vframelayout));

		widget(a, 2).performClick();
		assertEquals("com.android.calendar", shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getPackageName());
		// Pausing while the calendar app was started for a result leaves the screensaver running,
		// unlike the pause at the end of this test.
		c.pause().resume();
		assertFalse(a.isFinishing());

		// the action bar offers the gallery's menu only while the gallery shows
		View bar = find(a.getWindow().getDecorView(), ActionMenuView.class);
		assertNull(find(bar, ImageButton.class));
		// A bare ACTION_DOWN at (5, 5) inside the photo frame is enough to open the gallery.
		widget(a, 4).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		View gallery = a.findViewById(R.id.gallery_container);
		assertEquals(View.VISIBLE, gallery.getVisibility());
		assertTrue(((ViewGroup) ((ViewGroup) gallery).getChildAt(0)).getChildCount() > 0);
		assertTrue(MediaViewActivityTest.overflow(a, "Grid").contains("Next"));
		assertEquals(MediaViewer.VIEW_TYPE_GRID, MediaViewer.getInstance().getViewType());
		assertFalse(MediaViewActivityTest.overflow(a, null).contains("Next"));

		// back closes a picture, then the gallery; then Home ends the screensaver
		MediaViewActivityTest.tapPicture(a);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
		a.onKeyUp(KeyEvent.KEYCODE_BACK, back);
		assertEquals(View.VISIBLE, gallery.getVisibility());
		a.onKeyUp(KeyEvent.KEYCODE_BACK, back);
		assertEquals(View.GONE, gallery.getVisibility());
		// Runs posted work, so the bar is checked after the gallery's closing has taken effect.
		idle(0);
		assertNull(find(bar, ImageButton.class));
		assertFalse(a.isFinishing());
		c.pause();
		// With nothing started from it, a pause, as Home gives, finishes the screensaver.
		assertTrue(a.isFinishing());
	}

	@Test
	public void bigPlayPlaysActiveVideoAndBarPausesMutesAndFillsScreen() throws Exception {
		File clip = new File(app.getFilesDir(), "original_video.mp4");
		// A zero-filled file of exactly the length fs.mVideoSize names is written to the files
		// dir, so big play finds the clip in place and plays its path with no download.
		Files.write(clip.toPath(), new byte[fs.mVideoSize[0]]);
		VideoScreenSaver a = start().get();
		VideoView video = (VideoView) a.findViewById(R.id.video_view);
		ShadowVideoView sv = shadowOf(video);
		a.findViewById(R.id.bt_big_play).performClick();
		assertEquals(clip.getPath(), sv.getVideoPath());
		assertEquals(ShadowVideoView.START, sv.getCurrentVideoState());

		View play = a.findViewById(R.id.bt_play), sound = a.findViewById(R.id.bt_sound), full = a.findViewById(R.id.bt_fullscreen);
		play.performClick();
		assertTrue(play.isSelected());
		assertEquals(ShadowVideoView.PAUSE, sv.getCurrentVideoState());
		play.performClick();
		assertFalse(play.isSelected());
		assertEquals(ShadowVideoView.START, sv.getCurrentVideoState());

		MediaPlayer mp = new MediaPlayer();
		// Hands the prepared listener a player made here, so the mute button's volume changes can
		// be read from that player's shadow.
		sv.getOnPreparedListener().onPrepared(mp);
		sound.performClick();
		assertTrue(sound.isSelected());
		assertEquals(0f, shadowOf(mp).getLeftVolume(), 0);
		sound.performClick();
		assertEquals(1f, shadowOf(mp).getLeftVolume(), 0);

		View layout = a.findViewById(R.id.video_layout);
		full.performClick();
		idle(100);
		// Fullscreen fills the whole 320 × 414 content area; toggled back, the layout returns to
		// 160 wide.
		assertArrayEquals(new int[] { 0, 0, 320, 414 }, new int[] { layout.getLeft(), layout.getTop(), layout.getWidth(), layout.getHeight() });
		full.performClick();
		idle(100);
		assertEquals(160, layout.getWidth());

		// played / total time
		sv.setDuration(65000);
		video.seekTo(5000);
		// A second of looper time lets the bar's time display refresh to 5 s of 65 s.
		idle(1000);
		VControllerBarLayout bar = (VControllerBarLayout) a.findViewById(R.id.video_controller);
		Bitmap shown = draw(bar);
		bar.updateTime("00:05/01:05");
		// Setting the expected text again must change no pixel, which shows the bar already read
		// 00:05/01:05.
		assertTrue(shown.sameAs(draw(bar)));
	}

	@Test
	public void missingVideoIsDownloadedWithProgressThenPlays() throws Exception {
		byte[] body = new byte[10000];
		// One nonzero byte lets the file's contents tell the served body apart from a zero-filled
		// file of the same length.
		body[7] = 7;
		CountDownLatch halfway = new CountDownLatch(1);
		fs.mVideoUrls = new String[] { serve(200, body, halfway) };
		fs.mVideoSize = new int[] { body.length };
		VideoScreenSaver a = start().get();
		ShadowVideoView video = shadowOf((VideoView) a.findViewById(R.id.video_view));
		TextView progress = (TextView) a.findViewById(R.id.video_progress);

		a.findViewById(R.id.bt_big_play).performClick();
		// The server stalls after 5000 of 10000 bytes, so progress must stop at exactly 50% until
		// the latch opens.
		waitFor(() -> progress.getText().toString().equals("Downloading video: 50%"));
		assertEquals(View.VISIBLE, progress.getVisibility());
		halfway.countDown();
		waitFor(() -> video.getVideoPath() != null);

		File clip = new File(app.getFilesDir(), "original_video.mp4");
		assertEquals(clip.getPath(), video.getVideoPath());
		assertArrayEquals(body, Files.readAllBytes(clip.toPath()));
		assertEquals(View.GONE, progress.getVisibility());
		server.stop(0);
	}

	@Test
	public void restartDuringTheDownloadSaysSoAndPlaysOnceTheClipLanded() throws Exception {
		byte[] body = new byte[10000];
		CountDownLatch halfway = new CountDownLatch(1);
		fs.mVideoUrls = new String[] { serve(200, body, halfway) };
		fs.mVideoSize = new int[] { body.length };
		ActivityController<VideoScreenSaver> first = start();
		TextView progress = (TextView) first.get().findViewById(R.id.video_progress);
		first.get().findViewById(R.id.bt_big_play).performClick();
		waitFor(() -> progress.getText().toString().equals("Downloading video: 50%"));
		// Destroyed mid-download while the server is still stalled. The next start's busy message
		// shows that the download outlives the activity.
		first.pause().stop().destroy();

		VideoScreenSaver a = start().get();
		View play = a.findViewById(R.id.bt_big_play);
		play.performClick();
		// The second start finds the download still running. Instead of starting another, it shows
		// the busy toast, keeps big play visible and shows no progress.
		assertEquals(a.getString(R.string.video_download_busy), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, play.getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.video_progress).getVisibility());
		halfway.countDown();
		waitFor(() -> !HttpFileDownloader.isDownloading());
		// Once the first download has landed, big play plays the clip that download wrote.
		play.performClick();
		assertEquals(new File(app.getFilesDir(), "original_video.mp4").getPath(), shadowOf((VideoView) a.findViewById(R.id.video_view)).getVideoPath());
		server.stop(0);
	}

	@Test
	public void failedDownloadSaysSoAndLeavesPlayButton() throws Exception {
		// A latch already at zero, so the server sends each body whole without stalling.
		CountDownLatch open = new CountDownLatch(0);
		// a 404, then a clip of another size than attr_video_sizes says
		int[] status = { 404, 200 };
		for (int i = 0; i < 2; i++) {
			ShadowToast.reset();
			fs.mVideoUrls = new String[] { serve(status[i], new byte[100], open) };
			// 99 bytes are expected and 100 are served, so even with status 200 the download fails
			// on the size.
			fs.mVideoSize = new int[] { 99 };
			VideoScreenSaver a = start().get();
			a.findViewById(R.id.bt_big_play).performClick();
			waitFor(() -> ShadowToast.shownToastCount() > 0);
			// Stopped before the asserts, so each round's server is gone even if a check fails.
			server.stop(0);
			assertEquals(a.getString(R.string.video_download_failed), ShadowToast.getTextOfLatestToast());
			assertEquals(View.VISIBLE, a.findViewById(R.id.bt_big_play).getVisibility());
			assertNull(shadowOf((VideoView) a.findViewById(R.id.video_view)).getVideoPath());
		}
	}

	@Test
	public void bannerShowsBannerPngAndTapOpensItsPage() {
		ActivityController<VideoScreenSaver> c = start();
		VideoScreenSaver a = c.get();
		ImageView banner = (ImageView) a.findViewById(R.id.banner);
		// The banner must hold the same pixels as banner.png loaded through RM.
		assertTrue(((BitmapDrawable) banner.getDrawable()).getBitmap().sameAs(RM.loadBitmap("banner.png", true)));
		banner.performClick();
		Intent page = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals(a.getString(R.string.banner_uri), page.getDataString());
		c.pause();
		// Opening the banner's page and pausing leaves the screensaver running.
		assertFalse(a.isFinishing());
	}

	@Test
	public void adStandInSitsInTheSlotAttrAdWhirlTopNames() {
		// Runs both placements, and the unused slot must stay empty.
		for (boolean top : new boolean[] { false, true }) {
			fs.isAdWhirlOnTop = top;
			VideoScreenSaver a = start().get();
			ViewGroup on = (ViewGroup) a.findViewById(top ? R.id.adwhirl_on_top : R.id.adwhirl_on_bottom);
			ViewGroup off = (ViewGroup) a.findViewById(top ? R.id.adwhirl_on_bottom : R.id.adwhirl_on_top);
			assertTrue(on.getChildAt(0) instanceof AdWhirlLayout);
			assertEquals(0, off.getChildCount());
		}
	}
}
