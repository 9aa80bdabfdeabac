package quran;

import static org.junit.Assert.assertEquals;

import java.io.File;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import harness.Phone;

/** Every screen the main menu opens, drawn from the bundled resources. */
public class ScreensTest {

	private static Phone phone;

	@BeforeClass
	public static void start() throws Exception {
		phone = Phone.start();
		phone.openBehindChecks();
		phone.waitFor("MainMenuScreen", 5000);
		// Fifty files is the count a full download leaves on the card (see SearchTest), so the
		// grid's search item opens the screen instead of offering the download.
		File search = new File(phone.appDir(), "search");
		for (int i = 1; i <= 50; i++) { // a complete search index opens the search screen
			new File(search, "" + i).createNewFile();
		}
	}

	/** Waits for the screen, draws a canvas off-screen (an exception in paint fails here), goes back. */
	private static Object opened(String simpleName) throws Exception {
		Object screen = phone.waitFor(simpleName, 5000);
		if (screen instanceof Canvas) {
			// The 240x320 image only supplies a Graphics for paint; nothing drawn on it is
			// checked.
			Phone.call(screen, "paint", Image.createImage(240, 320).getGraphics());
		}
		// Returning to the grid each time lets the next openMenuItem find the main menu it waits
		// for.
		phone.show(Phone.get(phone.app(), "grid"));
		return screen;
	}

	private static String text(int id) throws Exception {
		return (String) Phone.call(Phone.get(phone.app(), "language"), "getString", id);
	}

	@Test
	public void eachScreenOfTheMainMenuOpens() throws Exception {
		opened("MainMenuScreen");
		// Grid items 1 to 6 in order; items 2 and 4 show alerts instead of screens.
		String[] grid = { "LearnRulesScreen", "Alert", "HelpMenu2", "Alert", "SuraNames", "SearchCanvas" };
		for (int i = 0; i < 4; i++) {
			phone.key(Phone.LEFT); // from the grid's start at item 5 to item 1
		}
		for (int i = 0; i < grid.length; i++) {
			UpdateFeedbackTest.openMenuItem(phone, 1);
			Object screen = opened(grid[i]);
			if (i == 1 || i == 3) {
				assertEquals(text(i == 1 ? 62 : 25), ((Alert) screen).getString()); // no recitation, no bookmark yet
			}
			// The next item is reached from wherever the grid's selection was left.
			phone.key(Phone.RIGHT);
		}
		// Index i is pop-up row i + 1; index 0 is never read because the loop starts at 1.
		String[] list = { null, "OptionsMenu", "MenuCanvas", null, "SupportForm", "FeedbackForm2", "AboutScreen",
				"HelpMenu", "Alert" };
		for (int i = 1; i < list.length; i++) {
			if (list[i] != null) { // item 4, the update check, is UpdateFeedbackTest's
				UpdateFeedbackTest.openMenuItem(phone, i + 1);
				opened(list[i]);
			}
		}
	}
}
