package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import main.Quran;

final class SupportListenerAr implements CommandListener {
	private final SupportForm form;

	SupportListenerAr(SupportForm form) { this.form = form; }
	
	public final void commandAction(Command comm, Displayable d) {
		// Acts on the form's cancel command or on any CANCEL-type command. Nothing happens if no
		// connection is open.
		if (comm == SupportForm.getCancelCommand(form) || comm.getCommandType() == Command.CANCEL) {
			if (SupportForm.getConnection(form) != null) {
				try {
					SupportForm.getConnection(form).close();

					// The connection is cleared only after close succeeds. If close throws, the
					// connection stays set and the screen does not change.
					SupportForm.clearConnection(form, null);

					Quran.instance.display.setCurrent(SupportForm.getReturnScreen(form));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
