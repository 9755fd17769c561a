/*
 * Value object for one library entry: its media kind, where it lives and its name. It also carries
 * a thumbnail filled in later and two list flags. It derives the name of an asset picture's rubber
 * top and asks RM whether the assets hold that file.
 */
package net.brironix.app.playboy.lib.crm;

import android.graphics.Bitmap;

/**
 * One picture, video or text of the library.
 */
public class ResItem {

	// media: 0 picture, 1 video, 2 text
	private int mMedia;
	// type: 0 in the app's assets, 1 a file on the SD card
	private int mType;
	// asset name, or the full path of the file
	private String mName;

	/**
	 * Null until Tools makes it; a video whose image can't be read keeps it null.
	 */
	private Bitmap mThumbnail = null;

	// marked in a list for removal
	private boolean mIsChoise = false;
	// the active video
	private boolean mIsCheck = false;

	public ResItem(int media, int type, String name){
		mMedia = media;
		mType = type;
		mName = name;
	}

	public String getName(){
		return mName;
	}

	public int getType(){
		return mType;
	}

	public int getMedia(){
		return mMedia;
	}

	public Bitmap getThumbnail(){
		return mThumbnail;
	}

	public void setThumbnail(Bitmap thumbnail){
		mThumbnail = thumbnail;
	}

	public boolean getIsChoise(){
		return mIsChoise;
	}

	public void setChoise(boolean choise){
		mIsChoise = choise;
	}

	public boolean getIsCheck(){
		return mIsCheck;
	}

	public void setIsCheck(boolean check){
		mIsCheck = check;
	}

	/**
	 * Only an asset picture has a rubber top (橡皮擦图片), and only where the assets hold one.
	 */
	public boolean isRubberTopExists(){
		// getRubberTop gives null for everything except an asset picture, so RM is only asked
		// about those names.
		String top = getRubberTop();
		return top != null && RM.getFileFullPath(top) != null;
	}

	/**
	 * The rubber top of "photo_0.png" is "photo_0_top.png", found by RM like the picture itself.
	 */
	public String getRubberTop(){
		// The last dot is used, so "a.b.png" gives "a.b_top.png"; a name with no dot has no top.
		int dot = mName.lastIndexOf('.');
		if(mType != 0 || mMedia != 0 || dot < 0)
			return null;
		return mName.substring(0, dot) + "_top" + mName.substring(dot);
	}
}
