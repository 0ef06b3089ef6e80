/*
 * Plays one YouTube video chosen on a list screen. It reads the "from" extra, takes the video's
 * url from that screen's static path field, and cues it once the player view has initialized with
 * the key.
 */
package com.talrano.openheartwithrk;

import android.os.Bundle;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

public class VedioPlayer extends YouTubeBaseActivity {
    YouTubePlayerView youTubeView;
    String from;
    String path;
    String DEVELOPER_KEY="YOUR_YOUTUBE_API_KEY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vedio_player);
        from=getIntent().getExtras().getString("from");
        youTubeView=findViewById(R.id.youtube_view);

        // Each tag selects the screen whose static path holds the tapped video. Politicians sends
        // "pol" and This_mnth sends "this". Any other tag leaves path null.
        if(from.equals("this")){
            path=This_mnth.path;
        }else if(from.equals("last")){
            path=Last_mnth.path;
        }else if(from.equals("heroes")){
            path=Heroes.path;
        }else if(from.equals("pol")){
            path=Politicians.path;
        }
        youTubeView.initialize(DEVELOPER_KEY, new YouTubePlayer.OnInitializedListener() {
            @Override
            public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean b) {
                // cueVideo loads the video paused, so playback starts only when the user presses
                // play.
                youTubePlayer.cueVideo(path);
            }

            @Override
            public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {
                // On failure the activity stays open and a toast asks the user to try later.
                Toast.makeText(VedioPlayer.this, "Please Try Again Later", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
