package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import main.Quran;

/**
 * Cancels a running search from the waiting alert and returns to the search screen.
 */
final class CancelThreadListener implements CommandListener
{
    private final SearchCanvas canvas;

    CancelThreadListener(SearchCanvas canvas)
    {
        this.canvas = canvas;
    }

    public final void commandAction(Command cmd, Displayable disp)
    {
        // Matches the alert's cancel command or any command of type CANCEL.
        if (cmd == SearchCanvas.getCancelCommand(canvas) || cmd.getCommandType() == Command.CANCEL)
        {
            // The flag makes the search thread return without switching screens.
            SearchCanvas.setCancelled(canvas, true);
            // The thread is null once cleared, so a second cancel skips the interrupt.
            if (SearchCanvas.getSearchThread(canvas) != null)
            {
                SearchCanvas.getSearchThread(canvas).interrupt();
                // Cleared so that a later cancel finds no thread to interrupt.
                SearchCanvas.clearSearchThread(canvas, null);
            }
            // Shown even when no search thread was running.
            Quran.instance.display.setCurrent(canvas);
        }
    }
}
