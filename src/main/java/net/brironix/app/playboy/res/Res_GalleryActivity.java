/*
 * Shows the shared resource library as a checkable list and lets the user add or remove entries.
 * Add opens a media-type dialog and then a system content picker. onActivityResult then either
 * adds one SD-card file, resolved through getPath and checked for duplicates and extension, or
 * adds several named local resources from an extras list, building a thumbnail before each add.
 * Remove deletes every chosen item. After either change the library is written back with
 * Tools.updateLiber and both the adapter and the manager are notified. onCreate builds the
 * adapter, whose constructor calls createInstance and initialize, before fetching the manager with
 * getInstance.
 */
package net.brironix.app.playboy.res;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.brironix.app.mediaviewer.R;
import net.brironix.app.mediaviewer.utils.DeviceSize;
import net.brironix.app.playboy.lib.crm.CommResManager;
import net.brironix.app.playboy.lib.crm.ResItem;
import net.brironix.app.playboy.lib.crm.ThumbnailGenerator;
import net.brironix.app.playboy.lib.crm.Tools;

public class Res_GalleryActivity extends ListActivity
{
    private ImageAdapter mAdapter;

    private Button mAddButton;

    private Button mRemoveButton;

    private CommResManager mCommResManager;

    /**
     * Full path of the most recently picked file; updateLiberSDCard sets it before the duplicate
     * and extension checks.
     */
    private String mSelectedMediaPath;

    /**
     * Request code for the content picker; onActivityResult ignores results that carry any other
     * code.
     */
    private static final int SELECT_RESOURCE = 3;
    
    /**
     * Result code that makes onActivityResult read a list of local resource names from the extras
     * instead of a picked URI.
     */
    public static final int LOCAL_RESOURCE = 5;

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.res_gallery);
        mAddButton = (Button) findViewById(R.id.res_addButton);
        mRemoveButton = (Button) findViewById(R.id.res_removeButton);
        mAddButton.setOnClickListener(new AddButtonListener());
        mRemoveButton.setOnClickListener(new RemoveButtonListener());

        mAdapter = new ImageAdapter(Res_GalleryActivity.this);
        setListAdapter(mAdapter);

        // Fetched only after the adapter's constructor has called createInstance and initialize.
        mCommResManager = CommResManager.getInstance();

        int height = DeviceSize.getInstance(this).getDeviceHeight();
        // A device height of 428 or less hides both buttons; row taps still toggle choices.
        if (height <= 428)
        {
            mAddButton.setVisibility(View.GONE);
            mRemoveButton.setVisibility(View.GONE);
        }
    }

    /**
     * Lets the user pick the media type and opens a chooser for it.
     */
    protected void showFileTypeChooser()
    {
        final CharSequence[] items = {
                "Image", "Video"
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(Res_GalleryActivity.this);
        builder.setTitle("Media type you want to add");
        builder.setItems(items, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int item)
            {
                Intent intent = new Intent();
                // Index 0 asks for images and 1 for videos, in the order of the dialog's entries.
                switch (item)
                {
                    case 0:
                        intent.setType("image/*");
                        break;
                    case 1:
                        intent.setType("video/*");
                        break;
                    default:
                        intent.setType("image/*,video/*");
                        break;
                }

                intent.setAction(Intent.ACTION_GET_CONTENT);
                PackageManager pm = getPackageManager(); // 获得PackageManager对象
                // Matching activities are looked up first so that an intent nothing can handle is
                // never started; with none, a dialog says so instead.
                List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);

                if (list.size() > 0)
                {
                    // The chooser lets the user pick the app, and its result returns under
                    // SELECT_RESOURCE.
                    startActivityForResult(Intent.createChooser(intent, "Select Resource"),
                            SELECT_RESOURCE);
                }

                else
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            Res_GalleryActivity.this);
                    builder.setMessage(getString(R.string.noapp)).setCancelable(false)
                            .setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener()
                            {

                                /*
                                 * (non-Javadoc)
                                 * @see
                                 * android.content.DialogInterface.OnClickListener
                                 * #onClick(android.content.DialogInterface, int)
                                 */
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    dialog.dismiss();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();

                }

                // The type dialog is closed whichever branch ran.
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();

    }
    
    protected void onPickMediaType(String path)
    {
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.ListActivity#onListItemClick(android.widget.ListView,
     * android.view.View, int, long)
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {

        // changeState toggles only items whose type isn't 0 and refreshes the list itself.
        mAdapter.changeState(position);
        mAdapter.notifyDataSetChanged();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onActivityResult(int, int,
     * android.content.Intent)
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        // All handling is posted to the UI thread, since it touches the adapter and may show
        // toasts or dialogs.
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                if (requestCode == SELECT_RESOURCE)
                {
                    switch (resultCode)
                    {
                        // RESULT_OK carries one picked URI and LOCAL_RESOURCE carries names in the
                        // extras; any other result, such as a cancel, adds nothing.
                        case RESULT_OK:
                        	updateLiberSDCard(requestCode, data);
                            break;

                        case LOCAL_RESOURCE:
                        	updateLiberLocal(data);
                        	break;
                        default:
                    }

                    // The library file is rewritten and both lists notified for every result under
                    // this request code, a cancel included.
                    Tools.updateLiber(Res_GalleryActivity.this, CommResManager.FILENAME_RESLIBER,
                    		mCommResManager.getItems());
                    mAdapter.notifyDataSetChanged();
                    mCommResManager.notifyDataSetChanged();
                }
            }

        });
    }
    
    /**
     * Adds the local resources chosen by name.
     * @param data
     */
    private void updateLiberLocal(Intent data) {
    	Bundle bundle = data.getExtras();
    	
		// Expects a "ChoicedName" string list in the extras; each name becomes one item.
		ArrayList<String> choicedList = bundle.getStringArrayList("ChoicedName");
		
		Iterator<String> iter = choicedList.iterator();
		while (iter.hasNext()) 
		{
			ResItem resItem;
			String choicedName = iter.next();
			// Names ending in ".vt" get 1 as the first constructor argument and others get 0; the
			// second is always 0 here, while SD-card picks pass 1.
			if (choicedName.endsWith(".vt")) 
			{
				resItem = new ResItem(1, 0, choicedName);
			}
			else
			{
				resItem = new ResItem(0, 0, choicedName);
			}
			
			// The thumbnail is built before the item is added, so a failure (any Throwable, such
			// as running out of memory) skips the add and shows a dialog; the loop then goes on
			// with the next name.
			try 
			{
				Tools.createThumbnail(resItem, mCommResManager.getScreenPortraitWidth(), ThumbnailGenerator.NUM_ROW);
				mCommResManager.addResItem(resItem);
			} 
			catch (Throwable e) 
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(Res_GalleryActivity.this);
		        builder.setMessage("out of memory!\nYou can not add more image/video file.").setCancelable(false)
		                .setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener()
		                {
		                    /*
		                     * (non-Javadoc)
		                     * @see
		                     * android.content.DialogInterface.OnClickListener #
		                     * onClick(android.content.DialogInterface, int)
		                     */
		                    public void onClick(DialogInterface dialog, int which)
		                    {
		                        dialog.dismiss();
		                    }
		                });
		        AlertDialog alert = builder.create();
		        alert.show();
			}
		}
	}

    /**
     * Adds the media file picked from the SD card, unless one with the same name is already present.
     * @param requestCode
     * @param data
     */
	private void updateLiberSDCard(final int requestCode, final Intent data) {
		// Repeats the caller's request-code check; for other codes the method does nothing.
		if (requestCode == SELECT_RESOURCE)
		{
		    String nameItem = null;
		    try
		    {
		    	// A result with no URI shows the no-photo toast and adds nothing.
		    	if(data.getData()!=null)
		    	{
			        mSelectedMediaPath = getPath(data.getData()); // 获得选择的媒体文件全路径名 
			        if (mSelectedMediaPath == null)
			        {
			        	Toast.makeText(Res_GalleryActivity.this, getString(R.string.nophoto), Toast.LENGTH_LONG).show();
			        	return;
			        }
			        
			        // Duplicates are found by file name alone. A stored "/sdcard/x/a.jpg" reduces
			        // to "/a.jpg", which equals the tail of a new "/mnt/y/a.jpg", so that pick is
			        // dropped silently. A stored name with no '/' stays whole and never matches.
			        for (ResItem resItem : mCommResManager.getItems())
			        {
			            nameItem = resItem.getName();
			            int index = nameItem.lastIndexOf('/');
			            if (-1 != index)
			            {
			                nameItem = nameItem.substring(index);
			            }
			
			            if (nameItem.equals(mSelectedMediaPath.substring(mSelectedMediaPath
			                    .lastIndexOf('/'))))
			            {
			                return;
			            }
			        }
			        
			        // The extension is the text from the last dot and is compared
			        // case-sensitively: "a.jpg" is added as a picture and "clip.3gp" as a video,
			        // while "a.JPG" or a name with no dot gets the format toast.
			        int dot = mSelectedMediaPath.lastIndexOf('.');
			        String extension = dot < 0 ? "" : mSelectedMediaPath.substring(dot);
			        if (".jpg".equals(extension) || ".png".equals(extension)
			        	|| ".bmp".equals(extension)) 
			        {
			        	ResItem resItem = new ResItem(0, 1, mSelectedMediaPath);
			        	Tools.createThumbnail(resItem, mCommResManager.getScreenPortraitWidth(), ThumbnailGenerator.NUM_ROW);
						mCommResManager.addResItem(resItem);
					} 
			        else if (".mp4".equals(extension) || ".3gp".equals(extension)) 
			        {
			        	ResItem resItem = new ResItem(1, 1, mSelectedMediaPath);
			        	Tools.createThumbnail(resItem, mCommResManager.getScreenPortraitWidth(), ThumbnailGenerator.NUM_ROW);
						mCommResManager.addResItem(resItem);
					} 
			        else 
			        {
			        	Toast.makeText(Res_GalleryActivity.this, getString(R.string.formation), Toast.LENGTH_LONG).show();
					}
		    	}
		    	else
		    	{
		    		Toast.makeText(Res_GalleryActivity.this, getString(R.string.nophoto), Toast.LENGTH_LONG).show();
		    	}
		    }
		    catch (Throwable e){
		    	// Any Throwable from resolving, thumbnailing or adding lands here and is reported
		    	// with the out-of-memory dialog.
		    	AlertDialog.Builder builder = new AlertDialog.Builder(Res_GalleryActivity.this);
		        builder.setMessage("out of memory!\nYou can not add more image/video file.").setCancelable(false)
		                .setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener()
		                {
		
		                    /*
		                     * (non-Javadoc)
		                     * @see
		                     * android.content.DialogInterface.OnClickListener
		                     * #onClick(android.content.DialogInterface, int)
		                     */
		                    public void onClick(DialogInterface dialog, int which)
		                    {
		                        dialog.dismiss();
		                    }
		                });
		        AlertDialog alert = builder.create();
		        alert.show();
		    }
		}
	}

    /**
     * 获得选择的媒体文件全路径名
     * 
     * @param uri
     * @return
     */
    public String getPath(Uri uri)
    {
        String uriPath = uri.toString();
        final String FILE_PREFIX = "file://";
        String strpath;
        // File URIs are turned into a path directly. Anything else is resolved through the
        // MediaStore, and a provider that gives no row gives no path (null).
        if (uriPath.startsWith(FILE_PREFIX))
        {
            strpath = uriPath.substring(FILE_PREFIX.length());
        }
        else
        {
            String[] proj = {
                MediaStore.Images.Media.DATA
            };
            // managedQuery ties the cursor to the activity's lifecycle, so it is not closed here.
            Cursor cursor = managedQuery(uri, proj, null, null, null);
            // 将光标移至开头
            if (cursor == null || !cursor.moveToFirst())
                return null;
            // The DATA column holds the media file's path on the device.
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            strpath = cursor.getString(column_index);
        }
        return strpath;
    }

    
    /**
     * AddButtonListener
     */
    class AddButtonListener implements View.OnClickListener
    {
        /*
         * (non-Javadoc)
         * @see android.view.View.OnClickListener#onClick(android.view.View)
         */
        public void onClick(View v)
        {
            // Adding goes through the media-type dialog, whose choice starts the picker.
            showFileTypeChooser();
        }
    }

    /**
     * RemoveButtonListener
     */
    class RemoveButtonListener implements View.OnClickListener
    {
        /*
         * (non-Javadoc)
         * @see android.view.View.OnClickListener#onClick(android.view.View)
         */
        public void onClick(View v)
        {
            // getCount is read on every pass, so the bound follows the removals.
            for (int i = 0; i < mCommResManager.getCount(); i++)
            {
                if (mCommResManager.getItem(i).getIsChoise())
                {
                    mCommResManager.removeResItem(i);
                    // Stepping back rechecks index i, which now holds the next item: with chosen
                    // items at 0 and 1, removing 0 moves the other item to 0, and i returns to 0
                    // to remove it too.
                    i--;
                }
            }
            
            // The reduced list is saved and both the adapter and the manager are notified, as
            // after an add.
            Tools.updateLiber(Res_GalleryActivity.this, CommResManager.FILENAME_RESLIBER,
        			mCommResManager.getItems());
            
            mAdapter.notifyDataSetChanged();
            mCommResManager.notifyDataSetChanged();
        }
    }
}
