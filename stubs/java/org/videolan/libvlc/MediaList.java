// Stand-in for the old LibVLC API: the player's list of media.
package org.videolan.libvlc;

import java.util.ArrayList;

public class MediaList {

    private final ArrayList<Media> items = new ArrayList<Media>();

    public void add(Media media, boolean noVideo) {
        items.add(media);
    }

    public void clear() {
        items.clear();
    }

    public String getMRL(int position) {
        return items.get(position).getLocation();
    }
}
