/*
 * Starts one activity under Robolectric in preview mode and runs it through setup. It draws the
 * window once, lets the main looper run for two seconds, prints the visible view tree, then draws
 * again and saves the PNG. The activity class defaults to the product's settings screen.
 */
package net.brironix.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import net.brironix.app.playboy.screensaver.FeaturesSwitcher;
import net.brironix.app.playboy.screensaver.GlobalVars;
import net.brironix.app.playboy.screensaver.MediaViewActivity;

/**
 * The host's part of the README's start: starts the launcher (or -Dactivity=class) under
 * Robolectric, prints the visible view tree and writes target/screen-NAME.png.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		// Without -Dactivity, this product's settings activity is started.
		String name = System.getProperty("activity", "net.brironix.app.pb.independenceday_free.ProductSettingActivity");
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setClassName(RuntimeEnvironment.getApplication(), name);
		// Preview mode is passed to every activity, whether or not it reads the extra.
		intent.putExtra(GlobalVars.strMode, GlobalVars.ACTIVITY_MODE_PREVIEW);
		// the app starts the media view only with is_media_view_only on: start it in that mode
		FeaturesSwitcher.getInstance(RuntimeEnvironment.getApplication()).mIsMediaViewOnly = name.equals(MediaViewActivity.class.getName());
		@SuppressWarnings("unchecked")
		Activity activity = Robolectric.buildActivity((Class<Activity>) Class.forName(name), intent).setup().get();
		View window = activity.getWindow().getDecorView();
		// createBitmap rejects a zero size, so a window that has not been laid out still gets a
		// 1x1 bitmap.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, window.getWidth()), Math.max(1, window.getHeight()), Bitmap.Config.ARGB_8888);
		// a first frame, as a device draws it, then what the screen shows after it
		window.draw(new Canvas(bitmap));
		// Runs main-looper tasks due within the next two seconds, such as delayed posts and first
		// animations.
		ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
		print(activity.getWindow().getDecorView(), "");
		window.draw(new Canvas(bitmap));
		// The file is named after the activity's simple name, for example
		// screen-ProductSettingActivity.png.
		File png = new File("target/screen-" + activity.getClass().getSimpleName() + ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen written to " + png.getAbsolutePath());
	}

	private static void print(View v, String indent) {
		String id = "";
		// Ids show as their resource entry name. Ids that cannot be looked up, such as those made
		// in code, fall back to the number.
		if (v.getId() != View.NO_ID) {
			try {
				id = " #" + v.getResources().getResourceEntryName(v.getId());
			} catch (RuntimeException e) {
				id = " #" + v.getId();
			}
		}
		// Text views show their text in quotes.
		String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
		System.out.println(indent + v.getClass().getSimpleName() + id + text + " " + v.getWidth() + "x" + v.getHeight()
				+ (v.getVisibility() == View.VISIBLE ? "" : v.getVisibility() == View.GONE ? " gone" : " invisible"));
		// Only visible groups are descended into, so the subtrees of gone or invisible views are
		// not printed.
		if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i), indent + "  ");
	}
}
