/*
 * Click handler that plays a video clip in a MediaDialog. It fills the dialog with the video
 * layout, wires a MediaController to the VideoView, picks an asset or a file path as the source,
 * starts playback and only then shows the dialog.
 */
package net.brironix.app.mediaviewer.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;
import android.widget.MediaController;

import java.io.File;

import net.brironix.app.mediaviewer.R;
import net.brironix.app.mediaviwer.views.VideoView;
import net.brironix.app.playboy.lib.crm.RM;

public class SetImageButtonListener implements View.OnClickListener {

	private int mPosition;
	private String mUri;
	
	public SetImageButtonListener(Context context, int position, String uri) {
		super();
		mPosition = position;
		mUri = uri;
	}

	@Override
	public void onClick(View v) {
		showVideoDlg(v.getContext());
	}
	
	private void showVideoDlg(Context ctx) {
		MediaDialog dialog = new MediaDialog();
		dialog.setContentView(R.layout.video);
		String filePath = mUri;
		File clip = new File(filePath);
		try {
			final VideoView videoView = (VideoView) dialog.findViewById(R.id.video);
			final MediaController mediaController = new MediaController(ctx);
			mediaController.setMediaPlayer(videoView);
			videoView.setMediaController(mediaController);
			videoView.requestFocus();
			videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(final MediaPlayer mp) {
					// Shows the playback controls for 5000 ms once the clip is ready.
					mediaController.show(5000);
				}
			});
			
			// ".vt" clips are packed in the assets under the name without the suffix
			if (filePath.endsWith(".vt")){
				String subPath = RM.getFileFullPath(filePath);
				// Example: if RM.getFileFullPath gives "clips/a.mp4.vt", the asset opened is
				// "clips/a.mp4"; openFd throws for a missing or compressed asset, which lands in
				// the catch below.
				AssetFileDescriptor fd = ctx.getAssets().openFd(subPath.substring(0, subPath.length() - ".vt".length()));
				videoView.setVideoSource(fd);
				
			}else{
				// Any other path is played directly from the file system.
				videoView.setVideoPath(clip.getAbsolutePath());
			}
			
			videoView.start();
			
		} catch (Exception e) {
			Log.e("","",e);
			try {
				// Errors from dismissing are ignored. dialog.show() below runs on the success path
				// alone.
				dialog.dismiss();
			} catch (Exception e2) {
				
			}
			return;
		}
		dialog.show();
	}
}
