/*
 * Contract for interchangeable gallery views that are activated, deactivated and stepped by an
 * offset.
 */
package net.brironix.app.mediaviwer.views;

import android.view.View;

public interface GalleryViewer {

	void onActive(int position);
	
	void onInActive();
	
	View getView();

	void updatePicture(int offset);
	
}
