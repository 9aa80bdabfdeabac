package quran;

import java.nio.ByteBuffer;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import harness.Phone;

/** The feedback prompt at start-up, over several starts of the app on one phone. */
public class FeedbackPromptTest {

	private Phone phone;

	/** Stores yesterday as the prompt's date, in the "FeedBack" record the app keeps it in. */
	private void makeDue() throws Exception {
		long yesterday = (Long) phone.callStatic("unnamed.FeedbackPrompt", "timestampAfterDays", -1);
		RecordStore store = RecordStore.openRecordStore("FeedBack", false);
		// setRecord replaces record 1, which must already exist; the first start made it. The date
		// is 8 big-endian bytes, as ByteBuffer writes a long.
		store.setRecord(1, ByteBuffer.allocate(8).putLong(yesterday).array(), 0, 8);
		store.closeRecordStore();
	}

	private void restart(String expected) throws Exception {
		phone.launch();
		phone.openBehindChecks();
		phone.waitFor(expected, 5000);
	}

	@Test
	public void thePromptAppearsWhenDueAndNotAfterLaterOrDontShowAgain() throws Exception {
		phone = Phone.start();
		phone.openBehindChecks();
		phone.waitFor("MainMenuScreen", 5000); // the first start only dates the prompt

		makeDue();
		restart("FeedbackForm2");
		phone.command("Later");
		phone.waitFor("MainMenuScreen", 3000);
		// "Later" dates the prompt anew, so the next start goes straight to the menu.
		restart("MainMenuScreen");

		makeDue();
		restart("FeedbackForm2");
		phone.command("Don\u2019t show again");
		phone.waitFor("MainMenuScreen", 3000);
		// Due again, yet "Don't show again" keeps the prompt away.
		makeDue();
		restart("MainMenuScreen");
	}
}
