package main;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class QuranExitListener implements CommandListener {
	private final Quran q; // parent
	
	QuranExitListener(Quran quran) {
		q = quran;
	}

	public final void commandAction(final Command c,
			final Displayable d) {
		// The alert's Ok ends the MIDlet; other command types are ignored.
		if (c.getCommandType() == Command.OK) {
			q.notifyDestroyed();
		}
	}
}
