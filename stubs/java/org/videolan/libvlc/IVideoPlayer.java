// Stand-in for the old LibVLC API: the callbacks a video activity gives the player.
package org.videolan.libvlc;

import android.view.Surface;

public interface IVideoPlayer {

    void setSurfaceLayout(int width, int height, int visible_width, int visible_height, int sar_num, int sar_den);

    int configureSurface(Surface surface, int width, int height, int hal);

    void eventHardwareAccelerationError();
}
