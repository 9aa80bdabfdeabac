/*
 * Cancels an audio download started from SuraSelectScreen, sharing that screen's cancelled flag,
 * open connection, download thread and status text with AudioDownloadTask. It closes the
 * connection, interrupts the thread, deletes the partial file and shows the cancelled alert over
 * the previous screen.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class AudioCancelDeleteListener implements CommandListener
{
    private final SuraSelectScreen screen;

    AudioCancelDeleteListener(SuraSelectScreen screen)
    {
        this.screen = screen;
    }

    public final void commandAction(Command cmd, Displayable disp)
    {
        // Matches either the progress alert's stop command or any command of type CANCEL.
        if (cmd == SuraSelectScreen.getStopCommand(screen) || cmd.getCommandType() == Command.CANCEL)
        {
            // The flag is set before the connection closes. AudioDownloadTask checks it before it
            // checks a failed file, so the failed read that follows ends in the cancelled alert
            // and not the error alert.
            SuraSelectScreen.setCancelled(screen, true);
            if (SuraSelectScreen.getConnection(screen) != null)
            {
                try
                {
                    // Closing the open HTTP connection makes a blocked read in the worker fail.
                    SuraSelectScreen.getConnection(screen).close();
                    SuraSelectScreen.clearConnection(screen, null);
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            // Interrupting the thread also ends any sleep or wait the worker is in.
            if (screen.downloadThread != null)
            {
                screen.downloadThread.interrupt();
            }
            // The status text names the file being written: the partial file is removed.
            FileConnection fc = null;
            try
            {
                // The path is the card root plus the status text, such as
                // "ASGAQuran/Audio/3/2.mp3" for narrator 3 and sura 2. Connector.open with no mode
                // opens read-write, which delete needs.
                fc = (FileConnection) Connector.open(System.getProperty("fileconn.dir.memorycard") + SuraSelectScreen.getStatusText(screen));
                // If the file has not been created yet, nothing is deleted.
                if (fc.exists() && !fc.isDirectory())
                {
                    fc.delete();
                }
            }
            catch (Exception e)
            {
                // A failed delete is only logged, and the cancelled alert is still shown.
                e.printStackTrace();
            }
            finally
            {
                if (fc != null)
                {
                    try
                    {
                        fc.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            SuraSelectScreen.showCancelledAlert(SuraSelectScreen.getPreviousScreen(screen));
        }
    }
}
