/*
 * Plays a fireworks show at a configured time of day, preceded by a countdown. Both constructors
 * run setupTimer, which parses the configured time and schedules a Timer 11 s before it. The timer
 * thread posts MSG_START_COUNTDOWN to the handler, which shows numbers 10 down to 1 as shrinking
 * images in the parent FrameLayout. After 1, MSG_START_FIREWORKS loads the native library, shows
 * this view and sets the playing state. dispatchDraw then creates the Fireworks engine at half the
 * view's size, copies its pixels into a bitmap on the image view every frame and invalidates
 * itself to keep the loop running. After the configured duration no new rockets launch, and 5 s
 * later the image fades out and drawing stops.
 */
package net.brironix.app.playboy.screensaver.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import net.brironix.app.comm.ani.Fireworks;
import net.brironix.app.g2d.Util;
import net.brironix.app.playboy.screensaver.FeaturesSwitcher;
import net.brironix.app.playboy.screensaver.R;

public class FireworksFrameLayout extends FrameLayout {

    private static final String LOG_TAG = FireworksFrameLayout.class.getSimpleName();

    /**
     * Static, so the native library is loaded once per process for all instances.
     */
    private static boolean mLibLoaded = false;

    /**
     * STATE_PLAYING launches random rockets, STATE_ENDING only advances rockets already in flight,
     * and STATE_STOPED makes dispatchDraw skip all fireworks work.
     */
    private static final int STATE_PLAYING = 0;
    private static final int STATE_ENDING = 1;
    private static final int STATE_STOPED = 2;

    private static final int MSG_START_FIREWORKS = 1;
    private static final int MSG_START_COUNTDOWN = 2;

    private Fireworks mFireworks = null;
    private int mFireworksState = STATE_STOPED;
    private FeaturesSwitcher mFeaturesSwitcher;

    private Timer mTimer = null;

    /**
     * Full-size bitmap shown in mImageView and refilled from mIntBuffer each frame.
     */
    private Bitmap mBufBig = null;
    /**
     * Direct buffer of width × height × 4 bytes, one int per pixel.
     */
    private IntBuffer mIntBuffer = null;
    private FireworksImageView mImageView;
    /**
     * Wall-clock time of the first fireworks frame, from which both the playing and the ending
     * periods are measured.
     */
    private long mFireworksPlayStartAtTime = 0;
    private Random mRandom = new Random(System.currentTimeMillis());
    private ImageView mScaleAniImageView = null;
    private Typeface mTypeface = null;

    /**
     * Handler() binds to the Looper of the thread that builds the view, so messages sent from the
     * Timer thread run on that thread, where views may be touched.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_START_COUNTDOWN: {
                // The countdown typeface is read from the asset path in FeaturesSwitcher just
                // before the first number is drawn.
                mTypeface = Typeface.createFromAsset(getContext().getAssets(), mFeaturesSwitcher.mFireworksCountDownTypeface);

                playCountDownAni(10);
                break;
            }
            case MSG_START_FIREWORKS: {
                startFireworks();
                setVisibility(View.VISIBLE);
                mFireworksState = STATE_PLAYING;
                invalidate();
                break;
            }
            }
        }
    };

    private long mDelayTime = 0;

    /**
     * The countdown really lasts 2 s for 10 plus 9 × 1 s for the rest, 11 s in all, which is why
     * setupTimer subtracts this value plus 1000.
     */
    private final int FIREWORKS_COUNTDOWN_DURATION = 10 * 1000;
    /**
     * Configured seconds times 1000; being final, it must be assigned in each constructor.
     */
    private final int FIREWORKS_PLAYING_DURATION;

    public FireworksFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        FIREWORKS_PLAYING_DURATION = FeaturesSwitcher.getInstance(context).mFireworksDuration * 1000;
        setupTimer();
    }

    public FireworksFrameLayout(Context context) {
        super(context);
        FIREWORKS_PLAYING_DURATION = FeaturesSwitcher.getInstance(context).mFireworksDuration * 1000;
        setupTimer();
    }

    private void startFireworks() {
        // load the fireworks native library on first use
        if (!mLibLoaded) {
            System.loadLibrary("fireworks");
            mLibLoaded = true;
        }
    }

    private void playCountDownAni(int number) {
        // The cast throws unless the parent is a FrameLayout; the numbers are centred in the
        // parent rather than inside this view.
        final FrameLayout _rootFrameLayout = (FrameLayout) getParent();
        mScaleAniImageView = new ImageView(getContext());
        mScaleAniImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;

        _rootFrameLayout.addView(mScaleAniImageView, lp);

        Bitmap numBmp = Util.createBmpStringBuffer("" + number, mTypeface, mFeaturesSwitcher.mFireworksCountdownColor, 48, 2);
        // Shrinks from four times the size to nothing, with both pivot coordinates taken from the
        // bitmap's width.
        ScaleAnimation scaleAni = new ScaleAnimation(4f, 0f, 4f, 0f, numBmp.getWidth() / 2, numBmp.getWidth() / 2);
        final boolean lastNumber = (number <= 1);

        // 10 gets 2000 ms and each later number 1000 ms.
        scaleAni.setDuration(number == 10 ? 2000 : 1000);

        mScaleAniImageView.setImageBitmap(numBmp);
        scaleAni.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                // Each number has its own ImageView, removed once its animation ends.
                _rootFrameLayout.removeView(mScaleAniImageView);
                mScaleAniImageView = null;
                // keep show ani
                if (!lastNumber) {
                    // Posting runs the next number after this animation-end callback has returned,
                    // not from inside it.
                    _rootFrameLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            playCountDownAni(number - 1);
                        }
                    });
                } else {
                    // send message to start fireworks
                    mHandler.sendEmptyMessageDelayed(MSG_START_FIREWORKS, 200);
                }
            }
        });
        mScaleAniImageView.startAnimation(scaleAni);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Touch coordinates are halved because the engine was initialised at half the view's width
        // and height.
        if (mFireworks.isInitialized()) {
            mFireworks.touchEventDown((int) e.getX() / 2, (int) e.getY() / 2);
        }
        return true;
    }

    private void endFireworks() {
        AlphaAnimation aa = new AlphaAnimation(1, 0);
        aa.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                setVisibility(View.GONE);
            }
        });
        aa.setDuration(1000);
        mImageView.startAnimation(aa);
    }

    private void updateFireworks() {
        if (mFireworksState == STATE_PLAYING) {
            // A rocket starts on about one frame in eight; with a 1280 × 720 view, x falls in
            // 10..629 and y in 0..239 of the 640 × 360 engine, so rockets start in its top two
            // thirds.
            if (mRandom.nextInt(8) == 0) {
                int x = mRandom.nextInt(getWidth() / 2 - 20) + 10;
                int y = mRandom.nextInt(getHeight() * 2 / 6);
                mFireworks.touchEventDown(x, y);
            }
        }
        // The engine advances in the ending state too, so rockets already launched can finish.
        mFireworks.update();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        if (mFireworksState != STATE_STOPED) {
            // The engine and buffers are created on the first frame after starting, when the
            // view's size is known.
            if (mFireworks == null) {
                mFireworks = new Fireworks();
                mFireworks.init(getWidth() / 2, getHeight() / 2, 10000, 150, 50, 50, 0);
                mBufBig = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                mIntBuffer = ByteBuffer.allocateDirect(getWidth() * getHeight() * 4).asIntBuffer();
                mImageView = (FireworksImageView) findViewById(R.id.fireworks_imgview);
                mImageView.setImageBitmap(mBufBig);
                mImageView.setVisibility(View.VISIBLE);
                AlphaAnimation aa = new AlphaAnimation(0, 1);
                aa.setDuration(1000);
                mImageView.startAnimation(aa);

                // The duration clock starts at this first frame, not when the start message
                // arrived.
                mFireworksPlayStartAtTime = System.currentTimeMillis();
            }

            long pastMS = System.currentTimeMillis() - mFireworksPlayStartAtTime;
            if (pastMS > FIREWORKS_PLAYING_DURATION && mFireworksState == STATE_PLAYING) {
                mFireworksState = STATE_ENDING;
            }

            updateFireworks();

            // The engine writes its pixels into mIntBuffer, which then fills the displayed bitmap.
            mFireworks.getPixels2(mIntBuffer);
            mBufBig.copyPixelsFromBuffer(mIntBuffer);
            // the copy moves the buffer's position to its end
            mIntBuffer.rewind();
            // Invalidating from dispatchDraw schedules the next frame, so the loop runs until the
            // state becomes STATE_STOPED.
            invalidate();

            // Five seconds after the playing period ends, the image fades over 1 s and the state
            // stops, which ends the draw loop.
            if (pastMS > FIREWORKS_PLAYING_DURATION + 5 * 1000) {
                endFireworks();
                mFireworksState = STATE_STOPED;
            }
        }
    }

    /**
     * Only schedules when fireworks are enabled, the time parses and no timer exists yet.
     */
    public void setupTimer() {
        mFeaturesSwitcher = FeaturesSwitcher.getInstance(getContext());
        if (mFeaturesSwitcher.mIsFireworksOn) {
            // After the year and '-' are prefixed, the text must match the rest of yyyy-MM-dd
            // HH:mm:ss, that is MM-dd HH:mm:ss.
            String fwTime = mFeaturesSwitcher.mFireworksTime.toLowerCase();
            Calendar fireworksTime = Calendar.getInstance();
            long nowMS = fireworksTime.getTimeInMillis();

            boolean isValidTime = true;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            // the configured time has no year; prefix the current (or next) year
            try {
                int year = fireworksTime.get(Calendar.YEAR);
                StringBuffer sb = new StringBuffer();
                // Writes the year as four digits, with a leading zero for years below 1000.
                sb.append(year / 1000);
                sb.append(year % 1000 / 100);
                sb.append(year % 100 / 10);
                sb.append(year % 10);
                sb.append('-');
                String dateTime = sb.toString() + fwTime;

                fireworksTime.setTime(sdf.parse(dateTime));
                // If the configured moment has already passed this year, next year's is used
                // instead.
                if (fireworksTime.getTimeInMillis() < nowMS) {
                    year += 1;
                    sb.setLength(0);
                    sb.append(year / 1000);
                    sb.append(year % 1000 / 100);
                    sb.append(year % 100 / 10);
                    sb.append(year % 10);
                    sb.append('-');
                    dateTime = sb.toString() + fwTime;
                    fireworksTime.setTime(sdf.parse(dateTime));
                }
            } catch (Exception e) {
                Log.e("", fwTime + ", time format is illegal!", e);
                isValidTime = false;
            }

            if (isValidTime && mTimer == null) {
                long fireworksTimeMS = fireworksTime.getTimeInMillis();
                long currentTimeMS = System.currentTimeMillis();
                mDelayTime = fireworksTimeMS - currentTimeMS;

                // A negative delay schedules nothing.
                if (mDelayTime >= 0) {
                    // The countdown begins 11 s early so that it ends at the configured moment;
                    // with less than 11 s left it starts at once and finishes late.
                    mDelayTime -= FIREWORKS_COUNTDOWN_DURATION + 1000;
                    if (mDelayTime < 0)
                        mDelayTime = 0;
                    mTimer = new Timer();
                    mTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // send message to start the countdown
                            mHandler.sendEmptyMessage(MSG_START_COUNTDOWN);
                        }
                    }, mDelayTime);
                }
            }
        }
    }

    /**
     * True once a countdown has been scheduled; detaching clears it.
     */
    public boolean isTimerSet() {
        return mTimer != null;
    }

    /**
     * Milliseconds until the countdown starts, as computed by setupTimer after subtracting the 11
     * s lead.
     */
    public long getDelayTime() {
        return mDelayTime;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling stops a pending countdown from starting after detach; re-attaching does not
        // reschedule, since only the constructors call setupTimer.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        setVisibility(View.GONE);
    }
}
