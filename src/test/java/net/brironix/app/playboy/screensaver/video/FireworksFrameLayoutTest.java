/*
 * Tests the fireworks layer in VideoScreenSaver: a countdown of number images added over the
 * layer, then the layer shown with bursts that a touch can set off, then its fade, plus the rules
 * for when the timer is set. A lifecycle callback attaches a hierarchy listener to the layer's
 * parent right after onCreate, recording each plain ImageView added and the layer's visibility at
 * that moment. start sets the fireworks time as MM-dd HH:mm:ss text, and frame advances looper
 * time and then draws the screen into one shared bitmap.
 */
package net.brironix.app.playboy.screensaver.video;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import net.brironix.app.playboy.screensaver.FeaturesSwitcher;
import net.brironix.app.playboy.screensaver.GlobalVars;
import net.brironix.app.playboy.screensaver.R;
import net.brironix.app.playboy.screensaver.VideoScreenSaver;

@RunWith(RobolectricTestRunner.class)
public class FireworksFrameLayoutTest {
	private FeaturesSwitcher mFs;
	private FireworksFrameLayout mLayer;
	// the countdown numbers added over the layer, each with the layer's visibility at that moment
	private final List<ImageView> mNumbers = new ArrayList<>();
	private final List<Integer> mLayerVisibility = new ArrayList<>();
	private View mContent;
	private Bitmap mScreen;

	@Before
	public void setUp() {
		Application app = RuntimeEnvironment.getApplication();
		mFs = FeaturesSwitcher.getInstance(app);
		// Fireworks are on with a show of one second, which the final wait in the countdown test
		// relies on.
		mFs.mIsFireworksOn = true;
		mFs.mIsMediaViewOnly = false; // the app starts VideoScreenSaver only so
		mFs.mFireworksDuration = 1;
		// the numbers are watched from onCreate on, before the looper can run the countdown
		app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityPostCreated(Activity a, Bundle b) {
				mLayer = (FireworksFrameLayout) a.findViewById(R.id.fireworks_layout);
				((ViewGroup) mLayer.getParent()).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
					public void onChildViewAdded(View parent, View child) {
						// Only exact ImageView instances count; subclasses added to the parent are
						// ignored.
						if (child.getClass() == ImageView.class) {
							mNumbers.add((ImageView) child);
							mLayerVisibility.add(mLayer.getVisibility());
						}
					}
					public void onChildViewRemoved(View parent, View child) {
					}
				});
			}
			public void onActivityCreated(Activity a, Bundle b) {}
			public void onActivityStarted(Activity a) {}
			public void onActivityResumed(Activity a) {}
			public void onActivityPaused(Activity a) {}
			public void onActivityStopped(Activity a) {}
			public void onActivitySaveInstanceState(Activity a, Bundle b) {}
			public void onActivityDestroyed(Activity a) {}
		});
	}

	private ActivityController<VideoScreenSaver> start(String fireworksTime) {
		mFs.mFireworksTime = fireworksTime;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoScreenSaver.class).putExtra(GlobalVars.strMode, GlobalVars.ACTIVITY_MODE_REAL);
		ActivityController<VideoScreenSaver> c = Robolectric.buildActivity(VideoScreenSaver.class, intent).setup();
		mContent = c.get().findViewById(android.R.id.content);
		// One bitmap at the content's size is reused by every frame. setup has already laid the
		// content out, so its size is nonzero.
		mScreen = Bitmap.createBitmap(mContent.getWidth(), mContent.getHeight(), Bitmap.Config.ARGB_8888);
		return c;
	}

	private static String inSeconds(int s) {
		// The pattern carries no year; the last test shows that a time already past maps to next
		// year. The L keeps s × 1000 in long arithmetic.
		return new SimpleDateFormat("MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + s * 1000L));
	}

	// the clock on by ms, then the screen drawn, which draws the next fireworks frame
	private void frame(long ms) {
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
		mContent.draw(new Canvas(mScreen));
	}

	// lit pixels within r of (x0, y0), or beyond it
	private static int lit(Bitmap b, int x0, int y0, int r, boolean near) {
		int w = b.getWidth(), n = 0;
		int[] px = new int[w * b.getHeight()];
		b.getPixels(px, 0, w, 0, 0, w, b.getHeight());
		for (int i = 0; i < px.length; i++)
			if (px[i] >>> 24 != 0 && (Math.abs(i % w - x0) < r && Math.abs(i / w - y0) < r) == near)
				n++;
		return n;
	}

	@Test
	public void countdownThenFireworksThenGone() throws Exception {
		// a first start can take seconds (loading what the screen shows), so the time is reckoned after one
		start(inSeconds(3600)).pause().stop().destroy();
		// less than the 11 s countdown ahead: the layer's timer thread starts it at once, then it runs in looper time
		Activity a = start(inSeconds(10)).get();
		// The countdown starts on the layer's own timer thread, so this waits in real time, up to
		// about 10 s, for the first number.
		for (int i = 0; i < 1000 && mNumbers.isEmpty(); i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		// Up to 300 frames of 50 ms, 15 s of looper time, for the numbers to run out and the layer
		// to show.
		for (int i = 0; i < 300 && mLayer.getVisibility() != View.VISIBLE; i++)
			frame(50);
		assertEquals(View.VISIBLE, mLayer.getVisibility());
		// 10 .. 1 in the countdown colour, each gone again, all before the layer showed
		assertEquals(10, mNumbers.size());
		for (int i = 0; i < 10; i++) {
			assertEquals(View.GONE, (int) mLayerVisibility.get(i));
			assertNull(mNumbers.get(i).getParent());
			Bitmap num = ((BitmapDrawable) mNumbers.get(i).getDrawable()).getBitmap();
			assertTrue(lit(num, 0, 0, 0, false) > 0);
		}
		// The first number, 10, is drawn wider than the last, 1.
		assertTrue(((BitmapDrawable) mNumbers.get(0).getDrawable()).getBitmap().getWidth() > ((BitmapDrawable) mNumbers.get(9).getDrawable()).getBitmap().getWidth());
		// the host's animation runner ends each number outside drawing, so its old parent would
		// still draw it as a disappearing child; a device's drawing ends it shrunk to nothing
		((ViewGroup) mLayer.getParent()).clearDisappearingChildren();
		ImageView img = (ImageView) mLayer.findViewById(R.id.fireworks_imgview);
		assertEquals(View.VISIBLE, img.getVisibility());

		// a touch sets one off where it lands; others go up by themselves while the show lasts
		int[] at = new int[2];
		mLayer.getLocationInWindow(at);
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + 100, at[1] + 150, 0));
		for (int i = 0; i < 5; i++)
			frame(20);
		Bitmap shown = ((BitmapDrawable) img.getDrawable()).getBitmap();
		// Five 20 ms frames after the touch, more than 50 lit pixels lie within 60 px of the touch
		// point in the layer image's bitmap.
		assertTrue(lit(shown, 100, 150, 60, true) > 50);
		// Waits up to 50 more frames for light beyond 80 px of the touch point, whether from the
		// burst spreading or from another firework.
		for (int i = 0; i < 50 && lit(shown, 100, 150, 80, false) == 0; i++)
			frame(20);
		assertTrue(lit(shown, 100, 150, 80, false) > 0);
		for (int i = 0; i < 10; i++)
			frame(20);
		// FileOutputStream throws if target doesn't exist under the working directory.
		try (FileOutputStream out = new FileOutputStream("target/fireworks.png")) {
			mScreen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		// 1 s of fireworks and 5 s more by the wall clock (400 sleeps of 30 ms outlast them), then a 1 s fade
		for (int i = 0; i < 400 && mLayer.getVisibility() == View.VISIBLE; i++) {
			Thread.sleep(30);
			frame(30);
		}
		assertEquals(View.GONE, mLayer.getVisibility());
	}

	@Test
	public void fireworksTimeRules() throws Exception {
		// a time that doesn't parse sets no timer, and nothing shows
		ActivityController<VideoScreenSaver> c = start("07-04 nine pm");
		assertFalse(mLayer.isTimerSet());
		// 15 s of looper time, more than the 11 s countdown, still adds no number.
		frame(15000);
		assertEquals(0, mNumbers.size());
		assertEquals(View.GONE, mLayer.getVisibility());
		c.pause().stop().destroy();

		// a minute ahead: the countdown starts 11 s before the time
		c = start(inSeconds(60));
		// The delay is 60 s less the 11 s countdown, so 49 s, minus whatever time passes before
		// start reads the setting; hence the lower bound of 40 s.
		assertTrue(mLayer.getDelayTime() > 40000 && mLayer.getDelayTime() <= 49000);
		c.pause().stop().destroy();
		// The timer lives only as long as the activity: destroying it cancels the timer.
		assertFalse(mLayer.isTimerSet());

		// passed this year: next year's
		c = start(inSeconds(-3600));
		// An hour in the past gives a delay above 360 days, so next year's date is used.
		assertTrue(mLayer.getDelayTime() > 360L * 24 * 3600 * 1000);
		c.pause().stop().destroy();
	}
}
