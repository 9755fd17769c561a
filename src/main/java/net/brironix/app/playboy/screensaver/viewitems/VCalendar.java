/*
 * Draws a tappable calendar tile: a background with the current month, the day of month and an
 * optional holiday name. Each text is rendered once into its own bitmap and then scaled into fixed
 * fractions of the view rect. onCreate must run first; it stores the screen, loads the typeface,
 * colors and background, places the rect and builds the text bitmaps through createDateBuffers.
 * drawSelf rebuilds those bitmaps whenever the day of year changes, so the tile follows the date
 * change at midnight. updateFrame turns a release inside the rect into a launch of the calendar
 * app picked by getSystemCalendarPackageName.
 */
package net.brironix.app.playboy.screensaver.viewitems;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import java.sql.Date;
import java.util.Calendar;
import java.util.List;

import net.brironix.app.g2d.Input;
import net.brironix.app.mediaviewer.viewitems.ISSScreen;
import net.brironix.app.playboy.lib.crm.RM;
import net.brironix.app.playboy.screensaver.FeaturesSwitcher;
import net.brironix.app.playboy.screensaver.R;

public class VCalendar extends ViewItem {

    private Bitmap mBackground;
    /**
     * Text bitmaps built by createDateBuffers; they stay null until onCreate has run, so drawSelf
     * must not be called before it.
     */
    private Bitmap mBmpDay;
    private Bitmap mBmpMonth;
    private Bitmap mBmpHoliday;
    private ISSScreen mRootView = null;
    private Paint mBmpCalendarPaint = new Paint();

    private Typeface mTypeface;

    private Calendar mCal;
    private int mIntMonth;
    private int mIntDay;
    private String mDay;
    private String mMonth;
    private String mHoliday;

    private FeaturesSwitcher mFeaturesSwitcher = null;

    public VCalendar() {
    }

    /**
     * Day of year the text bitmaps were last built for; each draw compares it with today to detect
     * a date change.
     */
    private int mDayOfYear = 0;

    public void drawSelf(Canvas c) {
        Calendar cal = Calendar.getInstance();

        int dayOfYear = cal.get(Calendar.DAY_OF_YEAR);

        // Comparing only the day of year keeps the rebuild to once a day instead of once per
        // frame.
        if (dayOfYear != mDayOfYear) {
            mDayOfYear = dayOfYear;

            createDateBuffers();
        }

        Bitmap bmp = mBackground;
        // The background is stretched over the whole view rect, whatever its own pixel size.
        Rect srcRect = new Rect(0, 0, mBackground.getWidth(), mBackground.getHeight());
        Rect dstRect = new Rect(
                (int) getViewRect().left, (int) getViewRect().top,
                (int) getViewRect().right, (int) getViewRect().bottom);
        c.drawBitmap(bmp, srcRect, dstRect, mBmpCalendarPaint);

        // bitmap miesiaca
        bmp = mBmpMonth;
        srcRect = new Rect(0, 0, mBmpMonth.getWidth(), mBmpMonth.getHeight());
        dstRect = new Rect(
                (int) getViewRect().left + (int) (0.2f * getViewRect().width()),
                (int) getViewRect().top + (int) (0.10344827586206896551724137931035f * getViewRect().height()),
                (int) getViewRect().right - (int) (0.2 * getViewRect().width()),
                (int) getViewRect().top + (int) (0.30344827586206896551724137931035f * getViewRect().height())
        );

        // rect docelowy jest ustawiany na staly rozmiar (50% szerokosci, 15% wysokosci)
        // wysrodkowany wzgledem wyliczonego powyzej obszaru
        int distanceW = (int)(0.5f * getViewRect().width());
        // The month box is forced to 50% of the width and 15% of the height, around the center of
        // the area computed above. For a 200 x 300 rect it becomes 100 x 44 px, because 45/2
        // truncates to 22 on each side, so the earlier offsets only fix the center.
        int distanceH = (int)(0.15f * getViewRect().height());
        int centerX = dstRect.centerX();
        int centerY = dstRect.centerY();
        dstRect.top = centerY - distanceH/2;
        dstRect.bottom = centerY + distanceH/2;
        dstRect.left = centerX - distanceW/2;
        dstRect.right = centerX + distanceW/2;
        
        c.drawBitmap(bmp, srcRect, dstRect, mBmpCalendarPaint);

        // podnosimy 2 px oryginalnej wartosci i przeliczamy na density aktualnego hdpi
        int deltaY = -(int) (1.0f * 2 * mRootView.getScreenScale());

        // bitmap dnia
        bmp = mBmpDay;
        // deltaY is negative, so the top and bottom of the day box shift up by the same amount.
        // With a screen scale of 1.5 it is (int)(2 * 1.5) = 3, giving -3 px.
        srcRect = new Rect(0, 0, mBmpDay.getWidth(), mBmpDay.getHeight());
        dstRect = new Rect(
                (int) getViewRect().left + (int) (0.31f * getViewRect().width()),
                (int) getViewRect().top + deltaY + (int) (0.55172413793103448275862068965517f * getViewRect().height()),
                (int) getViewRect().right - (int) (0.30344827586206896551724137931035f * getViewRect().width()),
                deltaY + (int) getViewRect().top + (int) (0.79355421686746987951807228915663f * getViewRect().height())
        );
        c.drawBitmap(bmp, srcRect, dstRect, mBmpCalendarPaint);        

        // bitmap do "Holiday"
        int height = (int)(0.13f * getViewRect().height());
        // szerokosc proporcjonalna do wysokosci bitmapy
        int width = mBmpHoliday.getWidth() * height / mBmpHoliday.getHeight();
        // The holiday height is 13% of the rect and its width keeps the bitmap's aspect. A rect
        // height of 300 gives 39, and a 300 x 40 bitmap then gets 300 * 39 / 40 = 292.
        bmp = mBmpHoliday;
        srcRect = new Rect(0, 0, mBmpHoliday.getWidth(), mBmpHoliday.getHeight());

        // The box top sits 1.75 heights above the rect bottom. With height 39, (int)(136.5 / 2) =
        // 68, so the top is at bottom - 68 and the lower edge at bottom - 29.
        dstRect = new Rect(
                (int) getViewRect().centerX() - width/2,
                (int) getViewRect().bottom - (int)((height*3.5)/2f),
                (int) getViewRect().centerX() + width/2,
                (int) getViewRect().bottom + height - (int)((height*3.5)/2f)
        );

        // Only the width is clamped to 84% of the rect, keeping the same center, while the height
        // stays, so a long name is squeezed horizontally. In the example, 292 exceeds 168 for a
        // 200 px wide rect and becomes 168.
        if (dstRect.width() > getViewRect().width()*0.84f)
        {
            // jesli rysowany "text" (robiony na bitmapie) jest za szeroki
            // przeskalowuj bmp i wysrodkowuj
            int nowWidth = (int)(getViewRect().width()*0.84f);
            centerX = dstRect.centerX();
            dstRect.left = centerX - nowWidth/2;
            dstRect.right = centerX + nowWidth/2;
        }

        c.drawBitmap(bmp, srcRect, dstRect, mBmpCalendarPaint);

    }


    @Override
    public void updateFrame(Input input, long cTime) {

        super.updateFrame(input, cTime);

        // super runs first so any animation advances before the tap check; only a release inside
        // the rect triggers the launch.
        if (input.isRectReleased(getViewRect())) {
            startCalendarApp();
        }

    }

    public void startCalendarApp() {

        // Nothing happens when no launcher activity matches.
        ResolveInfo calendarPackageName = getSystemCalendarPackageName();
        if (calendarPackageName != null) {
            // The flag is set before the activity starts, so it is already in place when this
            // screen pauses.
            mRootView.setDontDoAnythingOnPause(true);

            Intent intent = new Intent();
            // The component is built from the matched package and activity name, so exactly that
            // activity starts. The app context must be an Activity for the cast below, and request
            // code 1 comes back to its onActivityResult.
            intent.setComponent(new ComponentName(calendarPackageName.activityInfo.applicationInfo.packageName, calendarPackageName.activityInfo.name));
            ((Activity) mRootView.getAppContext()).startActivityForResult(intent, 0x1);
        }
    }


    public void onCreate(ISSScreen rootView) {
        mRootView = rootView;

        // The typeface asset path and all three text colors come from the FeaturesSwitcher
        // instance.
        mFeaturesSwitcher = FeaturesSwitcher.getInstance(rootView.getAppContext());

        mTypeface = Typeface.createFromAsset(
                rootView.getAppContext().getAssets(),
                mFeaturesSwitcher.mCalendarTypeface);    

        mBmpCalendarPaint.setAntiAlias(true);
        mBmpCalendarPaint.setFilterBitmap(true);

        mBackground = RM.loadBitmap("calendar_bg.png", true);

        int[] valuesForRect;
        // The array holds x, y, width and height in base pixels. Each is multiplied by the screen
        // scale and truncated back to int, for example 101 at scale 1.5 becomes 151.
        valuesForRect = mRootView.getAppContext().getResources().getIntArray(R.array.view_rect_calendar);
        float f = rootView.getScreenScale();
        for (int i = 0; i < valuesForRect.length; i++) {
            valuesForRect[i] *= f;
        }

        // Inside a canvas, x and y are offsets from the center of the portrait area; otherwise the
        // tile sits at the origin and only its size is used.
        if (mRootView.isInCanvas()) {
            setViewRect(valuesForRect[0] + rootView.getPortraitWidth() / 2,
                    valuesForRect[1] + rootView.getPortraitHeight() / 2, valuesForRect[2],
                    valuesForRect[3]);
        } else {
            setViewRect(0, 0, valuesForRect[2], valuesForRect[3]);
        }

        // Recording today here stops the first drawSelf from rebuilding the bitmaps just built.
        mDayOfYear = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        createDateBuffers();
    }

    private void createDateBuffers() {
        String[] holidaysRes = mRootView.getAppContext().getResources().getStringArray(R.array.holiday);
        Calendar calMain = Calendar.getInstance();
        Calendar calTmp = (Calendar) calMain.clone();

        // A single space is the holiday text when no entry matches today.
        mHoliday = " ";
        // Each entry must hold a colon between a month-day part and a name. The month-day part is
        // put after a fixed year and parsed with java.sql.Date, so only month and day are compared
        // with today.
        for (int i = 0; i < holidaysRes.length; i++) {
            String[] tmpDate = holidaysRes[i].split(":");
            long millis = Date.valueOf("2011-"+tmpDate[0]).getTime();
            calTmp.setTimeInMillis(millis);
            if (calTmp.get(Calendar.DAY_OF_MONTH) == calMain.get(Calendar.DAY_OF_MONTH) &&
                calTmp.get(Calendar.MONTH) == calMain.get(Calendar.MONTH)) {
                mHoliday = tmpDate[1];
                // The first matching entry wins; a later entry for the same day is ignored.
                break;
            }
        }
        mMonth = getMonthName();

        // All three bitmaps are rendered at 64 px and scaled to the view rect when drawn, so this
        // size only sets render resolution.
        int textSize = 64;
        createMonthBuffer(mMonth, textSize);
        createHolidayBuffer(mHoliday, textSize);

        mDay = "";
        int tens = calMain.get(Calendar.DAY_OF_MONTH);
        int ones = calMain.get(Calendar.DAY_OF_MONTH);
        // The two digits are split by a space and a leading zero is kept: day 7 gives "0 7", day
        // 23 gives "2 3".
        mDay = tens / 10 + " " + ones % 10;

        createDayBuffer(mDay, textSize);
    }

    private String getMonthName() {
        Calendar calendar = Calendar.getInstance();
        // This also stores the zero-based month in mIntMonth, which indexes the abbreviations, so
        // January is 0.
        mIntMonth = calendar.get(Calendar.MONTH);
        String[] monthNames = new String[]{
                "JAN", "FEB", "MAR", "APR", "MAY", "JUNE", "JULY", "AUG", "SEPT", "OCT", "NOV", "DEC"
        };
        return monthNames[mIntMonth];
    }

    /**
     * Renderuje nazwe miesiaca do bitmapy.
     */
    private void createMonthBuffer(String month, int textSize) {

        Paint p = new Paint();
        p.setTypeface(mTypeface);
        p.setTextSize(textSize);
        p.setColor(mFeaturesSwitcher.mCalendarMonthColor);
        p.setAntiAlias(true);
        p.setFilterBitmap(true);
        Rect textRect = new Rect();
        p.getTextBounds(month, 0, month.length(), textRect);

        // Bounds are padded by 2 px and the left edge is reset to 0, so the width counts from the
        // origin.
        textRect.left = 0;
        textRect.top -= 2;
        textRect.right += 2;
        textRect.bottom += 2;

        // szerokosc bitmapy stala, liczona dla tekstu "PPPPP"
        Rect rect = new Rect();
        // Taking the width from "PPPPP" gives every month bitmap the same width, so all names
        // share one scale in the fixed month box.
        p.getTextBounds("PPPPP", 0, "PPPPP".length(), rect);

        mBmpMonth = Bitmap.createBitmap(rect.width(), textRect.height(), Bitmap.Config.ARGB_8888);
        // The x offset centers the text and adds 1 px. The baseline sits textRect.bottom above the
        // bitmap's lower edge, leaving room below it for descenders.
        Canvas c = new Canvas(mBmpMonth);

        // tekst wysrodkowany w poziomie, przesuniety o 1px
        c.drawText(month, rect.width()/2 - textRect.width()/2 + -1 + 2, textRect.height() - textRect.bottom, p);
    }

    /**
     * Renderuje nazwe swieta do bitmapy.
     */
    private void createHolidayBuffer(String holiday, int textSize) {
        Paint p = new Paint();
        p.setTypeface(mTypeface);
        p.setTextSize(textSize);
        p.setColor(mFeaturesSwitcher.mCalendarHolidayColor);
        p.setAntiAlias(true);
        p.setFilterBitmap(true);
        Rect rect = new Rect();
        p.getTextBounds(holiday, 0, holiday.length(), rect);

        rect.left = 0;
        rect.top -= 1;
        rect.right += 1;
        rect.bottom += 1;

        // Unlike the month, this bitmap's size follows the text, so drawSelf derives the on-screen
        // width from its aspect.
        mBmpHoliday = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(mBmpHoliday);

        c.drawText(holiday, 1 + 4, mBmpHoliday.getHeight() - rect.bottom - 1, p);
    }

    /**
     * Renderuje numer dnia do bitmapy.
     */
    private void createDayBuffer(String day, int textSize) {
        Paint p = new Paint();
        p.setTypeface(mTypeface);
        p.setTextSize(textSize);
        p.setColor(mFeaturesSwitcher.mCalendarDayColor);
        p.setAntiAlias(true);
        p.setFilterBitmap(true);

        Rect rect = new Rect();
        p.getTextBounds(day, 0, day.length(), rect);

        rect.left = 0;
        rect.top -= 2;
        rect.right += 3;
        rect.bottom += 2;

        mBmpDay = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(mBmpDay);

        // Text starts 2 px from the left, and its baseline sits 2 px plus the descent above the
        // lower edge, matching the padding added to the bounds.
        c.drawText(day, 2, mBmpDay.getHeight() - 2 - rect.bottom, p);
    }
    
    private ResolveInfo getSystemCalendarPackageName()
    {
        // Only launcher activities are considered, so a calendar app is found only through its
        // launcher entry.
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        PackageManager manager = mRootView.getAppContext().getPackageManager();
        List<ResolveInfo> infos = manager.queryIntentActivities(intent, 0);

        // poziomy dopasowania: 0 - konczy sie na ".calendar",
        // 1 - zawiera ".calendar.", 2 - zawiera "calendar"
        int[] compareStringLevels = new int[] {0, 1, 2};
        
        // Three passes run from strictest to loosest, and the outer loop walks the levels. A
        // package ending in ".calendar" therefore beats one that merely contains "calendar", even
        // if it is listed later. Packages containing "provider" are skipped in every pass.
        for (int i = 0; i < compareStringLevels.length; i++) {
            for (ResolveInfo info : infos) 
            {
                if (info.activityInfo.packageName.contains("provider")) {
                    continue;
                }

                if ((compareStringLevels[i] == 0 && info.activityInfo.packageName.endsWith(".calendar")) ||
                    (compareStringLevels[i] == 1 && info.activityInfo.packageName.contains(".calendar.")) ||
                    (compareStringLevels[i] == 2 && info.activityInfo.packageName.contains("calendar")))
                {
                    return info;
                }
            }
        }
        
        // Reached when no launcher package without "provider" in its name contains "calendar".
        return null;
    }
}
