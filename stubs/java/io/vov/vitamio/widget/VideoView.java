// Stand-in for Vitamio's VideoView: the platform VideoView with Vitamio's two settings kept as
// plain values (no native renderer is rebuilt here).
package io.vov.vitamio.widget;

import android.content.Context;
import android.util.AttributeSet;

public class VideoView extends android.widget.VideoView {

    private int videoQuality;
    private boolean hardwareDecoder;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoQuality(int quality) {
        videoQuality = quality;
    }

    public void setHardwareDecoder(boolean hardware) {
        hardwareDecoder = hardware;
    }
}
