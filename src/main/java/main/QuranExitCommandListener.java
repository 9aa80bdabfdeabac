package main;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Exit command handler
 */
final class QuranExitCommandListener implements CommandListener {
	private final Quran q; // parent

	QuranExitCommandListener(Quran q2) {
		q = q2;
	}

	/**
	 * Exits the application on an EXIT command.
	 */
	public final void commandAction(Command c, Displayable d) {
		// Only EXIT commands end the MIDlet; everything else is ignored.
		if (c.getCommandType() == Command.EXIT) {
			q.notifyDestroyed();
		}
	}
}
