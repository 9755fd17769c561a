/*
 * Renders the current date and time as a text bitmap once a second, using the typeface, colour and
 * pattern from FeaturesSwitcher. onCreate prepares the paint, the view rect and the widest digit.
 * init then builds a template in which every changing character is the widest digit, and from it
 * derives fixed character positions and the bitmap size. A Timer calls updateTime every second on
 * its own thread; it draws the formatted text at those positions into a fresh bitmap and asks the
 * root view to repaint. drawSelf stretches that bitmap into the view rect, and onDestroy cancels
 * the timer.
 */
package net.brironix.app.playboy.screensaver.viewitems;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import net.brironix.app.mediaviewer.viewitems.ISSScreen;
import net.brironix.app.playboy.screensaver.FeaturesSwitcher;
import net.brironix.app.playboy.screensaver.R;

public class DateFormat extends ViewItem {
    private ISSScreen mRootView = null;
	
	/** 文本默认字体. */
	private Typeface mTypeface;
	
	/** 时间格式化器. */
	private SimpleDateFormat mSimpleDateFormat;
	
	/** 时间画笔. */
	private Paint mBmpDatePaint = new Paint();

	/** 日期图片. */
	private Bitmap mBmpDateFormat;

    /** 功能开关. */
    private FeaturesSwitcher mFeaturesSwitcher = null;
	
	/** 时间文本数据(2012-01-30 20:30:36). */
	private String mTmpDateString;

	/** 每个字符的位置. */
	private float[] mPos;
	
	/** 最大宽度的字符. */
	private char maxWideChar;
	
	/** 抗锯齿的画笔. */
	private Paint mPaintSmooth;
	
	/** 同步锁. */
	private Object mTimeLock = new Object();
	
	/** 定时器. */
	private Timer mTimer = new Timer();
	
	/**
	 * The value -1 matches no day of month, so the first updateTime reruns init and records the
	 * day.
	 */
	private int mDay = -1;

	@Override
	public void drawSelf(Canvas canvas) {
		// drawSelf and updateTime share mTimeLock, so a draw never runs while the positions and
		// the bitmap are being replaced.
		synchronized ( mTimeLock ) {
			canvas.drawBitmap(mBmpDateFormat, new Rect(0, 0, mBmpDateFormat.getWidth(), mBmpDateFormat.getHeight()), new Rect((int)getViewRect().left, (int)getViewRect().top, (int)getViewRect().right, (int)getViewRect().bottom), mBmpDatePaint);
		}
	}
	
	@Override
	public void onCreate(ISSScreen rootView) {
	    mRootView = rootView;
	    mFeaturesSwitcher = FeaturesSwitcher.getInstance(rootView.getAppContext());
		mTypeface = Typeface.createFromAsset(rootView.getAppContext().getAssets(), mFeaturesSwitcher.mDateFormatTypeface);
		
        preparePaint();
		int[] viewRectConf = rootView.getAppContext().getResources().getIntArray(R.array.view_rect_formatted_date);
		float screenScale = rootView.getScreenScale();
		for ( int i = 0; i < viewRectConf.length; i++ ) {
		    viewRectConf[i] *= screenScale;
		}
		// Inside a canvas, the rect is placed relative to the portrait centre; otherwise it sits
		// at the origin with the configured size.
		if ( this.mRootView.isInCanvas() ) {
        	setViewRect(
        			rootView.getPortraitWidth()/2 + viewRectConf[0],
        	    	rootView.getPortraitHeight()/2 + viewRectConf[1], 
        	    	viewRectConf[2], 
        	    	viewRectConf[3]);
        } else {
        	setViewRect(0, 0, viewRectConf[2], viewRectConf[3]);
        }
		
		initCharDimension();
		
		//用于绘制时间字符串的格式.
        // Locale.ENGLISH keeps month and weekday names the same whatever the device locale.
        mSimpleDateFormat = new SimpleDateFormat(mFeaturesSwitcher.mDateFormat, Locale.ENGLISH);
        
        init();
        // The first update runs on the calling thread, so the bitmap already holds text before the
        // timer's first tick. Later updates come from the timer thread.
        updateTime();
		mTimer.schedule(new TimerTask() {
			public void run() {
				updateTime();
			}
		}, 1000, 1000);
	}
	
	private void init() {
		String time = mSimpleDateFormat.format(new Date());

		//将要显示的字符串中会变化的字符替换为最宽的数字.
		createTmpDateString(new StringBuffer(time));
		
		calculateCharPos(time);
	}
	
	private void updateTime() {
        synchronized ( mTimeLock ) {
        	int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        	// A new day can change the formatted text, for example to a longer month name, so the
        	// template and positions are rebuilt.
        	if ( day != mDay ) {
        		mDay = day;
        		init();
        	}
    		createDateBuffer(mSimpleDateFormat.format(new Date()), mPos);
        }
        // callRepaint runs outside the lock, after the new bitmap is in place.
        mRootView.callRepaint();
	}
	
    /**
     * 新建时间图片
     * @param text 时间文本
     * @param pos 每个字符的位置
     */
    private void createDateBuffer(String text, float[] pos) {
        // Each tick allocates a new bitmap of the current size, draws into it, and only then swaps
        // it in.
        Bitmap bitmap = Bitmap.createBitmap(mBmpDateFormat.getWidth(), mBmpDateFormat.getHeight(), Config.ARGB_8888);
        
        Canvas canvas = new Canvas(bitmap);
        canvas.drawPosText(text, pos, mPaintSmooth);
        mBmpDateFormat = bitmap;
    }
    
    @Override
    public void onDestroy() {
        mTimer.cancel();
    	super.onDestroy();
    }

    /** 绘制时的字体默认属性. */
    private void preparePaint() {
        mBmpDatePaint.setAntiAlias(true);
        mBmpDatePaint.setFilterBitmap(true);
        
		Paint paintSmooth = new Paint();
		paintSmooth.setTypeface(mTypeface);
		// Text is drawn at 64 px and later stretched to the view rect, so this size sets the
		// sharpness rather than the size on screen.
		paintSmooth.setTextSize(64);
		paintSmooth.setColor(mFeaturesSwitcher.mDateFormatColor);
		paintSmooth.setAntiAlias(true);
		paintSmooth.setFilterBitmap(true);
		mPaintSmooth = paintSmooth;
    }
    
    private void initCharDimension() {
        char[] txtArr = "0123456789".toCharArray();
        int maxWidth = -1;
        Rect dimension = new Rect();
        
        for (int i=0; i < txtArr.length; i++) {
            // Measured with the date paint, in its typeface and size.
            mPaintSmooth.getTextBounds(txtArr[i] + "", 0, 1, dimension);
            int dim = dimension.width();
            
            // The strict comparison keeps the first digit found when several share the largest
            // width.
            if (maxWidth < dim) {
                maxWidth = dim;
                maxWideChar = txtArr[i];
            }
        }
    }
    
    /**
     * 创建文本数据.
     * @param dateBuffer 当前时间文本
     */
    private void createTmpDateString(StringBuffer dateBuffer){
        // Both samples use the same pattern, and the positions where they differ are the changing
        // time fields. Those positions in the current text become the widest digit, so "20:30:36"
        // becomes "88:88:88" if '8' is widest.
        String bufferCalendar1 = mSimpleDateFormat.format(new Date(2012,4,6,9,22,22));
        String bufferCalendar2 = mSimpleDateFormat.format(new Date(2012,4,6,11,11,11));
        try{
	        for (int i = 0; i < bufferCalendar2.length(); i++) {
	            if (!(bufferCalendar1.charAt(i) == bufferCalendar2.charAt(i))) {
	                dateBuffer.replace(i, i + 1, maxWideChar+"");
	            }
	        }
        }catch(Exception e){
        	e.printStackTrace();
        	Log.i("Exception", "时间格式不对");
        }
        mTmpDateString = dateBuffer.toString();
    }
    
    private String getTmpDateString() {
        return mTmpDateString;
    }
    
    /**
     * 计算字符应放的位置, 使字符位置放在指定的位置.
     * @param text 时间文本
     */
    private void calculateCharPos(String text) {
        Rect dateDimension = new Rect();
        mPaintSmooth.getTextBounds(getTmpDateString(), 0, getTmpDateString().length(), dateDimension);
        dateDimension.left = 0;
        dateDimension.top--;
        dateDimension.right++;
        dateDimension.bottom++;
        
    	// 128 px of spare width is left to the right of the text.
    	int offSet = 128;
        mBmpDateFormat = Bitmap.createBitmap(dateDimension.width() + offSet, dateDimension.height(), Config.ARGB_8888);
        // After widening, bounds with top -46 and bottom 0 give a 48 px high bitmap and a baseline
        // of 46, so glyph tops reach row 0.
        int baseline = mBmpDateFormat.getHeight() - dateDimension.bottom - 1;
        
        float[] widths = new float[text.length()];
        float[] pos = new float[2 * widths.length];
        mPaintSmooth.getTextWidths(getTmpDateString(), widths);
        
        for (int i = 0, index = 0; i < pos.length; i++) {
            if (i % 2 == 0) {
                // x轴
                if (i == 0) {
                    pos[i] = 0;
                } else {
                    // Each x is the sum of the template widths before it: widths 40, 40 and 16
                    // give x values 0, 40, 80 and 96. Digits therefore keep their slots whatever
                    // value they show.
                    pos[i] = pos[i-2] + widths[index];
                    index++;
                }
            } else {
                // y轴
                pos[i] = baseline;
            }
        }
        mPos = pos.clone();
    }
}
