package quran;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import javax.microedition.lcdui.Alert;

import org.junit.Test;

import harness.Phone;

/** Bookmarks: added in the reader, kept across an exit and a new start, opened and deleted from the grid. */
public class BookmarksTest {

	/**
	 * Every test here starts a new phone with Phone.start, so nothing carries over from another
	 * test.
	 */
	Phone phone;

	String text(int id) throws Exception {
		return (String) Phone.call(Phone.get(phone.app(), "language"), "getString", id);
	}

	/** The reader's options, second item; returns the alert's text and goes back to the reader. */
	String add() throws Exception {
		Object reader = phone.current();
		phone.key(Phone.SOFT_LEFT);
		phone.key(Phone.DOWN);
		phone.key(Phone.FIRE);
		String said = ((Alert) phone.current()).getString();
		phone.show(reader);
		return said;
	}

	/** The grid's bookmarks item: slot 4, the pop-up's first item. */
	Object list() throws Exception {
		Object grid = Phone.get(phone.app(), "grid");
		phone.show(grid);
		// Keys LEFT until the grid reports slot 4, from whatever slot it starts on.
		while ((Integer) Phone.call(grid, "getPosition") != 4) {
			phone.key(Phone.LEFT);
		}
		phone.key(Phone.SOFT_LEFT);
		phone.key(Phone.FIRE);
		return phone.current();
	}

	/** The list's options: 1 open, 2 delete, 3 delete all. */
	void option(int item) throws Exception {
		phone.key(Phone.SOFT_LEFT);
		for (int i = 1; i < item; i++) {
			phone.key(Phone.DOWN);
		}
		phone.key(Phone.FIRE);
	}

	String rows(Object menu) throws Exception {
		String[] names = (String[]) phone.getStatic("main.SuraNames", "names");
		String rows = "";
		for (Object b : (Vector<?>) Phone.get(menu, "items")) {
			// getOffset is used as a 1-based sura number into names: a row reads like
			// "Al-Fatiha,[1]".
			rows += names[(Integer) Phone.call(b, "getOffset") - 1] + ",[" + Phone.call(b, "getLength") + "] ";
		}
		return rows.trim();
	}

	@Test
	public void bookmarksSurviveARestartAndAreListedOpenedAndDeleted() throws Exception {
		phone = Phone.start();
		phone.backend();
		phone.openBehindChecks();
		// The reader loads the pages on both sides: the jar holds suras 1 and 114, the reader fetches the others.
		phone.fetchNeighbourOf(1);
		phone.fetchNeighbourOf(114);
		phone.openSura(1);
		phone.waitFor("QuranPageCanvas", 2000);
		assertEquals(text(22), add());
		phone.key(Phone.DOWN);
		assertEquals(text(22), add());
		// Adding the same place a second time gives text 23 instead of 22 and adds no row: three
		// rows are listed after the restart.
		assertEquals(text(23), add());
		phone.key(Phone.UP);
		// From sura 1's first image, the second UP wraps round to sura 114.
		phone.key(Phone.UP);
		assertEquals(114, Phone.get(phone.current(), "surah"));
		assertEquals(text(22), add());

		// destroyApp and a new launch: the list below can only come from what was stored.
		Phone.call(phone.app(), "destroyApp", true);
		phone.launch();
		phone.openBehindChecks();
		Object menu = list();
		assertEquals("Al-Fatiha,[1] Al-Fatiha,[4] An-Nas,[4]", rows(menu));
		// The second row, the one added after one DOWN, opens at image 1.
		phone.key(Phone.DOWN);
		option(1);
		Object reader = phone.waitFor("QuranPageCanvas", 2000);
		assertEquals("1_1 image 1", Phone.get(reader, "surah") + "_" + Phone.get(reader, "page") + " image "
				+ Phone.get(reader, "imageIndex"));
		phone.key(Phone.SOFT_RIGHT);

		// Delete the first row, then all: back at the grid, whose bookmarks item now says there are none.
		option(2);
		phone.command("Yes");
		assertEquals("Al-Fatiha,[4] An-Nas,[4]", rows(menu));
		option(3);
		phone.command("Yes");
		phone.waitFor("MainMenuScreen", 3000);
		// With no bookmarks left, the grid's item shows an alert instead of the list.
		assertEquals(text(25), ((Alert) list()).getString());

		// A full list (50) refuses the next one.
		@SuppressWarnings("unchecked")
		Vector<Object> all = (Vector<Object>) Phone.call(Phone.get(phone.app(), "bookmarks_obj"), "getBookmarks");
		Object other = phone.make("unnamed.Bookmark", "2_1", 0, 2, 1, 0);
		// Filling with one bookmark repeated reaches the limit of 50 without going through the
		// reader.
		while (all.size() < 50) {
			all.addElement(other);
		}
		// A new reader on sura 1, so that add runs against the full list.
		phone.show(phone.make("main.QuranPageCanvas", 1, Phone.get(phone.app(), "grid")));
		assertEquals(text(24), add());
	}
}
