/*
 * Plays one video file in a looping TextureVideoView, taking its path from the videosrcpath extra
 * that the grid's play button sets. The activity closes at once if that path fails
 * ValidUtils.isValid. The layout is chosen from the orientation at creation, and only the
 * landscape layout gets a back button. onPause and onResume share mPausedInPause so that playback
 * paused by onPause resumes, while onStart starts playback whenever it is not running.
 */
package com.evlenor.ecloud.im.video;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.MediaController;

import com.evlenor.ecloud.R;
import com.evlenor.ecloud.utils.ValidUtils;

public class VideoPlayerActivity extends Activity implements View.OnClickListener {
    private TextureVideoView mPlayerView;
    MediaController mediaController;
    ImageView video_back_view;
    String playerFilePath = null;
    private boolean mPausedInPause = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int nowOrientation = getResources().getConfiguration().orientation;
        if (nowOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.movie_player_view_land);
            // This view is set only in landscape, so it stays null in portrait, and onClick checks
            // for that.
            video_back_view = (ImageView) findViewById(R.id.video_back_view);
            video_back_view.setOnClickListener(this);
        } else if (nowOrientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(R.layout.movie_player_view);
        }
        playerFilePath = getIntent().getStringExtra("videosrcpath");
        mPlayerView = (TextureVideoView) findViewById(R.id.movieplayerView);
        if (ValidUtils.isValid(playerFilePath)) {
            mPlayerView.setDataSource(playerFilePath);
        } else {
            finish();
        }
    }

    @Override
    protected void onStart() {
        // Starts playback on every onStart while not playing. onPause only pauses; onResume
        // resumes it when onStart was not called.
        mPausedInPause = false;
        if (mPlayerView != null && !mPlayerView.isPlaying()) {
            mPlayerView.play();
            mPlayerView.setLooping(true);
        }
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onStart clears the flag, so after a stop and restart only onStart calls play and
        // playback is not started twice.
        if (mPausedInPause && mPlayerView != null) {
            mPausedInPause = false;
            mPlayerView.play();
        }
    }

    @Override
    protected void onPause() {
        if (mPlayerView != null && mPlayerView.isPlaying()) {
            mPlayerView.pause();
            mPausedInPause = true;
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (mPlayerView != null && !mPlayerView.isPlaying()) {
            mPlayerView.stop();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Finishes directly rather than going through the default back handling; the landscape
        // back view reaches this too.
        finish();
    }

    @Override
    public void onClick(View v) {
        if (video_back_view != null && v == video_back_view) {
            onBackPressed();
        }
    }
}
