/*
 * Opens a full-screen video player. open passes the video URL as the intent's data, and onCreate
 * builds a VideoView as the whole content and starts it on that URI.
 */
package com.telvenia.radioxdevel;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

/** Plays the station's video stream in place of its audio. */
public class PlayVideoActivity extends Activity {
    public static void open(Activity activity, String stationUrl, String videoUrl, String type) {
        activity.startActivity(new Intent(activity, PlayVideoActivity.class).setData(Uri.parse(videoUrl)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoView video = new VideoView(this);
        // The VideoView is the only child of the content view, which is where the tests look for
        // it.
        setContentView(video);
        video.setVideoURI(getIntent().getData());
        video.start();
    }
}
