/*
 * Lists the video library held by VideoRM, with buttons to add a video from the device and to
 * remove chosen ones. Add checks that some app handles a video content request and then starts a
 * chooser. onActivityResult passes a successful pick to addLiberFromSDCard, which resolves its
 * path, skips duplicate file names, accepts only .mp4 and .3gp, and requests a thumbnail before
 * adding the video. The library is saved with Tools.updateLiber after an add or remove and before
 * leaving through Back. The adapter built in onCreate creates and initializes VideoRM before
 * getInstance fetches it.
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
import android.widget.Toast;

import java.util.List;

import net.brironix.app.mediaviewer.R;
import net.brironix.app.playboy.lib.crm.ResItem;
import net.brironix.app.playboy.lib.crm.Tools;
import net.brironix.app.playboy.lib.crm.VideoRM;

/**
 * VideoActivity
 */
public class VideoActivity extends ListActivity
{
    private Button mAddButton;

    private Button mRemoveButton;

    private VideoRM mVideoRM;

    /**
     * Path of the last picked video, set before the duplicate and format checks.
     */
    private String mSelectedMediaPath;

    private VideoAdapter mvideoAdapter;
    
    /**
     * Request code for the video picker; onActivityResult acts only on this code.
     */
    public static final int SDCARD_VIDEO = 5;

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.res_video);
        mAddButton = (Button) findViewById(R.id.vio_addButton);
        mRemoveButton = (Button) findViewById(R.id.vio_removeButton);
        mAddButton.setOnClickListener(new AddButtonListener());
        mRemoveButton.setOnClickListener(new RemoveButtonListener());


        mvideoAdapter = new VideoAdapter(VideoActivity.this);
        setListAdapter(mvideoAdapter);
        // Fetched only after the adapter's constructor has run createInstance and initialize.
        mVideoRM = VideoRM.getInstance();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onBackPressed()
     */
    public void onBackPressed()
    {
    	// The adapter saves nothing itself, so leaving by Back writes out the row taps and
    	// checkbox changes made there before the activity finishes.
    	Tools.updateLiber(VideoActivity.this, 
    			VideoRM.VIDEO_LIBER_FILENAME, mVideoRM.getItems());
        mVideoRM.notifyDataSetChanged();
        super.onBackPressed();
    }
    
    /* (non-Javadoc)
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        if (requestCode == SDCARD_VIDEO)
        {
            // Only RESULT_OK adds anything; a cancel still falls through to the save below.
            switch (resultCode)
            {
                case RESULT_OK:
                	addLiberFromSDCard(data);
                    break;

                default:
            }

            //Update Liber
            Tools.updateLiber(VideoActivity.this, 
            		VideoRM.VIDEO_LIBER_FILENAME, mVideoRM.getItems());
            
            mvideoAdapter.notifyDataSetChanged();
        }



    }
    
    
    /**
     * Adds the video picked from the SD card, unless one with the same name is already present.
     * @param data
     */
	private void addLiberFromSDCard(final Intent data) {
		// A null path, meaning no row resolved, shows a toast and ends the add.
		mSelectedMediaPath = getPath(data.getData()); //获得选择的媒体文件全路径名 
		if (mSelectedMediaPath == null) {
			Toast.makeText(VideoActivity.this, getString(R.string.nophoto), Toast.LENGTH_SHORT).show();
			return;
		}
		  
		String nameItem = null;
		// As in the gallery, only file names are compared: a stored "/a/clip.mp4" blocks a new
		// "/b/clip.mp4" without any message.
		for (ResItem resItem : mVideoRM.getItems()) {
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
		
		//check formation
        int dot = mSelectedMediaPath.lastIndexOf('.');
        // Matching is case-sensitive, so "clip.MP4" or a name with no dot is rejected with the
        // format toast.
        String extension = dot < 0 ? "" : mSelectedMediaPath.substring(dot);
        if (".mp4".equals(extension) || ".3gp".equals(extension)) 
        {
        	ResItem resItem = new ResItem(1, 1, mSelectedMediaPath);
        	// The thumbnail is requested before the item is added to the manager.
        	Tools.createVideoThum(resItem);
        	mVideoRM.addResItem(resItem);
		} 
        else 
        {
        	Toast.makeText(VideoActivity.this, getString(R.string.formation), Toast.LENGTH_SHORT).show();
		}
	}


    /**
     * get select media file path
     * 
     * @param uri
     * @return
     */
    public String getPath(Uri uri)
    {
        String uriPath = uri.toString();
        final String FILE_PREFIX = "file://";
        String strpath;
        if (uriPath.startsWith(FILE_PREFIX))
        {
            strpath = uriPath.substring(FILE_PREFIX.length());
        }
        else
        {
            String[] proj = {
                MediaStore.Images.Media.DATA
            };

            // The activity manages this cursor's lifecycle, so it isn't closed here.
            Cursor cursor = managedQuery(uri, proj, null, null, null);
            // A provider that gives no row gives no path.
            if (cursor == null || !cursor.moveToFirst())
                return null;

            // DATA is the path column shared by media providers, so the images constant also
            // serves video URIs.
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
            Intent intent = new Intent();
            intent.setType("video/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            PackageManager pm = getPackageManager(); // 获得PackageManager对象
            // A handler is looked up first so that an intent no app can take is never started;
            // otherwise a dialog explains.
            List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);

            if (list.size() > 0)
            {
                startActivityForResult(Intent.createChooser(intent, "Select Way"), SDCARD_VIDEO);
            }

            else
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(VideoActivity.this);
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
            // getCount is re-read on each pass, and stepping i back after a removal rechecks the
            // item shifted into its place, so adjacent chosen items are all removed.
            for (int i = 0; i < mVideoRM.getCount(); i++)
            {
                if (mVideoRM.getItem(i).getIsChoise())
                {
                    mVideoRM.removeResItem(i);
                    i--;
                }
            }
            
            Tools.updateLiber(VideoActivity.this, 
            		VideoRM.VIDEO_LIBER_FILENAME, mVideoRM.getItems());
            mvideoAdapter.notifyDataSetChanged();
        }
    }
}
