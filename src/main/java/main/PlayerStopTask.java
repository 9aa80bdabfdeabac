package main;

import java.util.TimerTask;

import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * Timer callback that stops the canvas's audio player if it is realized. It then resets the
 * paused and playing flags, refreshes the menu and cancels the audio timer.
 */
final class PlayerStopTask extends TimerTask
{
    private final QuranPageCanvas canvas;
    
    PlayerStopTask(final QuranPageCanvas canvas) {
    		super();
        this.canvas = canvas;
    }
    
    public final void run() {
        if (QuranPageCanvas.getAudioPlayer(this.canvas) != null && QuranPageCanvas.getAudioPlayer(this.canvas).player.getState() == Player.REALIZED) {
            try {
                try {
                    QuranPageCanvas.getAudioPlayer(this.canvas).player.stop();
                } catch (MediaException ex) {
                    // A player that fails to stop does not play either: the flags, menu and timer
                    // are reset all the same.
                }
                QuranPageCanvas.clearPaused(this.canvas, false);
                QuranPageCanvas.clearPlaying(this.canvas, false);
                this.canvas.refreshMenu();
                if (QuranPageCanvas.getProgressTimer(this.canvas) != null) {
                    QuranPageCanvas.getProgressTimer(this.canvas).cancel();
                    QuranPageCanvas.clearProgressTimer(this.canvas, null);
                }
                // Blocks this timer thread for 30 seconds after a stop. Any other tasks on the
                // same timer are delayed for that time.
                Thread.sleep(30000L);
            }
            catch (Exception ex) {}
        }
    }
}
