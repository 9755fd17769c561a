/*
 * Holds the video ResItems for one Context as a singleton. initialize sets up RM with the device
 * width and copies the video library to a file in the app's files directory, but only on first
 * run. It then loads the items from that file and tells the registered observer. createInstance
 * must come before initialize, which reads the stored context.
 */
package net.brironix.app.playboy.lib.crm;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.DataSetObserver;

import java.util.ArrayList;

import net.brironix.app.mediaviewer.utils.DeviceSize;

public class VideoRM {
public static final String VIDEO_LIBER_FILENAME = "videoliber.lib";
	
	private static VideoRM mgInstance = null;
	
	private static Context mgContext = null;
	
	private ArrayList<ResItem> mVideoItems = new ArrayList<ResItem>();
	
	private DataSetObserver mObserver;
	private int screenPortraitWidth;
	
	private VideoRM(){
		
	}
	
	public static VideoRM createInstance(Context context){
		// A different context replaces the singleton, dropping its items and observer.
		if(mgContext != context || null == mgInstance){
			mgContext = context;
			mgInstance = new VideoRM();
		}
		return mgInstance;
	}
	
	public static VideoRM getInstance(){
		if(null == mgInstance){
			throw new RuntimeException("Please call createInstance()");
		}
		return mgInstance;
	}
	
	public void initialize(String[] excepts){
		String path = mgContext.getFilesDir().getPath() + "/" + VIDEO_LIBER_FILENAME;
		
		screenPortraitWidth = DeviceSize.getInstance(mgContext).getDeviceWidth();
		RM.initializeResourceManager(screenPortraitWidth, mgContext);
		
		SharedPreferences sp = mgContext.getSharedPreferences("isfirst", Context.MODE_PRIVATE);
		boolean isFirst = sp.getBoolean("isvideofirst", true);
		// The flag is cleared only after the copy, so later calls skip it and load the existing
		// file.
		if(isFirst){
			Tools.videoLiber2file(mgContext, path);
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("isvideofirst", false);
			editor.commit();
		}
		
		mVideoItems = Tools.loadLiber(path);
		notifyDataSetChanged();
	}
	
	/**
	 * Returns the live list, so changes made through it change this manager's items.
	 */
	public ArrayList<ResItem> getItems(){
		return mVideoItems;
	}
	
	public ResItem getItem(int index){
		return mVideoItems.get(index);
	}
	
	public void addResItem(ResItem item){
		mVideoItems.add(item);
	}
	
	public void removeResItem(ResItem item){
		mVideoItems.remove(item);
	}
	
	public void removeResItem(int index){
		mVideoItems.remove(index);
	}
	
	public void clearResItems(){
		mVideoItems.clear();
	}
	
	public int getCount(){
		return mVideoItems.size();
	}
	
	public int getScreenPortraitWidth(){
		return screenPortraitWidth;
	}
	
	public ResItem getActivityItem(){
		for(int i=0; i<mVideoItems.size(); i++){
			if(mVideoItems.get(i).getIsCheck()){
				return mVideoItems.get(i); 
			}
		}
		return null;
	}
	
	/**
	 * Holds one observer; registering another replaces it.
	 */
	public void registerDataSetObserver(DataSetObserver observer){
		mObserver =observer;
	}
	
	public void unregisterDataSetObserver(){
		mObserver = null;
	}
	
	public void notifyDataSetChanged(){
		if(null != mObserver){
			mObserver.onChanged();
		}
	}
}
