/*
 * Renders a text stream into a full-screen bitmap. The stream is read to the end as GBK
 * characters. TextUtil then draws the text onto a new ARGB_8888 bitmap sized to the device width
 * and height, styled by the static colour, size and typeface fields. RM.loadBitmap calls it for
 * asset names ending in txt.
 */
package net.brironix.app.playboy.lib.crm;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import net.brironix.app.mediaviewer.utils.DeviceSize;

public class Text2Img {

	// 背景颜色
	public static int mTextbgColor = Color.WHITE;
	// 字体颜色
	public static int mTextFnColor = Color.YELLOW;
	// 字体大小
	public static int mTextFnSize = 14;
	// 字体风格
	public static Typeface mTextFnType = Typeface.create("serif",
			Typeface.NORMAL);

	
	public static Bitmap text2Bitmap() {
		return null;
		
	}
	public static Bitmap text2Bitmap(InputStream path, Context context) {
		int w = DeviceSize.getInstance(context).getDeviceWidth();
		int h = DeviceSize.getInstance(context).getDeviceHeight();
		// Each call allocates one screen-sized bitmap, so a 480 by 800 screen costs 1,536,000
		// bytes per text asset.
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		StringBuffer text = new StringBuffer();
		Canvas c = new Canvas(bitmap);

		try {
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(path, "GBK"));
			int count;
			char[] cs = new char[256];
			while (-1 != (count = reader.read(cs))) {
				text.append(new String(cs, 0, count));
			}
		} catch (IOException e) {
			// A read failure is only logged, so whatever text was read before it is still drawn.
			e.printStackTrace();
			Log.i("Text2Img", String.valueOf(e.getMessage()));
		} finally {
			try {
				if (path != null)
					path.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		TextUtil util = new TextUtil(text.toString(), 20, 30, w - 30, h - 40,
				mTextbgColor, mTextFnColor, mTextFnSize, mTextFnType, 0);
		util.InitText();
		util.DrawText(c);

		return bitmap;
	}
}
