/*
 * Handles the stop command, or any command of type CANCEL, for a FileDownloader. It marks the
 * download as cancelled, closes its HTTP connection, interrupts and clears its download thread,
 * removes the file at its save path on the memory card and shows its parent screen again.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import main.Quran;

final class CancelCommandListener2 implements CommandListener {
	private final FileDownloader owner;

	//~ Constructors -----------------------------------------------------------

	CancelCommandListener2(FileDownloader owner) {
		this.owner = owner;
	}

	//~ Methods ----------------------------------------------------------------

	public final void commandAction(Command cmd, Displayable current) {
		if ((cmd == FileDownloader.getStopCommand(owner))
				|| (cmd.getCommandType() == Command.CANCEL)) {
			FileDownloader.markCancelled(owner, true);

			try {
				if (owner.httpConnection != null) {
					try {
						owner.httpConnection.close();
						// The field is cleared only when close succeeds, so a failed close leaves
						// the connection reference in place.
						owner.httpConnection = null;
					} catch (IOException ioe) {
						ioe.printStackTrace();
					}
				}

				if (FileDownloader.getDownloadThread(owner) != null) {
					FileDownloader.getDownloadThread(owner).interrupt();
					FileDownloader.clearDownloadThread(owner, null);
				}

				// If opening or deleting the file throws, the exception is only printed and the
				// parent screen is not shown.
				String path = System.getProperty("fileconn.dir.memorycard") + owner.savePath;
				// The partly written file at the save path on the memory card is deleted,
				// so a truncated file is not left behind.
				FileConnection fc = (FileConnection) Connector.open(path);

				if (fc.exists()) {
					fc.delete();
				}

				Quran.instance.display.setCurrent(FileDownloader.getParentScreen(owner));
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
	}
}
