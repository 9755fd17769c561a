// Stand-in for the Madvertise SDK (not served by any registry): a banner view that serves no ads;
// once a listener is set, its request answers that nothing was loaded.
package de.madvertise.android.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MadvertiseView extends FrameLayout {

	public interface MadvertiseViewCallbackListener {
		void onLoaded(boolean loaded, MadvertiseView view);

		void onError(Exception ex);

		void onIllegalHttpStatusCode(int statusCode, String phrase);
	}

	public MadvertiseView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMadvertiseViewCallbackListener(MadvertiseViewCallbackListener listener) {
		post(() -> listener.onLoaded(false, this));
	}
}
