// Stand-in for the old LibVLC API: one media item, known by its location.
package org.videolan.libvlc;

public class Media {

    private final String location;

    public Media(LibVLC libVLC, String location) {
        this.location = location;
    }

    public String getLocation() {
        return location;
    }
}
