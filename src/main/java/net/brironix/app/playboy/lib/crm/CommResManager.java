/*
 * Holds one shared list of resource items, loaded from a library file in app storage and read by
 * position by views and visibility rules. createInstance must run before getInstance, and passing
 * a different Context replaces the instance with a fresh, uninitialized one. initialize rebuilds
 * the library file on first run or when the bundled timestamp asset differs from the stored one.
 * It then loads the file, notifies DataSetObservers and, if any items exist, starts a background
 * thumbnail thread. The notifyThumbnailChanged overloads forward single-item and whole-batch
 * thumbnail events to the registered listeners.
 */
package net.brironix.app.playboy.lib.crm;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.DataSetObserver;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import net.brironix.app.mediaviewer.utils.DeviceSize;

public class CommResManager{

    /**
     * Callback for thumbnail events: one call per finished item, and one call with the list when a
     * batch is over.
     */
    public interface ThumbnailGenerationListener {
        public void onThumbnailCreated(ResItem resItem);
        public void onThumbnailCreatedOver(ArrayList<ResItem> otResItems);
    }

    /**
     * Process-wide singleton and the Context it was created for; both are cleared together by
     * destroyInstance.
     */
    private static CommResManager mgInstance = null;
    private static Context mgContext = null;
    private ThumbnailGenerator mThumbnailGenerator;
    private int screenPortraitWidth;

    private ArrayList<DataSetObserver> mDataSetObservers = new ArrayList<DataSetObserver>();
    private ArrayList<ResItem> mResItems = new ArrayList<ResItem>();
    private ArrayList<ThumbnailGenerationListener> mThumbnailGenerationListeners = new 	ArrayList<ThumbnailGenerationListener>();
    
    private boolean mInitialized=false;
    public static final String FILENAME_RESLIBER= "resliber.lib";
    
    private CommResManager() {
    }
    
    public void addThumbnailGenerationListener(ThumbnailGenerationListener listener) {
        mThumbnailGenerationListeners.add(listener);
    }

    public void removeThumbnailGenerationListener(ThumbnailGenerationListener listener) {
        mThumbnailGenerationListeners.remove(listener);
    }


    /**
     * Contexts are compared by reference, so a new Context drops the old instance along with its
     * items, observers, listeners and initialized flag.
     */
    public static CommResManager createInstance(Context context) {
        if (mgContext != context || mgInstance == null) {
            mgContext = context;
            mgInstance = new CommResManager();
        }
        return mgInstance;
    }
    
    public static CommResManager getInstance() {
        if (mgInstance == null) {
            throw new RuntimeException("Please call createInstance()");
        }
        return mgInstance;
    }
    
    /**
     * After this, getInstance throws until createInstance is called again.
     */
    public static void destroyInstance() {
        mgContext = null;
        mgInstance = null;
    }
    
    /**
     * Does its work once per instance; later calls return at once. excepts is passed unchanged to
     * Tools.createLiber.
     */
    public void initialize(String[] excepts){
    	if(!mInitialized){
    		String path=mgContext.getFilesDir().getPath()+"/"+FILENAME_RESLIBER;
        	
            screenPortraitWidth = DeviceSize.getInstance(mgContext).getDeviceWidth();
            mThumbnailGenerator= new ThumbnailGenerator(CommResManager.this);
    		RM.initializeResourceManager(screenPortraitWidth, mgContext);
    		SharedPreferences sp=mgContext.getSharedPreferences("isfirst", Context.MODE_PRIVATE); 
    		boolean isFirst=sp.getBoolean("isgalleryfirst", true);
			String timestamp=sp.getString("timestamp", null);
			// The asset is read in 20-byte chunks, each decoded with the default charset. On an
			// IOException, whatever text was read before the failure becomes the timestamp.
			StringBuffer out = new StringBuffer(); 
	        try { 
	            InputStream in = mgContext.getAssets().open("timestamp.txt");                   
	            byte[] b = new byte[20]; 
	            int n; 
	            while ((n = in.read(b)) != -1) { 
	                out.append(new String(b, 0, n)); 
	            } 
	            in.close(); 
	        } catch (IOException e) { 
	            e.printStackTrace(); 
	        }
			String newTimestamp = out.toString();
			System.out.println("newTimestamp"+newTimestamp);
			boolean isReinitialize;	
			// On first run the stored timestamp is null, so equals is false and a rebuild is
			// forced.
			if(!newTimestamp.equals(timestamp)){
				isReinitialize=true;
			}else{
				isReinitialize=false;
	        }
			// rebuild the resource library on first run or when the bundled timestamp changed
			if(isFirst||isReinitialize){
        		Tools.createLiber(mgContext,excepts,path);
				// The flags are saved only after the library is built, so a failed build is
				// retried on the next start.
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("isgalleryfirst", false);
				editor.putString("timestamp", newTimestamp);
				editor.commit();
			}
		     // The list is replaced wholesale from the file, whether or not it was just rebuilt.
		     mResItems= Tools.loadLiber(path);
		     // Observers hear about the new list before thumbnail generation starts.
		     notifyDataSetChanged();
		     
    		if (mResItems.size() > 0) {
                doCheckThumbnails();
            }
		     mInitialized=true;
    	}
    }
		    
    /**
     * Each call starts a new thread that runs the same generator object.
     */
    public void doCheckThumbnails() {
		//start a thread to generate thumbnails
	    new Thread(mThumbnailGenerator).start();
    }

    
    /**
     * The add, remove and clear methods below do not notify observers; callers must call
     * notifyDataSetChanged themselves.
     */
    public void addResItem(ResItem resItem) {
        mResItems.add(resItem);
    }

    public void removeResItem(ResItem resItem) {
        mResItems.remove(resItem);
    }

    public void removeResItem(int position) {
        mResItems.remove(position);
    }

    public void clearResItems() {
        mResItems.clear();
    }

    public int getCount() {
        return mResItems.size();
    }

    public ResItem getItem(int position) {
        return mResItems.get(position);
    }
    
    public int getScreenPortraitWidth() {
    	return screenPortraitWidth;
    }
	
	/**
	 * Returns the live list, so changes made through it affect every reader.
	 */
	public ArrayList<ResItem> getItems() {
		return mResItems;
	}
	
	public void registerDataSetObserver(DataSetObserver observer) {
		mDataSetObservers.add(observer);
	}

	public void unregisterDataSetObserver(DataSetObserver observer) {
		mDataSetObservers.remove(observer);
	}
	
	public void notifyDataSetChanged() {
        for (DataSetObserver observer :mDataSetObservers) {
            observer.onChanged();
        }
    }
	public void notifyThumbnailChanged(ResItem rs) {
		for (ThumbnailGenerationListener listener :mThumbnailGenerationListeners) {
            listener.onThumbnailCreated(rs);
        }
	}
	
	public void notifyThumbnailChanged(ArrayList<ResItem> otResItems) {
		for (ThumbnailGenerationListener listener :mThumbnailGenerationListeners) {
            listener.onThumbnailCreatedOver(otResItems);
        }
	}

    
}
