/*
 * Plays one fixed video stream in a Vitamio VideoView when the activity is created, but only if
 * LibsChecker reports the libraries ready. Otherwise it shows a "wait" toast and plays nothing.
 */
package com.fenvivo.ilikehdtv4;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.widget.VideoView;

public class UltronPlayerActivity extends Activity {

    VideoView VideoViewUltron;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ultron_player);

        LibsChecker.checkVitamioLibs(this);

        // Only this second check decides whether playback starts.
        if (!(LibsChecker.checkVitamioLibs(this)))	{
            Toast.makeText(this, "wait", Toast.LENGTH_LONG).show();
        } else {

            String httpLiveUrl = "http://stream1.example:182/NoAuth/avengers-th/avengers-th_360p.mkv";
            VideoViewUltron = (VideoView)findViewById(R.id.VideoViewUltron);
            VideoViewUltron.setVideoQuality(16);
            VideoViewUltron.setHardwareDecoder(true);

            // Quality and hardware decoding are configured before the URI is set and start is
            // called.
            VideoViewUltron.setVideoURI(Uri.parse(httpLiveUrl));
            VideoViewUltron.start();
        }
    }

}
