package com.zenbefen.android.factory;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * "bbs/VideoPlayer": plays the video at the "url" of the caller's bundle (extra "extra") with Android's VideoView.
 */
public class VideoPlayerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The view is built in code, so this activity needs no layout file.
		VideoView videoView = new VideoView(this);
		setContentView(videoView);
		videoView.setMediaController(new MediaController(this));
		// The caller must pass a Bundle under "extra" holding "url"; without it getBundleExtra
		// returns null and this line throws.
		videoView.setVideoURI(Uri.parse(getIntent().getBundleExtra("extra").getString("url")));
		// VideoView holds the start request until the video is prepared, so calling start right
		// away is enough.
		videoView.start();
	}
}
