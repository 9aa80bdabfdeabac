package unnamed;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

final class PlayerRunnable implements Runnable {
    private final Player player;
    private final String path;
    private final Object lock;
    private final VideoPlayerCanvas owner;

    /**
     * Holds a player event for the video canvas: path is the event name and lock its data.
     */
    PlayerRunnable(VideoPlayerCanvas videoPlayerCanvas, Player player, String str, Object obj) {
        this.owner = videoPlayerCanvas;
        this.player = player;
        this.path = str;
        this.lock = obj;
    }

    /**
     * Runs on the UI thread: at the end of the media the player is closed and the canvas returns
     * to its parent screen.
     */
    public final void run() {
        if (path.equals(PlayerListener.END_OF_MEDIA)) {
            owner.stopPlayback();
        }
    }
}
