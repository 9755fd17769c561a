/*
 * Lists the resource items held by the shared CommResManager as gallery rows with a thumbnail,
 * display name, location and media label, plus a choice checkbox for items whose type isn't 0. The
 * constructor creates and initializes the manager and subscribes to thumbnail events. It re-posts
 * each event to the constructing thread's Handler, so the list refreshes there once a thumbnail
 * exists. Rows are bound by position straight from the manager. Choice state lives on each ResItem
 * and is toggled either by the row checkbox or by changeState.
 */
package net.brironix.app.playboy.res;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import net.brironix.app.mediaviewer.R;
import net.brironix.app.playboy.lib.crm.CommResManager;
import net.brironix.app.playboy.lib.crm.ResItem;

/**
 * ImageAdapter
 */
public class ImageAdapter extends BaseAdapter
{
    
    private Context mContext;

    private Resources mResources;

    private CommResManager mCommResManager;

    /**
     * 构造函数
     * @param context
     */
    public ImageAdapter(Context context)
    {
        mContext = context;
        mCommResManager = CommResManager.createInstance(mContext);
        mResources = mContext.getResources();
        // The Handler binds to the thread running this constructor, so posted refreshes run on it;
        // when built from an activity's onCreate that is the UI thread.
        final Handler handler = new Handler();

        mCommResManager.addThumbnailGenerationListener(new CommResManager.ThumbnailGenerationListener()
        {
            public void onThumbnailCreated(final ResItem item)
            {
                handler.post(new Runnable()
                {
                    public void run()
                    {
                        // A callback whose item still has no bitmap causes no refresh.
                        if (item.getThumbnail() != null)
                        {
                        	notifyDataSetChanged();
                        }
                    }

                });
            }

			public void onThumbnailCreatedOver(ArrayList<ResItem> array) {
			}

        });
        // initialize is called only after the listener is registered, so any thumbnail event it
        // raises is already heard.
        mCommResManager.initialize(context.getResources().getStringArray(R.array.excepts));
    }

    public int getCount()
    {
        return mCommResManager.getCount();
    }

    public Object getItem(int position)
    {
        // Returns the position itself, not a ResItem; getView and changeState fetch items from the
        // manager by index.
        return position;
    }

    public long getItemId(int position)
    {
        return position;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View v = convertView;
        // A recycled row is reused as is; only when none is offered is a row inflated, without
        // attaching it to parent.
        if (v == null)
        {
            LayoutInflater vi = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.res_gallery_list, parent, false);
        }
        final ResItem item = mCommResManager.getItem(position);
        ImageView im = (ImageView) v.findViewById(R.id.res_imgview);
        im.setAdjustViewBounds(true);
        im.setImageBitmap(item.getThumbnail());
        TextView title = (TextView) v.findViewById(R.id.res_res_name);
        TextView information = (TextView) v.findViewById(R.id.res_res_media);
        TextView path = (TextView) v.findViewById(R.id.res_res_type);
        CheckBox ck = (CheckBox) v.findViewById(R.id.res_checkstatus);
        String nameItem = item.getName();
        String pathItem = mResources.getString(R.string.local);

        // Type 0 items drop a trailing ".vt" from the name (for example "intro.vt" becomes
        // "intro"), keep the local label and hide the checkbox so they can't be chosen.
        if (item.getType() == 0)
        {
            if (nameItem.endsWith(".vt"))
            {
                nameItem = nameItem.substring(0, nameItem.lastIndexOf('.'));
            }
            ck.setVisibility(View.INVISIBLE);
        }
        else
        {
            ck.setVisibility(View.VISIBLE);
            // Other items split their full path: "/sdcard/DCIM/a.jpg" gives name "a.jpg" and
            // location "/sdcard/DCIM/".
            String fileName = nameItem.substring(nameItem.lastIndexOf('/') + 1);
            pathItem = nameItem.substring(0, nameItem.lastIndexOf(fileName));
            nameItem = fileName;
        }
        title.setText(nameItem);
        path.setText(pathItem);

        // Media 0 reads as picture, 1 as video, and any other value as text.
        if (item.getMedia() == 0)
        {
            information.setText(mResources.getString(R.string.picture));
        }
        else if (item.getMedia() == 1)
        {
            information.setText(mResources.getString(R.string.video));
        }

        else
        {
            information.setText(mResources.getString(R.string.text));
        }

        CheckBox checkBox = (CheckBox) v.findViewById(R.id.res_checkstatus);
        // The listener is replaced on every bind, so a recycled checkbox toggles the item it now
        // shows, not the one it first held.
        checkBox.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                item.setChoise(!item.getIsChoise());
            }
        });
        // setChecked does not fire the click listener, so restoring the box here leaves the item's
        // choice unchanged.
        checkBox.setChecked(item.getIsChoise());
        return v;
    }

    /**
     * Toggles the choice state of a non-local item.
     * @param position
     */
    public void changeState(int position)
    {
        // Type 0 items are left unchanged, matching their hidden checkbox.
        if (mCommResManager.getItem(position).getType() != 0)
        {
            mCommResManager.getItem(position).setChoise(
                    !mCommResManager.getItem(position).getIsChoise());
            notifyDataSetChanged();
        }
    }
}
