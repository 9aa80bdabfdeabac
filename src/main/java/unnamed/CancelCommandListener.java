/*
 * Handles cancelling a NarratorList2 screen: on the screen's own cancel command or on any command
 * of type CANCEL, it closes the screen's open connection, interrupts its thread, clears both
 * through NarratorList2's static accessors, and shows the previous screen again. Other commands
 * are ignored.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import main.Quran;

final class CancelCommandListener implements CommandListener
{
    private final NarratorList2 screen;

    CancelCommandListener(NarratorList2 screen)
    {
        this.screen = screen;
    }

    public final void commandAction(Command cmd, Displayable disp)
    {
        if (cmd == NarratorList2.getCancelCommand(screen) || cmd.getCommandType() == Command.CANCEL)
        {
            if (NarratorList2.getConnection(screen) != null)
            {
                try
                {
                    NarratorList2.getConnection(screen).close();
                    // The reference is cleared only after close succeeds; if close throws
                    // IOException it stays set, and the thread and screen steps still run.
                    NarratorList2.clearConnection(screen, null);
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            if (NarratorList2.getThread(screen) != null)
            {
                NarratorList2.getThread(screen).interrupt();
                NarratorList2.clearThread(screen, null);
            }
            Quran.instance.display.setCurrent(NarratorList2.getPrevious(screen));
        }
    }
}
