package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import main.Quran;

/**
 * Stops a SuraSelector download or delete from its progress alert.
 */
final class HttpCancelListener implements CommandListener
{
    private final SuraSelector selector;

    HttpCancelListener(SuraSelector selector)
    {
        this.selector = selector;
    }

    public final void commandAction(Command cmd, Displayable disp)
    {
        // Matches the alert's stop command or any command of type CANCEL.
        if (cmd == SuraSelector.getStopCommand(selector) || cmd.getCommandType() == Command.CANCEL)
        {
            if (SuraSelector.getHttpConnection(selector) != null)
            {
                try
                {
                    // Closing the connection makes a blocked read in the worker fail.
                    SuraSelector.getHttpConnection(selector).close();
                    // Cleared only when close succeeds; a failed close leaves it set.
                    SuraSelector.clearHttpConnection(selector, null);
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            // workerThread is interrupted but not cleared here.
            if (selector.workerThread != null)
            {
                selector.workerThread.interrupt();
            }
            // The return screen is shown even when close failed or nothing was running.
            Quran.instance.display.setCurrent(SuraSelector.getReturnScreen(selector));
        }
    }
}
