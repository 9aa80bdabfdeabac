/*
 * Timer task whose every run passes its canvas to QuranPageCanvas.advance, one step per tick.
 */
package main;

import java.util.TimerTask;

final class PlaybackTask extends TimerTask
{
    private final QuranPageCanvas canvas;
    
    PlaybackTask(final QuranPageCanvas canvas) {
        super();
        this.canvas = canvas;
    }
    
    public final void run() {
        QuranPageCanvas.advance(this.canvas);
    }
}
