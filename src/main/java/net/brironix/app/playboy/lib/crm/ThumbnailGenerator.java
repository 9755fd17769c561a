/*
 * Background task that waits 800 ms, then builds a thumbnail for every CommResManager item at the
 * portrait screen width and notifies after each one; a class-wide lock keeps two runs from
 * overlapping.
 */
package net.brironix.app.playboy.lib.crm;

public class ThumbnailGenerator implements Runnable {

	private CommResManager mCommResManager = null;
	private int mScreenWidth = 0;

	// Ensures that only one generator creates thumbnails at a time.
	private static final Object LOCK = new Object();
	
	public static final int NUM_ROW = 6;
	
	public ThumbnailGenerator(CommResManager commResManager){
		mCommResManager = commResManager;
		mScreenWidth = mCommResManager.getScreenPortraitWidth();
	}

	@Override
	public void run() {
		try{
			Thread.sleep(800);
		}catch(Exception e){
			
		}
		
		synchronized(LOCK){
			for(int i = 0; i<mCommResManager.getCount(); i++){
				try{
					Tools.createThumbnail(mCommResManager.getItem(i), mScreenWidth, NUM_ROW);
					mCommResManager.notifyThumbnailChanged(mCommResManager.getItem(i));
				}catch(Throwable e){
					mCommResManager.removeResItem(mCommResManager.getItem(i));
					// Removing the failed item shifts the next one into index i, so i steps back
					// to retry that index.
					i--;
				}
			}
		}
	}
}
