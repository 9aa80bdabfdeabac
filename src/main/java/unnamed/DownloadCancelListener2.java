/*
 * Handles the cancel command of a FileDownloader2 download. It closes the owner's open HTTP
 * connection, interrupts and drops its worker thread, clears the shared text manager and returns
 * to the owner's return screen.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import main.Quran;

final class DownloadCancelListener2 implements CommandListener
{
    private final FileDownloader2 owner;
    
    DownloadCancelListener2(FileDownloader2 fileDloader){
        owner = fileDloader;
    }

    public final void commandAction(Command command, Displayable alert) {
        // Reacts to the owner's own cancel command and also to any command of CANCEL type, so a
        // system cancel on the alert stops the download too.
        if (command == FileDownloader2.cancelCommandOf(owner) || command.getCommandType() == Command.CANCEL) {
            if (owner.connection != null) {
                try {
                    // The field is set to null only when the close succeeds. On failure an error
                    // alert is shown, and the worker is still stopped below.
                    owner.connection.close();
                    owner.connection = null;
                    
                }catch(IOException ioe) {
    				try {
    					Quran.instance.display.setCurrent(FileDownloader2.returnScreenOf(owner));
    					Quran.instance.pressLock = false;
    					Thread.sleep(100);
    					Quran.instance.showErrorAlert(FileDownloader2.returnScreenOf(owner));
    				} catch (InterruptedException ie) {
    					ie.printStackTrace();
    				}
    			}
            }
            if (FileDownloader2.workerOf(owner) != null) {
                FileDownloader2.workerOf(owner).interrupt();
                FileDownloader2.clearWorker(owner, null);
            }
            Quran.instance.textManger.clear();
            Quran.instance.display.setCurrent(FileDownloader2.returnScreenOf(owner));
        } 
    }
}
