/*
 * Transparent view that hosts a VCalendar item and forwards each draw to it. The item is sized and
 * created on the first onDraw, when the view's size is known. A click opens the calendar app
 * through the item.
 */
package net.brironix.app.playboy.screensaver.video;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import net.brironix.app.playboy.screensaver.VideoScreenSaver;
import net.brironix.app.playboy.screensaver.viewitems.VCalendar;

public class VCalendarView extends View {

    private boolean mIsInited = false;
    private VCalendar calendar = new VCalendar();

    public VCalendarView(Context context) {
        super(context);
        setBackgroundColor(0x00000000);

        setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                calendar.startCalendarApp();
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // init
        if (!mIsInited) {
            // Size is zero before layout, hence the wait for the first draw; later size changes
            // are not forwarded because mIsInited stays true.
            calendar.setViewRect(0, 0, getWidth(), getHeight());
            calendar.onCreate(VideoScreenSaver.msActivity);
            mIsInited = true;
        }

        calendar.draw(canvas);
    }

}
