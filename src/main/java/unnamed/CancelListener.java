/*
 * Handles the stop and cancel commands of a download started by DownloadStarter. It closes any
 * open HTTP connection, clears the running flag, interrupts and drops the worker thread, clears
 * textManger and returns to the owner's parent screen. Commands of any other kind are ignored.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import main.Quran;

final class CancelListener implements CommandListener {

    private final DownloadStarter owner;

    CancelListener(DownloadStarter owner) {
        this.owner = owner;
    }

    public final void commandAction(Command cmd, Displayable displayable) {
        // Matches the owner's stop command by identity, or any command of type CANCEL. So a cancel
        // from any screen using this listener also stops the download.
        if (cmd == DownloadStarter.getStopCommand(this.owner) || cmd.getCommandType() == Command.CANCEL) {
            // Read once: the worker clears the field when its fetch ends.
            HttpConnection open = this.owner.connection;
            if (open != null) {
                try {
                    open.close();
                    this.owner.connection = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // The search task checks this flag between parts, so it stops there too.
            DownloadStarter.setRunning(this.owner, false);
            if (DownloadStarter.getWorker(this.owner) != null) {
                DownloadStarter.getWorker(this.owner).interrupt();
                DownloadStarter.setWorker(this.owner, null);
            }

            Quran.instance.textManger.clear();
            Quran.instance.display.setCurrent(DownloadStarter.getParent(this.owner));
        }
    }
}
