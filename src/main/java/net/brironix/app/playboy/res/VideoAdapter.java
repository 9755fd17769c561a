/*
 * Binds VideoRM's items to freshly inflated rows showing a thumbnail, name, location and an
 * active/inactive label. It keeps two flags per item: choice, toggled by the checkbox, and active,
 * set by tapping a row. The constructor creates and initializes the manager, then posts a task
 * that builds each item's video thumbnail and refreshes the list, so thumbnails are made after
 * construction returns. Tapping a row makes that item the only active one; ticking the active item
 * hands the active flag to item 0.
 */
package net.brironix.app.playboy.res;

import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import net.brironix.app.mediaviewer.R;
import net.brironix.app.playboy.lib.crm.ResItem;
import net.brironix.app.playboy.lib.crm.Tools;
import net.brironix.app.playboy.lib.crm.VideoRM;

/**
 * VideoAdapter
 */
public class VideoAdapter extends BaseAdapter
{

    /**
     * Owning activity, used for its layout inflater and resources.
     */
    private VideoActivity mVideo;

    private VideoRM mVideoRM ;

    /**
     * Constructor
     * @param video
     */
    public VideoAdapter(VideoActivity video)
    {
        this.mVideo = video;
        mVideoRM = VideoRM.createInstance(mVideo);
        mVideoRM.initialize(video.getResources().getStringArray(R.array.excepts));
        Handler handler = new Handler();
        // Posting defers thumbnail creation until the current message, the activity's onCreate,
        // has finished; each pass refreshes so thumbnails appear as they are made.
        handler.post(new Runnable()
        {
            public void run()
            {
                System.out.println("count:"+mVideoRM.getCount());
                for (int i = 0; i < mVideoRM.getCount(); i++)
                {
                    Tools.createVideoThum(mVideoRM.getItem(i));
                    VideoAdapter.this.notifyDataSetChanged();
                }
            }

        });
       
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getCount()
     */
    public int getCount()
    {
        return mVideoRM.getCount();
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getItem(int)
     */
    public Object getItem(int position)
    {
        // Returns the position, not the item; items are read from VideoRM by index.
        return position;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getItemId(int)
     */
    public long getItemId(int position)
    {
        return position;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        // A new row is inflated on every call, so nothing carries over from an earlier row, such
        // as the yellow text color.
        View v = mVideo.getLayoutInflater().inflate(R.layout.res_video_list, null);
        final  ResItem item = mVideoRM.getItem(position);
        ImageView imageView = (ImageView) v.findViewById(R.id.vio_image);
        imageView.setAdjustViewBounds(true);
        imageView.setImageBitmap(item.getThumbnail());
        TextView isCheckText = (TextView) v.findViewById(R.id.activityAbo);
        TextView nameText = (TextView) v.findViewById(R.id.vio_name);
        TextView typeText =(TextView) v.findViewById(R.id.vio_type);
        CheckBox checkBox =(CheckBox) v.findViewById(R.id.vio_radio);
        View relativeLayout =v.findViewById(R.id.video_item);
        relativeLayout.setOnClickListener(new View.OnClickListener()
        {
            
            /* (non-Javadoc)
             * @see android.view.View.OnClickListener#onClick(android.view.View)
             */
            public void onClick(View v)
            {
                // Only the clicked item becomes the active one
                for (int i = 0; i < getCount(); i++)
                {
                    if (i == position)
                    {
                        mVideoRM.getItem(i).setIsCheck(true);
                        // The tapped item's choice is also cleared, so the active item is not one
                        // marked for removal.
                        item.setChoise(false);
                    }
                    
                    else
                    {
                        mVideoRM.getItem(i).setIsCheck(false);
                    }
            
                }
                
                notifyDataSetChanged();
            
            }
        });
        String name = item.getName();
        String sdcard = mVideo.getResources().getString(R.string.local);
        String nameString = name;
        // Type 0 items hide the checkbox. A name ending in ".thumb" shows only its base name, so
        // "/data/v/intro.thumb" reads "intro"; other type 0 names show whole beside the local
        // label.
        if (item.getType() == 0)
        {
            checkBox.setVisibility(View.INVISIBLE);
            if (name.endsWith(".thumb"))
            {
                int startIndex = name.lastIndexOf('/')+1;
                int endIndex =name.lastIndexOf('.');
                nameString = name.substring(startIndex,endIndex);
            }
        }

        else
        {
            // Other items split the path: "/sdcard/Movies/a.mp4" shows "a.mp4" with location
            // "/sdcard/Movies/".
            int startIndex = name.lastIndexOf('/')+1;
            nameString = name.substring(startIndex);
            int endIndex =name.lastIndexOf(nameString);
            sdcard =name.substring(0, endIndex);
        }
        nameText.setText(nameString);
        
        if (mVideoRM.getItem(position).getIsCheck())
        {
            isCheckText.setText(mVideo.getResources().getString(R.string.active));
            isCheckText.setTextColor(Color.YELLOW);
        }
        
        else 
        {
            isCheckText.setText(mVideo.getResources().getString(R.string.inactive));
        }
        
        typeText.setText(sdcard);
        checkBox.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                item.setChoise(!item.getIsChoise());
                // A chosen item can no longer be the active one; fall back to the first item
                if (item.getIsCheck())
                {
                    if (item.getIsChoise())
                    {
                        item.setIsCheck(false);
                        // If the ticked item is item 0 itself, this call makes it active again
                        // right after it was cleared.
                        mVideoRM.getItem(0).setIsCheck(true);
                        notifyDataSetChanged();
                    }
                }
            }
        });
        
        // setChecked does not fire the click listener, so restoring the box here leaves the choice
        // unchanged.
        checkBox.setChecked(item.getIsChoise());
        return v;
    }
    
    /**
     * Toggles the choice state of a non-local item.
     * @param position
     */
    public void changeState(int position)
    {
        // Type 0 items are left as they are, matching their hidden checkbox.
        if (mVideoRM.getItem(position).getType() != 0)
        {
            mVideoRM.getItem(position).setChoise(!mVideoRM.getItem(position).getIsChoise());
            notifyDataSetChanged();
        }
    }

}
