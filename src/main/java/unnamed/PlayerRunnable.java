package unnamed;

import javax.microedition.media.Player;

final class PlayerRunnable implements Runnable {
    private final Player player;
    private final String path;
    private final Object lock;
    private final VideoPlayerCanvas owner;

    /**
     * Holds the player, path and lock for a video canvas task; run currently does nothing with
     * them.
     */
    PlayerRunnable(VideoPlayerCanvas videoPlayerCanvas, Player player, String str, Object obj) {
        this.owner = videoPlayerCanvas;
        this.player = player;
        this.path = str;
        this.lock = obj;
    }

    public final void run() {
    }
}
