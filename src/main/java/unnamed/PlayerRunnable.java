package unnamed;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

final class PlayerRunnable implements Runnable {
    private final Player player;
    private final String event;
    private final Object eventData;
    private final VideoPlayerCanvas owner;

    /**
     * Holds a player event for the video canvas: event is the event name and eventData its data.
     */
    PlayerRunnable(VideoPlayerCanvas videoPlayerCanvas, Player player, String event, Object eventData) {
        this.owner = videoPlayerCanvas;
        this.player = player;
        this.event = event;
        this.eventData = eventData;
    }

    /**
     * Runs on the UI thread: at the end of the media the player is closed and the canvas returns
     * to its parent screen.
     */
    public final void run() {
        if (event.equals(PlayerListener.END_OF_MEDIA)) {
            owner.stopPlayback();
        }
    }
}
