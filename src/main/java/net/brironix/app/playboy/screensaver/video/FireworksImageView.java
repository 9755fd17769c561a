/*
 * ImageView that displays the fireworks bitmap, which FireworksFrameLayout finds by id and fills
 * each frame. It can also hold a Fireworks engine reference that none of its own methods read.
 */
package net.brironix.app.playboy.screensaver.video;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import net.brironix.app.comm.ani.Fireworks;

public class FireworksImageView extends ImageView {
    private Fireworks mFireworks = null;

    public FireworksImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FireworksImageView(Context context) {
        super(context);
    }

    public void setFireworks(Fireworks fireworks) {
        mFireworks = fireworks;
    }
}
