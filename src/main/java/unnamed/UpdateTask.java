package unnamed;

import java.util.TimerTask;

import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * Timer callback that stops the reading screen's audio player if it is in state 200. It then
 * resets the paused and playing flags, refreshes the menu and cancels the playback timer.
 */
final class UpdateTask extends TimerTask
{
    private final ReadingScreen screen;
    
    UpdateTask(final ReadingScreen screen) {
        super();
        this.screen = screen;
    }
    
    public final void run() {
        // Player.REALIZED is 200, so a prefetched or started player is left alone.
        if (ReadingScreen.getAudioPlayer(this.screen) != null && ReadingScreen.getAudioPlayer(this.screen).player.getState() == Player.REALIZED) {
            // An exception from any step, an interrupted sleep included, is swallowed by the outer
            // catch and ends the run.
            try {
                try {
                    ReadingScreen.getAudioPlayer(this.screen).player.stop();
                } catch (MediaException ex) {
                    // A player that fails to stop does not play either: the flags, menu and timer
                    // are reset all the same, as in PlayerStopTask.
                }
                ReadingScreen.clearPaused(this.screen, false);
                ReadingScreen.clearPlaying(this.screen, false);
                this.screen.updateMenu();
                if (ReadingScreen.getPlaybackTimer(this.screen) != null) {
                    ReadingScreen.getPlaybackTimer(this.screen).cancel();
                    // Cleared so that later checks see no timer.
                    ReadingScreen.clearPlaybackTimer(this.screen, null);
                }
                // Blocks this timer thread for 30 seconds after a stop, as PlayerStopTask does.
                Thread.sleep(30000L);
            }
            catch (Exception ex) {}
        }
    }
}
