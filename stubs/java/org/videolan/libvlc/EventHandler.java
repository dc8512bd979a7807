// Stand-in for the old LibVLC API: hands the player's events to the registered handlers as a
// Message whose data Bundle holds the event number under "event".
package org.videolan.libvlc;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

public class EventHandler {

    public static final int MediaPlayerPlaying = 260;
    public static final int MediaPlayerEndReached = 265;
    public static final int MediaPlayerPositionChanged = 267;

    private static final EventHandler instance = new EventHandler();
    private final ArrayList<Handler> handlers = new ArrayList<Handler>();

    public static EventHandler getInstance() {
        return instance;
    }

    public synchronized void addHandler(Handler handler) {
        if (!handlers.contains(handler))
            handlers.add(handler);
    }

    public synchronized void removeHandler(Handler handler) {
        handlers.remove(handler);
    }

    synchronized void callback(int event) {
        for (Handler handler : handlers) {
            Message msg = Message.obtain(handler);
            Bundle b = new Bundle();
            b.putInt("event", event);
            msg.setData(b);
            handler.sendMessage(msg);
        }
    }
}
