/*
 * Gallery subclass adding no behaviour; the (Context, AttributeSet) constructor serves layout
 * inflation, and the other serves creation from code.
 */
package net.brironix.app.mediaviwer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

public class GGallery extends Gallery {

    public GGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GGallery(Context context){
        super(context);
    }

}
