package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import main.Quran;

/**
 * Cancels a FeedbackForm send from its waiting screen by closing the open connection and returning
 * to the form's parent screen.
 */
final class ConnectionCancelListener implements CommandListener {
	private final FeedbackForm form;

	ConnectionCancelListener(FeedbackForm form) { this.form = form; }
	
	public final void commandAction(Command comm, Displayable d) {
		// Acts on the form's cancel command or on any CANCEL-type command. Nothing happens if no
		// connection is open.
		if (comm == FeedbackForm.getCancelCommand(form) || comm.getCommandType() == Command.CANCEL) {
			if (FeedbackForm.getConnection(form) != null) {
				try {
					// Closing makes a worker blocked on this connection fail its read or write.
					FeedbackForm.getConnection(form).close();

					// The connection is cleared only after close succeeds. If close throws, the
					// connection stays set and the screen does not change.
					FeedbackForm.setConnection(form, null);

					Quran.instance.display.setCurrent(FeedbackForm.getParentScreen(form));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
