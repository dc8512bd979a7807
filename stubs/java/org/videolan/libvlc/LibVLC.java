// Stand-in for the old LibVLC API (a native player, not rebuilt here): it decodes nothing, but
// keeps what the player is told (media list, time, volume, tracks, pause state) and reports
// playing, progress and end through EventHandler. Every media lasts MEDIA_LENGTH ms.
package org.videolan.libvlc;

import android.content.Context;
import android.view.Surface;

/**
 * Playback state lives in plain fields, and only playIndex and setTime raise events, so the
 * reported time changes only through those calls and stop.
 */
public class LibVLC {

    public static final int HW_ACCELERATION_DISABLED = 0;
    public static final int HW_ACCELERATION_FULL = 2;
    public static final long MEDIA_LENGTH = 60 * 60 * 1000;

    private static LibVLC instance;

    private final MediaList mediaList = new MediaList();
    private String playing;
    private long time;
    private boolean paused;
    private int volume = 100;
    private int audioTrack = 1;
    private int spuTrack = -1;
    private int hardwareAcceleration;

    public static synchronized LibVLC getInstance() {
        if (instance == null)
            instance = new LibVLC();
        return instance;
    }

    public static void restart(Context context) {
        getInstance().stop();
    }

    public static String PathToURI(String path) {
        return path.contains("://") ? path : "file://" + path;
    }

    public void setAout(int aout) {
    }

    public void setVout(int vout) {
    }

    public void setTimeStretching(boolean timeStretching) {
    }

    public void setVerboseMode(boolean verbose) {
    }

    /**
     * Does nothing here, whereas the real LibVLC draws video onto the given surface.
     */
    public void attachSurface(Surface surface, IVideoPlayer player) {
    }

    public void attachSubtitlesSurface(Surface surface) {
    }

    public void detachSurface() {
    }

    public void setHardwareAcceleration(int mode) {
        hardwareAcceleration = mode;
    }

    public int getHardwareAcceleration() {
        return hardwareAcceleration;
    }

    public MediaList getMediaList() {
        return mediaList;
    }

    public void playIndex(int position) {
        playing = mediaList.getMRL(position);
        time = 0;
        paused = false;
        EventHandler.getInstance().callback(EventHandler.MediaPlayerPlaying);
        EventHandler.getInstance().callback(EventHandler.MediaPlayerPositionChanged);
    }

    public String getPlaying() {
        return playing;
    }

    public void stop() {
        playing = null;
        time = 0;
    }

    public void pause() {
        paused = !paused;
    }

    public boolean isPlaying() {
        return playing != null && !paused;
    }

    public long getLength() {
        return playing == null ? 0 : MEDIA_LENGTH;
    }

    /**
     * Time never advances on its own here, unlike a real player's clock; it changes only through
     * setTime, setPosition, playIndex or stop.
     */
    public long getTime() {
        return time;
    }

    public void setTime(long newTime) {
        if (playing == null)
            return;
        time = Math.max(0, Math.min(newTime, MEDIA_LENGTH));
        EventHandler.getInstance().callback(time == MEDIA_LENGTH
                ? EventHandler.MediaPlayerEndReached : EventHandler.MediaPlayerPositionChanged);
    }

    public float getPosition() {
        return playing == null ? 0f : (float) time / MEDIA_LENGTH;
    }

    public void setPosition(float position) {
        setTime((long) (position * MEDIA_LENGTH));
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public int getVolume() {
        return volume;
    }

    public void setAudioTrack(int track) {
        audioTrack = track;
    }

    public int getAudioTrack() {
        return audioTrack;
    }

    public void setSpuTrack(int track) {
        spuTrack = track;
    }

    public int getSpuTrack() {
        return spuTrack;
    }
}
