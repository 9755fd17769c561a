/*
 * Transparent view that hosts a DateFormat item and forwards each draw to it. The item is sized to
 * the view and created with the screensaver activity on the first onDraw, when the view's size is
 * known. Detaching the view destroys the item.
 */
package net.brironix.app.playboy.screensaver.video;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import net.brironix.app.playboy.screensaver.VideoScreenSaver;
import net.brironix.app.playboy.screensaver.viewitems.DateFormat;

public class DateFormatView extends View {

    private boolean mIsInited = false;
    private DateFormat mDateFormat = new DateFormat();

    public DateFormatView(Context context) {
        super(context);
        setBackgroundColor(0x00000000);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // init
        if (!mIsInited) {
            // Width and height are zero before layout, which is why this waits for the first draw;
            // a later size change never reaches the item because mIsInited stays true.
            mDateFormat.setViewRect(0, 0, getWidth(), getHeight());
            mDateFormat.onCreate(VideoScreenSaver.msActivity);
            mIsInited = true;
        }

        mDateFormat.draw(canvas);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the item's once-a-second timer.
        mDateFormat.onDestroy();
        super.onDetachedFromWindow();
    }

}
