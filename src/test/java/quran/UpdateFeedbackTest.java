/*
 * Runs the update check, feedback and support forms through the main menu's pop-up against a
 * backend serving a temporary data folder, on one phone shared by every test in the class. The
 * published version is a file in that folder, so a test can change it between checks; tests that
 * raise it set it back to 4.00, and tests that redirect HTTP do so inside try-with-resources, so
 * later tests see the normal backend. The log file the backend returns is read back to check
 * exactly what each form sent. openMenuItem and waitAlert are static and take the phone, so other
 * test classes use them too.
 */
package quran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import harness.Phone;

/** Update check, feedback and support from the main menu's pop-up list, against the backend stand-in. */
public class UpdateFeedbackTest {

	private static Phone phone;
	private static File data;
	private static File log;

	@BeforeClass
	public static void start() throws Exception {
		data = Files.createTempDirectory("backend").toFile();
		// The version must be written before the phone starts so the first check sees it.
		latest("4.00"); // the stand-in reads the published version from its data folder
		phone = Phone.start();
		// The returned file is where the backend appends one tab-separated line per form it
		// receives.
		log = phone.backend(data);
		phone.openBehindChecks();
		phone.waitFor("MainMenuScreen", 5000);
	}

	/**
	 * Overwrites the file each time; the next update request reads the new value.
	 */
	private static void latest(String version) throws Exception {
		Files.write(new File(data, "latest-version.txt").toPath(), version.getBytes(StandardCharsets.UTF_8));
	}

	/** Opens item n (1-based) of the main menu's pop-up list, as the soft key, Down and Fire do. */
	static void openMenuItem(Phone phone, int n) throws Exception {
		phone.waitFor("MainMenuScreen", 5000);
		phone.key(Phone.SOFT_LEFT);
		// Item n takes n - 1 Down presses: item 4, the update check, takes three.
		for (int i = 1; i < n; i++) {
			phone.key(Phone.DOWN);
		}
		phone.key(Phone.FIRE);
	}

	/** Waits for an alert whose text holds the given words (the progress alerts are passed over). */
	static Alert waitAlert(Phone phone, String words, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			Object c = phone.current();
			// String.valueOf turns an alert with no text into "null", so such an alert is skipped
			// instead of throwing.
			if (c instanceof Alert && String.valueOf(((Alert) c).getString()).contains(words)) {
				return (Alert) c;
			}
			Thread.sleep(50);
		}
		Object c = phone.current();
		// On timeout the message names the current alert's text, or the current screen if it is
		// not an alert.
		throw new AssertionError("no alert with " + words + ": " + (c instanceof Alert ? ((Alert) c).getString() : c));
	}

	private static void fill(Object form, String... fieldsAndValues) throws Exception {
		// Arguments come in pairs of a TextField's name and its new text; an odd count would throw
		// at i + 1.
		for (int i = 0; i < fieldsAndValues.length; i += 2) {
			((TextField) Phone.get(form, fieldsAndValues[i])).setString(fieldsAndValues[i + 1]);
		}
	}

	@Test
	public void updateCheckSaysCurrentOrHandsTheNewerVersionToThePlatform() throws Exception {
		openMenuItem(phone, 4);
		// 4.00 matches the published version, so no request is handed to the platform.
		waitAlert(phone, "No Updates available", 5000);
		phone.waitFor("MainMenuScreen", 5000);
		assertTrue(phone.platformRequests.isEmpty());

		// 4.10 is newer, so the platform gets one request, for a link ending in 4.10.jad.
		latest("4.10");
		openMenuItem(phone, 4);
		for (int i = 0; i < 100 && phone.platformRequests.isEmpty(); i++) {
			Thread.sleep(50);
		}
		assertEquals(1, phone.platformRequests.size());
		assertTrue(phone.platformRequests.get(0), phone.platformRequests.get(0).endsWith("4.10.jad"));
		phone.waitFor("MainMenuScreen", 5000);
		latest("4.00");
	}

	/** Points the app's HTTP at a server that answers every request with the given text, or never (null). */
	private static AutoCloseable otherServer(final String answer) throws Exception {
		// Keeps the current proxy port so the closer can put it back.
		final String port = System.getProperty("http.proxyPort");
		// With no answer, a bare socket on a free port accepts connections but nothing ever reads
		// or replies, so a request hangs.
		final ServerSocket silent = answer == null ? new ServerSocket(0) : null;
		final HttpServer server = answer == null ? null : HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		if (server != null) {
			server.createContext("/", ex -> {
				ex.sendResponseHeaders(200, answer.length());
				ex.getResponseBody().write(answer.getBytes(StandardCharsets.UTF_8));
				ex.close();
			});
			server.start();
		}
		// The app's HTTP goes through the proxy port property, so changing it sends every request
		// to the new server.
		System.setProperty("http.proxyPort", "" + (server == null ? silent.getLocalPort() : server.getAddress().getPort()));
		// The closer restores the port and closes the socket or stops the server;
		// try-with-resources runs it even when the test fails.
		return () -> {
			System.setProperty("http.proxyPort", port);
			if (server == null) {
				silent.close();
			} else {
				server.stop(0);
			}
		};
	}

	@Test
	public void aReplyWithoutItsClosingTagShowsTheErrorAndReturnsToTheMenu() throws Exception {
		try (AutoCloseable cut = otherServer("<Versions>Not-Found")) {
			openMenuItem(phone, 4);
			phone.waitForError(5000);
			phone.waitFor("MainMenuScreen", 5000);
		}
	}

	@SuppressWarnings("unchecked")
	private static <E extends Exception> void sneakyThrow(Exception e) throws E {
		throw (E) e;
	}

	@Test
	public void aLinkThePhoneCannotOpenShowsTheErrorOverTheMenu() throws Exception {
		// Kept so the finally block can put the recording list back for later tests.
		Object requests = phone.platformRequests;
		// A phone with no handler for the update link: its platform request throws.
		Phone.set(phone, "platformRequests", new ArrayList<String>() {
			public boolean add(String url) {
				UpdateFeedbackTest.<RuntimeException>sneakyThrow(new ConnectionNotFoundException(url));
				return false;
			}
		});
		latest("4.10");
		try {
			openMenuItem(phone, 4);
			phone.waitForError(5000);
			phone.waitFor("MainMenuScreen", 5000);
		} finally {
			Phone.set(phone, "platformRequests", requests);
			latest("4.00");
		}
	}

	@Test
	public void cancelDuringTheUpdateRequestReturnsToTheMenu() throws Exception {
		// The silent server keeps the request waiting, so the wait alert stays up until Cancel.
		try (AutoCloseable silent = otherServer(null)) {
			openMenuItem(phone, 4);
			waitAlert(phone, "Please wait", 3000);
			phone.command("Cancel");
			phone.waitFor("MainMenuScreen", 3000);
		}
		// Waiting 1.5 s more shows that no late answer replaces the menu after the cancel.
		Thread.sleep(1500);
		assertEquals("main.MainMenuScreen", phone.currentName());
	}

	/** Fills the contact form, answers the first question Poor and the others as preset, sends. */
	private static String sendFeedback(String name, String email, String text) throws Exception {
		openMenuItem(phone, 6);
		fill(phone.waitFor("FeedbackForm2", 3000), "nameField", name, "emailField", email, "countryField", "Egypt",
				"phoneField", "0123456");
		phone.command("Next");
		Object form = phone.waitFor("FeedbackForm", 3000);
		((ChoiceGroup) Phone.get(form, "answerChoice")).setSelectedIndex(0, true);
		// Four Nexts pass the remaining questions unchanged; the log records them as P-EX-EX-EX.
		for (int i = 0; i < 4; i++) {
			phone.command("Next");
		}
		fill(form, "problemField", text);
		phone.command("Submit");
		// Returns the text of the first alert containing "FeedBack", whether success, sent before
		// or failed.
		return waitAlert(phone, "FeedBack", 8000).getString();
	}

	private static String logged() throws Exception {
		return new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void feedbackIsLoggedDecodedAndAgainFromTheSameEmailIsSentBefore() throws Exception {
		assertEquals("FeedBack Success", sendFeedback("Ali Hasan", "ali@example.com", "Clear pages"));
		phone.waitFor("MainMenuScreen", 5000);
		assertTrue(logged(), logged().contains("\tform=F\tlang=0\tmodel=MicroEmulator\tname=Ali Hasan\temail=ali@example.com"
				+ "\tcountry=Egypt\tphone=0123456\tanswer=P-EX-EX-EX\tproblem=Clear pages\tresult=success\n"));
		// A successful send creates this record store.
		assertTrue(Arrays.asList(RecordStore.listRecordStores()).contains("FeedBackDisable")); // the prompt stops

		// Same email as the sent form above, so the backend answers that it was sent before.
		assertEquals("FeedBack Sent Before", sendFeedback("Ali", "ali@example.com", "Again"));
		phone.waitFor("MainMenuScreen", 5000);
	}

	@Test
	public void anAnswerOtherThanSuccessSaysFailedAndKeepsTheForm() throws Exception {
		// Any answer other than success counts as a failure for both the feedback and the support
		// form.
		try (AutoCloseable busy = otherServer("busy")) {
			assertEquals("FeedBack Failed , Try Again Later", sendFeedback("Omar", "omar@example.com", "Hi"));
			phone.waitFor("FeedbackForm", 5000);
			phone.show(Phone.get(phone.app(), "grid"));

			openMenuItem(phone, 5);
			fill(phone.waitFor("SupportForm", 3000), "nameField", "Omar", "emailField", "omar@example.com", "problemField", "Hi");
			phone.command("Submit");
			waitAlert(phone, "Sending Failed , Try Again Later", 8000);
			phone.waitFor("SupportForm", 5000);
			phone.show(Phone.get(phone.app(), "grid"));
		}
	}

	@Test
	public void feedbackFormRefusesAnEmailWithoutAtAndACommaOrColon() throws Exception {
		openMenuItem(phone, 6);
		Object form = phone.waitFor("FeedbackForm2", 3000);
		// Refused: an email without @, a name with a comma, an email with a colon.
		String[][] refused = { { "Ali", "ali.example.com" }, { "Ali, H", "ali@example.com" }, { "Ali", "ali:x@example.com" } };
		for (String[] entry : refused) {
			fill(form, "nameField", entry[0], "emailField", entry[1], "countryField", "Egypt", "phoneField", "0123");
			phone.command("Next");
			assertEquals("Please write the correct information", ((Alert) phone.current()).getString());
			assertEquals(form, phone.waitFor("FeedbackForm2", 3000));
		}
		phone.show(Phone.get(phone.app(), "grid"));
	}

	@Test
	public void supportRefusesAnEmptyFieldAndSendsAFilledForm() throws Exception {
		openMenuItem(phone, 5);
		Object form = phone.waitFor("SupportForm", 3000);
		// An empty problem field is refused before anything is sent.
		fill(form, "nameField", "Sara", "emailField", "sara@example.com", "problemField", "");
		phone.command("Submit");
		assertEquals("Please write the correct information", ((Alert) phone.current()).getString());
		phone.waitFor("SupportForm", 3000);

		fill(form, "problemField", "No sound");
		phone.command("Submit");
		waitAlert(phone, "Sending Success", 8000);
		phone.waitFor("MainMenuScreen", 5000);
		assertTrue(logged(), logged().contains("\tform=S\tlang=0\tmodel=MicroEmulator\tname=Sara\temail=sara@example.com"
				+ "\tproblem=No sound\tresult=success\n"));
	}
}
