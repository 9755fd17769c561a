/*
 * Builds, reads and writes the plain-text library files, and makes thumbnails. createLiber and
 * videoLiber2file list names through RM and hand ResItems to writeLiber. loadLiber parses the same
 * format back, taking the third field as the check flag. createThumbnail picks a decoder by media
 * and type, then scales the result to one grid column. Write errors are only logged, so a caller
 * notices them only as a missing or short file.
 */
package net.brironix.app.playboy.lib.crm;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;

/**
 * Library files and thumbnails. A library file holds one item a line: "media,type,check,name".
 */
public class Tools {

	/**
	 * Writes the picture library built from the assets to path.
	 */
	public static void createLiber(Context context, String[] excepts, String path){
		// The excepts list is passed to RM unchanged.
		ArrayList<String> names = RM.listImages(excepts);
		ArrayList<ResItem> items = new ArrayList<ResItem>();
		for(String name : names){
			String tmp = name.toLowerCase();
			int media = 0;
			// Media is chosen from the extension, ignoring case: ".vt" is video, ".txt" is text,
			// anything else is a picture; every entry is an asset (type 0) with the check flag
			// off.
			if(tmp.endsWith(".vt"))
				media = 1;
			else if(tmp.endsWith(".txt"))
				media = 2;
			items.add(new ResItem(media, 0, name));
		}
		writeLiber(path, items);
	}

	/**
	 * Writes the video library found in the assets to path, its first video active.
	 */
	public static void videoLiber2file(Context context, String path){
		ArrayList<String> names = RM.listVideo();
		ArrayList<ResItem> items = new ArrayList<ResItem>();
		for(int i=0; i<names.size(); i++){
			ResItem item = new ResItem(1, 0, names.get(i));
			// Only index 0 is marked, and a library with no videos writes an empty file.
			item.setIsCheck(i == 0);
			items.add(item);
		}
		writeLiber(path, items);
	}

	/**
	 * Writes items back to fileName in the app's files folder.
	 */
	public static void updateLiber(Context context, String fileName, ArrayList<ResItem> items){
		// Unlike the other writers, this one resolves the name inside getFilesDir().
		writeLiber(new File(context.getFilesDir(), fileName).getPath(), items);
	}

	/**
	 * Reads a library file; a file that can't be read gives the items read so far.
	 */
	public static ArrayList<ResItem> loadLiber(String path){
		ArrayList<ResItem> items = new ArrayList<ResItem>();
		try{
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
			String line;
			while((line = reader.readLine()) != null){
				// A limit of 4 keeps commas inside the name: "1,0,1,a,b.mp4" gives video, asset,
				// checked, "a,b.mp4".
				String[] parts = line.split(",", 4);
				ResItem item = new ResItem(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), parts[3]);
				// Only "1" counts as checked.
				item.setIsCheck("1".equals(parts[2]));
				items.add(item);
			}
			reader.close();
		}catch(Exception e){
			Log.e("Tools", "can't load " + path, e);
		}
		return items;
	}

	private static void writeLiber(String path, ArrayList<ResItem> items){
		try{
			// Opens the file afresh, so its earlier contents are replaced.
			Writer writer = new OutputStreamWriter(new FileOutputStream(path), "UTF-8");
			for(ResItem item : items){
				writer.write(item.getMedia() + "," + item.getType() + "," + (item.getIsCheck() ? 1 : 0) + "," + item.getName() + "\n");
			}
			writer.close();
		}catch(Exception e){
			Log.e("Tools", "can't write " + path, e);
		}
	}

	/**
	 * Makes the item's thumbnail, screenWidth / numRow wide, keeping its ratio. Throws when the
	 * picture, clip or text can't be read.
	 */
	public static void createThumbnail(ResItem item, int screenWidth, int numRow){
		// Target width: a screen 480 wide with 4 per row gives 120.
		int width = screenWidth / numRow;
		Bitmap bmp;
		if(item.getMedia() == 1){
			createVideoThum(item);
			bmp = item.getThumbnail();
		}else if(item.getType() == 0){
			// txt 资源由 RM 转换为文字图片
			bmp = RM.loadBitmap(item.getName(), true);
		}else{
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// The first pass reads only the picture's size and decodes no pixels.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(item.getName(), opts);
			opts.inJustDecodeBounds = false;
			// A file 2000 wide with width 120 gives 16, so the decoded picture is near the target
			// size. If the size could not be read, this is 1, the second decode returns null, and
			// the check below throws.
			opts.inSampleSize = Math.max(1, opts.outWidth / width);
			bmp = BitmapFactory.decodeFile(item.getName(), opts);
		}
		if(bmp == null)
			throw new IllegalStateException("can't make the thumbnail of " + item.getName());

		// The height keeps the ratio: 800 by 600 at width 120 becomes 120 by 90, and it is never
		// below 1.
		Bitmap thumb = Bitmap.createScaledBitmap(bmp, width, Math.max(1, bmp.getHeight() * width / bmp.getWidth()), true);
		// createScaledBitmap can return its input when the size already matches, and that bitmap
		// must not be recycled.
		if(thumb != bmp)
			bmp.recycle();
		item.setThumbnail(thumb);
	}

	/**
	 * Makes a video's thumbnail: an asset clip's from the image packed beside it
	 * ("clip.mp4.thumb", "clip.mp4.vt"), a file's from its first frame. It stays null when
	 * neither can be read.
	 */
	public static void createVideoThum(ResItem item){
		Bitmap bmp;
		String name = item.getName();
		// Asset clips look up their image by the last path segment only.
		if(item.getType() == 0)
			bmp = RM.loadBitmap(name.substring(name.lastIndexOf('/') + 1), true);
		else
			bmp = ThumbnailUtils.createVideoThumbnail(name, MediaStore.Video.Thumbnails.MINI_KIND);
		item.setThumbnail(bmp);
	}
}
