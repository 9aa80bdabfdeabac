/*
 * Cancels an update check when the user picks Cancel or Back: it flags the check cancelled,
 * interrupts and drops the worker thread, closes any open HTTP connection, then shows the stored
 * return screen.
 */
package main;

import java.io.IOException;

import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class ConnectionCancelListener implements CommandListener {
	private final UpdateChecker screen; // parent
	
	ConnectionCancelListener(UpdateChecker screen) {
		this.screen = screen;
	}

	public final void commandAction(final Command c,
			final Displayable d) {
		// Any BACK-type command cancels as well, not only the screen's own cancel command.
		if (c == UpdateChecker.getCancelCommand(screen) ||
				c.getCommandType() == Command.BACK) {
			UpdateChecker.setCancelled(screen, true);
			try {
				if (UpdateChecker.getThread(screen) != null) {
					UpdateChecker.getThread(screen).interrupt();
					// Clearing the thread after interrupting it means a repeated cancel skips the
					// interrupt.
					UpdateChecker.setThread(screen, null);
				}
                if (UpdateChecker.getConnection(screen) != null) {
                    UpdateChecker.getConnection(screen).close();
                }
			} catch (IOException e) {
				e.printStackTrace();
			}
			// A failed close() still clears the connection and shows the return screen.
			UpdateChecker.setConnection(screen, null);
			System.gc();
			Quran.instance.display.setCurrent(UpdateChecker.getReturnScreen(screen));
		}
	}

}
