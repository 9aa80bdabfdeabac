/*
 * Drives the settings list, help and about screens with key presses, on one phone started once for
 * the whole class. Each setting is changed through the running app and then checked after
 * restart(), so the test proves the value was written to its store and read back at the next
 * start, not just held in memory. Screens are reached by their rows and key counts rather than by
 * their labels, so the checks hold in English or Arabic.
 */
package quran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import harness.Phone;

/** The settings list (the main pop-up's item 3), help (item 8) and about (item 7). */
public class SettingsTest {

	private static Phone phone;

	@BeforeClass
	public static void start() throws Exception {
		phone = Phone.start();
		phone.openBehindChecks();
	}

	/**
	 * Relaunching and passing the start checks again makes the app read the stores the previous
	 * run wrote.
	 */
	private static void restart() throws Exception {
		phone.launch();
		phone.openBehindChecks();
	}

	/** Picks the main pop-up's item at the given 1-based row. */
	private static void popup(int row) throws Exception {
		phone.waitFor("MainMenuScreen", 3000);
		phone.key(Phone.SOFT_LEFT);
		// Row n takes n - 1 Down presses: row 3 takes two.
		for (int i = 1; i < row; i++) {
			phone.key(Phone.DOWN);
		}
		phone.key(Phone.FIRE);
	}

	/** Opens a settings row, moves among its choices with the keys, picks, and waits for the list again. */
	private static void pick(Object settings, int row, int... keys) throws Exception {
		// row must be one the Down key can reach, or this loop never ends.
		while ((Integer) Phone.get(settings, "selectedIndex") != row) {
			phone.key(Phone.DOWN);
		}
		phone.key(Phone.FIRE);
		for (int key : keys) {
			phone.key(key);
		}
		phone.key(Phone.FIRE);
		// Polls for up to 100 × 50 ms = 5 s; the assertion after it fails if the list never
		// returns.
		for (int i = 0; i < 100 && phone.current() != settings; i++) {
			Thread.sleep(50);
		}
		assertEquals(settings, phone.current());
	}

	/** The dictionary's string 36. */
	private static Object cancel() throws Exception {
		return Phone.call(Phone.get(phone.app(), "language"), "getString", 36);
	}

	private static String languageLabel() throws Exception {
		// The first entry of the main menu's settings labels is the language row, so its text
		// shows which dictionary is loaded.
		return ((String[]) Phone.get(phone.waitFor("MainMenuScreen", 3000), "settingsItems"))[0];
	}

	@Test
	public void switchingToArabicRedrawsTheMenuAndSurvivesARestart() throws Exception {
		assertEquals("Cancel", cancel());
		popup(3);
		phone.waitFor("MenuCanvas", 2000);
		// Fire opens the first row (language), Up moves to the other choice, Fire picks it.
		phone.key(Phone.FIRE);
		phone.key(Phone.UP);
		phone.key(Phone.FIRE);
		assertEquals("اللغة", languageLabel());
		assertEquals("\u0625\u0644\u063a\u0627\u0621", cancel());
		restart();
		// After the restart the language store's static holds 2, the value the Arabic choice was
		// stored as.
		assertEquals(2, phone.getStatic("main.LanguageStore", "language"));
		assertEquals("اللغة", languageLabel());
	}

	@Test
	public void settingRowsWriteTheirStoresAndTheNextStartReadsThem() throws Exception {
		popup(3);
		Object settings = phone.waitFor("MenuCanvas", 2000);
		pick(settings, 2, Phone.UP); // Tajweed: enabled
		pick(settings, 3, Phone.DOWN, Phone.DOWN); // auto scroll: the third choice, 10 s
		pick(settings, 4, Phone.UP); // keymap: enabled
		pick(settings, 5, Phone.UP); // save last position: enabled
		pick(settings, 7, Phone.UP); // continuous play: on
		pick(settings, 8, Phone.UP); // backlight: on
		phone.key(Phone.SOFT_RIGHT);
		restart();
		Object app = phone.app();
		assertEquals(1, Phone.get(app, "Tajweed"));
		assertEquals(10, Phone.get(app, "autoScrollValue"));
		assertEquals(1, phone.callStatic("unnamed.BookmarkStore", "readInt", "keymap"));
		assertEquals(1, Phone.get(app, "is_saved"));
		assertEquals(1, Phone.get(app, "continiousPlay"));
		assertEquals(1, Phone.get(app, "Backlight"));
	}

	@Test
	public void everyHelpTopicOpensItsTextAndAboutOpens() throws Exception {
		popup(8);
		Object help = phone.waitFor("HelpMenu", 2000);
		int topics = ((Vector<?>) Phone.call(help, "getItems")).size();
		// Each topic opens a dialog whose lines must not be empty; Back returns to the menu and
		// Down moves to the next topic.
		for (int i = 0; i < topics; i++) {
			phone.key(Phone.FIRE);
			assertFalse(((Vector<?>) Phone.get(phone.waitFor("PlatformDialog", 2000), "lines")).isEmpty());
			phone.key(Phone.SOFT_RIGHT);
			phone.waitFor("HelpMenu", 2000);
			phone.key(Phone.DOWN);
		}
		phone.key(Phone.SOFT_RIGHT);
		popup(7);
		assertFalse(((Vector<?>) Phone.get(phone.waitFor("AboutScreen", 2000), "lines")).isEmpty());
		phone.key(Phone.SOFT_RIGHT);
		phone.waitFor("MainMenuScreen", 2000);
	}
}
