package main;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Exit command handler
 */
final class QuranExitCommandListener implements CommandListener {
	private final Quran q; // parent

	QuranExitCommandListener(Quran quran) {
		q = quran;
	}

	/**
	 * Exits the application on the alert's OK command.
	 */
	public final void commandAction(Command c, Displayable d) {
		// Only OK commands end the MIDlet; everything else is ignored.
		if (c.getCommandType() == Command.OK) {
			q.notifyDestroyed();
		}
	}
}
