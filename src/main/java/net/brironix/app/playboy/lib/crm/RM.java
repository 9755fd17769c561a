package net.brironix.app.playboy.lib.crm;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Static asset lookup by resolution tier. initializeResourceManager must run first, because every
 * lookup calls mContext.getAssets() directly.
 */
public class RM {

	private static Context mContext = null;
	
	private static int mPathIndex = 0;
	
	public static int truePorttraitWidth = -1;
	
	public static ArrayList<String> path = new ArrayList<String>();
	
	//图片路径级次结构
	private static final String[] mGraphicsPaths = {"graphics-small", "graphics-medium", "graphics-large", "graphics-xlarge"};
	
	private static final String GRAPHICS_COMMON = "graphics-common";
	
	private static final String[] mgAllGraphicsPaths = {"graphics-small", "graphics-medium", "graphics-large", "graphics-xlarge", "graphics-common"};

	//图片资源文件名
	public static String[] IMAGE_RES_NAMES = null;
	
	
	public static void clear(){
		mContext = null;
	}
	
	public static final int getPathIndex(){
		return mPathIndex;
	}
	/**
	 * 主要用于初始化一些成员变量
     *
	 * @param PorttraitWidth 竖屏状态下屏幕宽度
	 * @param context 通常为主Activity
	 */
	public static void initializeResourceManager(int PorttraitWidth, Context context){
		
		truePorttraitWidth = PorttraitWidth;
		mContext = context;
		
        // Width to tier: under 320 gives 0, exactly 320 gives 1, 321 to 480 gives 2, above 480
        // gives 3. For example, 480 selects graphics-large and 720 selects graphics-xlarge.
        if (truePorttraitWidth < 320) {
	    	mPathIndex = 0;
		} else if (truePorttraitWidth == 320) {
			mPathIndex = 1;
		} else if (truePorttraitWidth > 320 && truePorttraitWidth <= 480) {
			mPathIndex = 2;
		} else {
			mPathIndex = 3;
		}
        
        // These background images are kept out of the photo name list.
        String excepts[] = {"banner.png","calendar_bg.png","digital_clock_bg_null.png","digital_clock_bg.png"};
        ArrayList<String> photoNames = RM.listImages(excepts);
        IMAGE_RES_NAMES = new String[photoNames.size()];
        
        for(int i=0;i<photoNames.size();i++)
        	IMAGE_RES_NAMES[i] = photoNames.get(i);

        Log.i("RM", "load photo numbers:["+IMAGE_RES_NAMES.length+"], details: "+photoNames);
	}

	/**
	 * 减少图片的宽度，从而减少RAM占用.
     * 
     */
	public static void reducePhotoSize(){//Note:调用reducePhotoSize（）之后加载出来的图片将是减小一个 mPathIndex 级次的图片。
		// Stops at 0, so repeated calls never go below graphics-small. Only later lookups that
		// read mPathIndex are affected.
		if(mPathIndex > 0){
			mPathIndex--;
		} 
		
	}
    
    /**
     *注意此种方法效率较低，每个文件名都会在各分辨率文件夹中逐一查找一遍。
     */
    public static ArrayList<String> getPhotoNames() {
        ArrayList<String> result = new ArrayList<String>();
        int i=0;

        // 注意图片文件名称命名规则：photo_0.jpg，photo_1.jpg ... photo_N.jpg 
        while(true) {
            if(RM.fileExists("photo_"+i+".jpg") != null) {
                result.add("photo_"+i+".jpg");
            } else if (RM.fileExists("photo_"+i+".png") != null) {
                result.add("photo_"+i+".png");
            } else {
                return result;
            }
            ++i;
        }
    }
    /**
     * 将所有级次图片文件夹（包括graphics-common）下面的图片文件名导出，如果在多个文件夹下出现同名的图片
     * 只导出一次，返回图片文件名称链表.
     * @param excepts 需要排除掉的图片文件名称
     * @return 文件名称链表
     */
    public static ArrayList<String> listImages(String[] excepts) {
    	String filesname[];
    	ArrayList<String> result = new ArrayList<String>();
    	try{
    		AssetManager mngr = mContext.getAssets();
    		// Folders are scanned from small up to common. The first folder holding a name decides
    		// where it sits in the result.
    		for(int i=0;i<mgAllGraphicsPaths.length;i++){
    			filesname = mngr.list(mgAllGraphicsPaths[i]);
    			for(int j=0; j<filesname.length; j++){
					//匹配当前的文件名是否存在与except文件名链表中
    				boolean mark = true;
    				// A null excepts excludes nothing. Matching is exact and case-sensitive.
    				if(excepts != null){
    					for(int k=0;k<excepts.length;k++){
							if(excepts[k].equals(filesname[j])){
								mark = false;
								break;
							}
						}
    				}
					if (mark) {
						String tmp = filesname[j].toLowerCase();
						// The duplicate check uses the raw name, while the extension test is
						// case-insensitive, so "A.JPG" is accepted.
						if (!result.contains(filesname[j])) {
							
							if (tmp.endsWith(".jpg") || tmp.endsWith(".png")
									|| tmp.endsWith(".bmp")
									|| tmp.endsWith(".vt") || tmp.endsWith(".txt"))
								result.add(filesname[j]);
						}
					}
				}
			}
    	}catch(Exception e){
    		
    	}
    	// Any exception, including a null context, is swallowed, and whatever was collected so far
    	// is returned.
    	return result;
    }

    /**
     * Get the video thumbnail file.
     *
     * @return a list holding the path of the found video thumbnail, or an empty list
     */
    public static ArrayList<String> listVideo() {
    	ArrayList<String> result = new ArrayList<String>();
    	// The result holds at most one path, and the mp4 thumbnail is preferred.
    	String vmp4file = "original_video.mp4.thumb";
    	String v3gpfile = "original_video.3gp.thumb";
    	String fileName = fileExists(vmp4file);// mp4 has higher priority
    	if (fileName == null)	// mp4 thumbnail not existing, take 3gp one
    		fileName = fileExists(v3gpfile);
    		
    	if (fileName != null) {
    		result.add(fileName);
    	}
    	
    	return result;
    }

    /**
     * Check if a file exists.
     * 
     * @param filename
     *            name of the file to check
     * @return Return the file full path if the file exists, else return null
     */
    private static String fileExists(String filename) {
        
    	String result = null;
        AssetManager mngr = mContext.getAssets();
        InputStream ins = null;
        boolean lookDown = true;
        // This is a local that is always true, so higher tiers are always searched here.
        boolean lookupAllowed = true;
        int i=0;
        // Search order is the current tier down to 0, then upward above the start, then
        // graphics-common. With mPathIndex 2 that is large, medium, small, xlarge, common.
        int currentIndex = mPathIndex;
		// i never changes, so the loop ends only through a break.
		while (i == 0) {
			String filepath = mGraphicsPaths[currentIndex] + "/" + filename;
			try {
				// Check if file exists
				ins = mngr.open(filepath);
				ins.close();
				// Nulling ins keeps the finally block from closing it a second time.
				ins = null;
				result = filepath;
				break;
			} catch (Exception e) {
				if (lookDown) {
					currentIndex--;
					// No lower resolution left, look up from the starting index to higher resolutions
					if (currentIndex < 0) {
						if (!lookupAllowed)
							break; // don't look up for bigger images
						currentIndex = mPathIndex;
						lookDown = false;
					}
				}

				if (!lookDown) {
					currentIndex++;
					if (currentIndex >= mGraphicsPaths.length)
						break;
				}
			} finally {
				try {
					if (ins != null) {
						ins.close();
					}
				} catch (Exception e) {
				}
			}
		}


        // Can not find in the resolution paths, try GRAPHICS_COMMON
        String filepath;
        if((result == null)) {
        	filepath = GRAPHICS_COMMON+"/"+filename;
        	try {
        		// Check if file exists
        		ins = mngr.open(filepath);
        		ins.close();
        		ins = null;
        		result = filepath;
        	} catch (Exception e) {
        		// file does not exist
        	} finally {
        		try {
        			if (ins != null)
        				ins.close();
        		} catch (Exception e) {
        		}
        	}
        }

        return result;
    }
    
    public static String getFileFullPath(String filename){
    	return fileExists( filename);
    }
    
	public static Bitmap loadBitmap(String bitmapname, boolean lookupAllowed) {
		// Starts from the current tier, so a prior reducePhotoSize yields smaller images.
		return loadBitmap( bitmapname, lookupAllowed, mPathIndex);
	}

    /**
     * Load bitmap from assets directory (automatically select best resolution for displayed resolution)
     * 
     * @param bitmapname bitmap to load from assets/graphics directory. 
     * @param lookupAllowed specifies if also bigger bitmaps should be checked
     * 
     * @return Returns bitmap if it is found. Othwerwise null is returned.
     */
    public static Bitmap loadBitmap(String bitmapname, boolean lookupAllowed, int pathindex) {
        
        Bitmap img = null;
        AssetManager mngr = mContext.getAssets();
        InputStream ins = null;

        boolean lookDown = true; // Start looking down from the given res to lower res.
        
        int i=0;
        int currentIndex = pathindex;
		while (i == 0) {
			// The folder lookup is outside the try, so pathindex must be 0 to 3 or the array
			// access throws to the caller.
			String filepath = mGraphicsPaths[currentIndex] + "/" + bitmapname;
			try {
				// Check if file exists
				ins = mngr.open(filepath);
				// Names ending in "txt" are rendered as text. In graphics-common every file goes
				// through BitmapFactory instead.
				try {
					// txt 资源转换为文字图片
					if (bitmapname.endsWith("txt"))
						img = Text2Img.text2Bitmap(ins, mContext);
					else
						img = BitmapFactory.decodeStream(ins);
					ins.close();
				} catch (OutOfMemoryError e) {
					Log.e("", "", e);
					// Running out of memory ends the whole lookup with null, and no other tier or
					// graphics-common is tried.
					return null;
				}
				// A file that opens but decodes to null still ends the tier search, so only
				// graphics-common is tried next.
				break;
			} catch (Exception e) {
				if (lookDown) {
					currentIndex--;
					// No lower resolution left, look up from the starting index to higher resolutions
					if (currentIndex < 0) {
						if (!lookupAllowed)
							break; // don't look up for bigger images
						currentIndex = pathindex;
						lookDown = false;
					}
				}

				if (!lookDown) {
					currentIndex++;
					if (currentIndex >= mGraphicsPaths.length)
						break;
				}
			} finally {
				try {
					if (ins != null) {
						ins.close();
					}
				} catch (Exception e) {
				}
			}
		}

        if(img == null) {
        	String filepath = GRAPHICS_COMMON+"/"+bitmapname;
        	try {
        		// Check if file exists
        		ins = mngr.open(filepath);
        		img = BitmapFactory.decodeStream(ins);
        		ins.close();
        		ins = null;
        	} catch (Exception e) {
        		// file does not exist
        	} finally {
        		try {
        			if (ins != null)
        				ins.close();
        		} catch (Exception e) {
        		}
        	}
        }
        if (img == null)
        	Log.w("RM", "can't not load bitmap["+bitmapname+"] from asset!");
        return img;
    }
    
    public void createVideoThumbnails() {
    	
    }
}
