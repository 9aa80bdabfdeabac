package quran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Vector;

import javax.microedition.lcdui.Alert;

import org.junit.Test;

import harness.Phone;

/** Search: the index parts come from the backend onto the card, then a word typed by multi-tap is found. */
public class SearchTest {

	Phone phone;

	/** Types a word on the search screen (null: the word there) and runs the options' first item. */
	Object search(String keys) throws Exception {
		phone.waitFor("SearchCanvas", 5000);
		// Clears the field with the right soft key until it is empty; a null word skips this, so
		// the search runs on the word already typed.
		while (keys != null && !Phone.call(Phone.get(phone.current(), "searchField"), "getText").equals("")) {
			phone.key(Phone.SOFT_RIGHT);
		}
		phone.keys(keys == null ? "" : keys);
		phone.key(Phone.SOFT_LEFT);
		phone.key(Phone.FIRE);
		// Up to 5 s for the screen to change, then up to 5 s more while a progress alert (one with
		// an indicator) is shown.
		for (int i = 0; i < 100 && phone.currentName().endsWith("SearchCanvas"); i++) {
			Thread.sleep(50);
		}
		for (int i = 0; i < 100 && phone.current() instanceof Alert && ((Alert) phone.current()).getIndicator() != null; i++) {
			Thread.sleep(50);
		}
		phone.settle();
		return phone.current();
	}

	/** On the results' number pop-up: types the number and presses Go. */
	void jump(String number) throws Exception {
		phone.waitFor("MenuCanvas", 5000);
		// The results' options, second row, opens the number pop-up.
		phone.key(Phone.SOFT_LEFT);
		phone.key(Phone.DOWN);
		phone.key(Phone.FIRE);
		phone.keys(number);
		phone.key(Phone.SOFT_LEFT);
	}

	@Test
	public void partsAreDownloadedToTheCardAndAWordIsFoundOpenedAndJumpedTo() throws Exception {
		phone = Phone.start();
		phone.backend();
		phone.openBehindChecks();
		// The reader loads the pages on both sides: the jar holds sura 114, the reader fetches sura 2.
		phone.fetchNeighbourOf(1);
		phone.show(Phone.get(phone.app(), "grid"));
		// Grid slot 6 is search; the card holds no part yet, so the download is offered.
		phone.key(Phone.RIGHT);
		phone.key(Phone.SOFT_LEFT);
		phone.key(Phone.FIRE);
		assertEquals(Phone.call(Phone.get(phone.app(), "language"), "getString", 90), ((Alert) phone.current()).getString());
		phone.command("Yes");
		Alert progress = null;
		// Polls for up to 10 s and keeps the last progress alert seen, so its final text can be
		// checked.
		for (int i = 0; i < 400 && !phone.currentName().endsWith("SearchCanvas"); i++) {
			if (phone.current() instanceof Alert && ((Alert) phone.current()).getIndicator() != null) {
				progress = (Alert) phone.current();
			}
			Thread.sleep(25);
		}
		// If no progress alert was ever seen, progress is null and this line throws instead of
		// failing the assertion.
		assertTrue(progress.getString(), progress.getString().endsWith("50 of 50"));
		File parts = new File(phone.appDir(), "search");
		assertEquals(50, parts.list().length);

		// ن ع ب د (keys 7, 9x3, 2, 5): one occurrence, sura 1 aya 5, on the sura's second image.
		Object results = search("799925");
		assertEquals("1 Results", Phone.get(results, "title"));
		Object hit = ((Vector<?>) Phone.get(results, "items")).elementAt(0);
		// The hit's getOffset carries the sura and getLength the aya.
		assertEquals("sura 1 aya 5", "sura " + Phone.call(hit, "getOffset") + " aya " + Phone.call(hit, "getLength"));
		phone.key(Phone.FIRE);
		Object reader = phone.waitFor("QuranPageCanvas", 3000);
		assertEquals("1_1 image 1", Phone.get(reader, "surah") + "_" + Phone.get(reader, "page") + " image "
				+ Phone.get(reader, "imageIndex"));
		// search() waits for SearchCanvas, which these two backs must reach.
		phone.key(Phone.SOFT_RIGHT);
		phone.key(Phone.SOFT_RIGHT);

		// أ ح د (keys 3x2, 6x2, 5): two verses of sura 112; result 3 is refused, 2 is selected.
		results = search("33665");
		assertEquals("2 Results", Phone.get(results, "title"));
		jump("3");
		assertEquals("Number doesn't match the search result number", ((Alert) phone.current()).getString());
		// The refusal alert replaced the results, so they are shown again.
		phone.show(results);
		phone.key(Phone.SOFT_RIGHT);
		phone.keys("2");
		phone.key(Phone.SOFT_LEFT);
		assertEquals(2, Phone.get(results, "selectedIndex"));
		assertEquals(false, Phone.get(results, "popupShown"));
		// Back to the search screen, which the next line waits for.
		phone.key(Phone.SOFT_RIGHT);

		// The input mode key turns the letters Latin, and again Arabic; each turn clears the word.
		Object field = Phone.get(phone.waitFor("SearchCanvas", 2000), "searchField");
		phone.key(-50);
		phone.keys("2");
		assertEquals("a", Phone.call(field, "getText"));
		phone.key(-50);
		phone.keys("2");
		assertEquals("\u0628", Phone.call(field, "getText"));

		// د ب is not in the list: no results; with the parts gone from the card, neither is a word that was found.
		Object search = phone.make("unnamed.QuranSearch");
		assertEquals(null, Phone.call(search, "searchWord", "\u062f\u0628"));
		for (File part : parts.listFiles()) {
			part.delete();
		}
		assertEquals(null, Phone.call(search, "searchWord", "\u0646\u0639\u0628\u062f"));
	}
}
