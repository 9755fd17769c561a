/*
 * Screensaver activity that shows the photo gallery with a sliding social drawer and an ad view.
 * onCreate first picks the picture visibility rule whose prefix starts
 * FeaturesSwitcher.mPictureDisplayRule, instantiating its class by reflection. It builds the
 * gallery screen only if VisibleRes then reports at least one picture. Menu status is set to 2 for
 * grid view or while the dialog container is visible, and to 1 otherwise, both at creation and on
 * each menu key release. onStop saves the current view type so GalleryOwner restores it on the
 * next launch.
 */
package net.brironix.app.playboy.screensaver;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.SlidingDrawer.OnDrawerCloseListener;
import android.widget.SlidingDrawer.OnDrawerOpenListener;
import android.widget.SlidingDrawer.OnDrawerScrollListener;

import net.brironix.app.mediaviewer.MediaViewer;
import net.brironix.app.mediaviewer.utils.MediaDialog;
import net.brironix.app.mediaviewer.viewitems.ISSScreen;
import net.brironix.app.mediaviewer.viewitems.MediaDialogListener;
import net.brironix.app.playboy.lib.crm.VisibleRes;
import net.brironix.app.playboy.lib.crm.VisibleRuleIMP;
import net.brironix.playboy.ads.CustomAdWhirl;

public class MediaViewActivity extends SSBaseActivity implements MediaDialogListener, ISSScreen {
	private ImageButton mBtHandle;
	private ImageButton mBtFaceBook;
	private ImageButton mBtTwitter;
	
	/**
	 * Holds the pictures allowed to show; its count decides whether onCreate builds any layout.
	 */
	private VisibleRes mVisibleRes = null;
	/**
	 * Raised before starting another activity and reported through getDontDoAnythingOnPause.
	 */
	private boolean mDontDoAnythingOnPause = false;
	
	private GalleryOwner mGalleryOwner;
	
	
	private boolean mDrawerOpen = false;      
	
	private LinearLayout mLinearLayout;
	private SlidingDrawer mSlidingDrawer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mVisibleRes= VisibleRes.createInstance(MediaViewActivity.this);
		mVisibleRes.initialize(getResources().getStringArray(R.array.excepts));
		
		
		// Each row maps a rule prefix to the class implementing it.
		String [][]type_handler ={ {"daily_change", "net.brironix.app.playboy.lib.crm.DailVisibleRule_EverydayN"} ,
				{"daily_increase", "net.brironix.app.playboy.lib.crm.DailVisibleRule_DayPlusN"},
				{"special_date_run", "net.brironix.app.playboy.lib.crm.DailVisibleRule_NByDate"}	
		} ;
		// only support one rule for each time , 
		boolean isExit = false ;
		for(int i =0; i < type_handler.length ; i++){
			// The prefix check sees the whole rule string. The text after the prefix, minus one
			// separator character, is split on commas. For example, "daily_change:3,5" gives init
			// the array ["3","5"].
			if(mFeaturesSwitcher.mPictureDisplayRule.startsWith(type_handler[i][0] ))
			{
				try {
					VisibleRuleIMP obj = (VisibleRuleIMP) Class.forName(type_handler[i][1]).newInstance();
					// A rule that is exactly the prefix has no separator, so substring throws.
					// Like a failed class load, this is caught below and logged, and no rule is
					// set.
					obj.init(mFeaturesSwitcher.mPictureDisplayRule.substring(type_handler[i][0].length() + 1).split(","));
					mVisibleRes.setRule(obj);					
				}catch (Exception e) {
					Log.e("","", e);
				}
				// Set even after a failure, so only the first matching prefix is ever tried.
				isExit = true ;
			}
			if(isExit) break ;
		}
		
		// With no visible pictures, setContentView is never called and none of the gallery, drawer
		// or ad setup runs.
		if(mVisibleRes.getCount() > 0){
			if (null == mGalleryOwner)
			{
				mGalleryOwner = new GalleryOwner(MediaViewActivity.this);
				// Grid view gets menu status 2, every other type gets 1, the same mapping onKeyUp
				// applies.
				if (mGalleryOwner.getMediaViewer().getViewType() == MediaViewer.VIEW_TYPE_GRID)
					setMenuStatus(2);
				else
					setMenuStatus(1);
			}
			View galleryView = mGalleryOwner.getGalleryView();
			
			setContentView(R.layout.mediaviewlayout);
			
			FrameLayout f = (FrameLayout) findViewById(R.id.mvlayout);
			f.addView(galleryView);
			setSlidingDrawerDrawerListener();
			createAdwhirlView();
			// MediaDialog is static, so the container id and activity set here are what later
			// dialogs and onKeyUp use.
			MediaDialog.setDialogContainerId(R.id.dialog_container2);
			MediaDialog.setActivity(this);
		}
	}

	public void setSlidingDrawerDrawerListener() {  
		mBtHandle = (ImageButton) this
				.findViewById(R.id.handle);
		mSlidingDrawer = (SlidingDrawer) this
				.findViewById(R.id.slidingdrawer);
		// With both services on, each button keeps its own slot. Otherwise the drawer is narrowed
		// to slwidth, the second slot (rl2) is hidden, and the one enabled service uses the
		// facebook slot. With neither on, the whole drawer is hidden.
		if (mFeaturesSwitcher.mIsFacebookOn&&mFeaturesSwitcher.mIsTwitterOn) {
			mBtFaceBook = (ImageButton) this.findViewById(R.id.facebook);
			mBtTwitter = (ImageButton) this.findViewById(R.id.twitter);
		} else {

			mLinearLayout = (LinearLayout) this.findViewById(R.id.slidingdrawerwrapper);
			mLinearLayout.getLayoutParams().width = (int)getResources().getDimension(R.dimen.slwidth);
			RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.rl2);
			relativeLayout.setVisibility(View.GONE);
			if (mFeaturesSwitcher.mIsFacebookOn) {// facebook on
				mBtFaceBook = (ImageButton) this.findViewById(R.id.facebook);
			} else if(mFeaturesSwitcher.mIsTwitterOn) {
				// twitter alone reuses the facebook button slot
				mBtTwitter = (ImageButton) this.findViewById(R.id.facebook);
				mBtTwitter.setImageResource(R.drawable.bt_twitter);
			} else {
				mSlidingDrawer.setVisibility(View.GONE);
			}
		}

		// The handle image tracks the drawer state: shou when open, fang when closed.
		mSlidingDrawer.setOnDrawerOpenListener(new OnDrawerOpenListener() {

			@Override
			public void onDrawerOpened() {
				mDrawerOpen = true;
				mBtHandle.setImageResource(R.drawable.shou);
			}

		});
		mSlidingDrawer.setOnDrawerCloseListener(new OnDrawerCloseListener() {

			@Override
			public void onDrawerClosed() {
				mDrawerOpen = false;
				mBtHandle.setImageResource(R.drawable.fang);

			}
		});
		// Click listeners are attached only when a drawer scroll ends, so the buttons do nothing
		// until the drawer has been dragged once. Each later scroll end attaches them again.
		mSlidingDrawer.setOnDrawerScrollListener(new OnDrawerScrollListener() {

			@Override
			public void onScrollEnded() {
				if (null != mBtFaceBook) {
					mBtFaceBook.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Raised before leaving for the web view so this activity's pause
							// handling can tell the user went to another screen.
							MediaViewActivity.this.setDontDoAnythingOnPause(true);
							// open the facebook page in a web view
							String facebookUrl = mFeaturesSwitcher.mFaceBookUri;  
							 // The page is shown inside this app's WebViewActivity, with the URL
							 // passed under the "FacebookUrl" extra.
							 Intent intent = new Intent(MediaViewActivity.this,WebViewActivity.class);
							 intent.putExtra("FacebookUrl",facebookUrl);
							 startActivity(intent);
							
						}
					});
				}
				if (null != mBtTwitter) {
					mBtTwitter.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							MediaViewActivity.this.setDontDoAnythingOnPause(true);
							// The Twitter link is handed to whatever app handles ACTION_VIEW for
							// that URI, unlike the Facebook link, which stays in-app.
							Uri uri = Uri.parse(mFeaturesSwitcher.mTwitterUri);
							Intent it = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(it);
						}
					});
				}
			}

			@Override
			public void onScrollStarted() {
				
			}

		});

		

	}

	@Override
	public void callRepaint() {
		
	}

	@Override
	public Context getAppContext() {
		return null;
	}

	@Override
	public int getPortraitHeight() {
		return 0;
	}

	@Override
	public int getPortraitWidth() {
		return 0;
	}

	@Override
	public float getScreenScale() {
		return 0;
	}

	@Override
	public RectF getViewPort() {
		return null;
	}

	@Override
	public boolean isInCanvas() {
		return false;
	}

	private void createAdwhirlView()
	{
		// The ad object is built against this activity and no reference to it is kept.
		new CustomAdWhirl(MediaViewActivity.this);
	}
	
	@Override
	protected boolean canExitScreenSaver() {
		return true;
	}

	@Override
	protected void changeMode(int id) {
		// Any open dialog is closed before the gallery applies the menu command.
		closeDialog();
		mGalleryOwner.updateView(id);
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.out.println("onDestroy");
		// Runs after super.onDestroy, stopping playback as the activity goes away.
		stopPlay();
	}

	@Override
	protected boolean getDontDoAnythingOnPause() {
		return mDontDoAnythingOnPause;
	}

	@Override
	public void setDontDoAnythingOnPause(boolean active) {
		this.mDontDoAnythingOnPause = active;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back first tries to close an open dialog and consumes the key if one was closed.
		// Otherwise it falls through to the superclass.
		if(keyCode == KeyEvent.KEYCODE_BACK)// back key
		{
			if (closeDialog())
				return true;
			
		}
		else if(keyCode == KeyEvent.KEYCODE_MENU )// if keycode==KEYCODE_MENU
		{
			// Menu status is only updated once the options menu exists. A visible dialog container
			// forces status 2 even outside grid view.
			if(mCreateOptionsMenuOK && null != mMenu)
			{
				if (mGalleryOwner.getMediaViewer().getViewType() == MediaViewer.VIEW_TYPE_GRID)
					setMenuStatus(2);
				else
				{
					
					if(findViewById(MediaDialog.getDialogContainerId())!= null)// when has the container 
					{
						FrameLayout f = (FrameLayout) findViewById(MediaDialog.getDialogContainerId());
						if( f.getVisibility() == View.VISIBLE)// on 
							setMenuStatus(2);
						else setMenuStatus(1);
					}
					else
						setMenuStatus(1);
				}
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void stopAutoPlay() {
		stopPlay();
	}

	@Override
	protected void onStop() {
		// Saved under the same preferences file and key that the GalleryOwner constructor reads,
		// so the next launch starts in the current view type.
		if(mGalleryOwner != null && mGalleryOwner.getMediaViewer() != null)
		{
			SharedPreferences prefs = this.getSharedPreferences("gallery_viewer", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("ViewType", mGalleryOwner.getMediaViewer().getViewType());
			editor.commit();
		}
		
		super.onStop();
	}

	
}
