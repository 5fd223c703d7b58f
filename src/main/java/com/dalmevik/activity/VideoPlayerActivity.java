/*
 * Plays the file or URL in the path extra in a VideoView with standard media controls, titled from
 * title and starting at startPosition milliseconds.
 */
package com.dalmevik.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.dalmevik.R;

/**
 * 播放path给出的视频, 从startPosition开始, 标题为title
 */
public class VideoPlayerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videoview);
		setTitle(getIntent().getStringExtra("title"));
		VideoView video = findViewById(R.id.video);
		video.setMediaController(new MediaController(this));
		video.setVideoPath(getIntent().getStringExtra("path"));
		// startPosition arrives as a long and is cut to int; a missing extra gives 0, the start,
		// and VideoView applies a seek made before preparing once it is prepared.
		video.seekTo((int) getIntent().getLongExtra("startPosition", 0));
		video.start();
	}
}
