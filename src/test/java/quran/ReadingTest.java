package quran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.microedition.lcdui.Alert;

import org.junit.BeforeClass;
import org.junit.Test;

import harness.Phone;

/** Sura index, page reading and navigation, page-file download and the resume at start. */
public class ReadingTest {

	static Phone phone;
	static File pages;

	@BeforeClass
	public static void start() throws Exception {
		phone = Phone.start();
		phone.backend();
		// "Save last position" on, as the settings screen stores it.
		phone.callStatic("unnamed.BookmarkStore", "saveInt", 1, "Saving_Last");
		phone.openBehindChecks();
		pages = new File(phone.appDir(), "NotMogawed");
		// The jar holds suras 1 and 114; opening each offers the download of its neighbour, 2 and 113.
		assertTrue(((Alert) open(1)).getString().contains("Download"));
		yes();
		assertTrue(((Alert) open(114)).getString().contains("Download"));
		yes();
	}

	/** Yes to the reader's download prompt; the success alert leads back to the index. */
	static void yes() throws Exception {
		phone.command("Yes");
		for (int i = 0; i < 300 && !(phone.current() instanceof Alert && ((Alert) phone.current()).getString().contains("Success")); i++) {
			Thread.sleep(100);
		}
		phone.waitFor("SuraNames", 5000);
	}

	/** From the grid: the pop-up's first item acts on grid slot 5, the index; then the sura's row. */
	static Object open(int sura) throws Exception {
		phone.show(Phone.get(phone.app(), "grid"));
		phone.key(Phone.SOFT_LEFT);
		phone.key(Phone.FIRE);
		phone.waitFor("SuraNames", 2000);
		// The list wraps: up from the first row reaches sura 114.
		for (int i = 0; i < (sura <= 57 ? sura - 1 : 115 - sura); i++) {
			phone.key(sura <= 57 ? Phone.DOWN : Phone.UP);
		}
		phone.key(Phone.FIRE);
		return phone.current();
	}

	static void assertAt(int sura, int page, int image) throws Exception {
		Object reader = phone.current();
		assertEquals("QuranPageCanvas", reader.getClass().getSimpleName());
		assertEquals(sura + "_" + page + " image " + image, Phone.get(reader, "surah") + "_" + Phone.get(reader, "page")
				+ " image " + Phone.get(reader, "imageIndex"));
	}

	@Test
	public void aBundledSuraOpensOnceTheNeighbourItOfferedIsFetched() throws Exception {
		// Al-Baqara's 252 images come in page files of 5.
		assertEquals(51, pages.list((dir, name) -> name.startsWith("2_")).length);
		open(1);
		assertAt(1, 1, 0);
		phone.key(Phone.DOWN);
		phone.key(Phone.DOWN);
		assertAt(2, 1, 0);
		phone.key(Phone.SOFT_RIGHT);
	}

	@Test
	public void theIndexOpensASuraAtItsFirstImageAndBackReturns() throws Exception {
		open(2);
		assertAt(2, 1, 0);
		phone.key(Phone.SOFT_RIGHT);
		assertEquals("SuraNames", phone.current().getClass().getSimpleName());
	}

	@Test
	public void upAndDownCrossSurasAndWrap() throws Exception {
		open(2);
		phone.key(Phone.UP);
		assertAt(1, 1, 1);
		phone.key(Phone.DOWN);
		assertAt(2, 1, 0);
		phone.key(Phone.UP);
		phone.key(Phone.UP);
		assertAt(1, 1, 0);
		phone.key(Phone.UP);
		assertAt(114, 1, 1);
		phone.key(Phone.DOWN);
		assertAt(1, 1, 0);
		phone.key(Phone.SOFT_RIGHT);
	}

	@Test
	public void autoScrollTurnsThePages() throws Exception {
		Phone.set(phone.app(), "autoScrollValue", 1);
		try {
			Object reader = open(1);
			for (int i = 0; i < 50 && !Phone.get(reader, "surah").equals(2); i++) {
				Thread.sleep(100);
			}
			assertAt(2, 1, 0);
		} finally {
			Phone.set(phone.app(), "autoScrollValue", 0);
			phone.key(Phone.SOFT_RIGHT);
		}
	}

	@Test
	public void theTajweedSettingPicksThePageSet() throws Exception {
		Phone.set(phone.app(), "Tajweed", 1);
		try {
			// Sura 2 is on the card in the plain set only: the Tajweed set offers its download.
			assertTrue(((Alert) open(2)).getString().contains("Download"));
			phone.command("No");
		} finally {
			Phone.set(phone.app(), "Tajweed", 2);
		}
	}

	@Test
	public void aSuraNotHeldIsDownloadedAndThenOpens() throws Exception {
		Alert offer = (Alert) open(112);
		assertTrue(offer.getString(), offer.getString().contains("Download"));
		yes();
		assertTrue("the page file is on the card", new File(pages, "112_1.ast").length() > 0);
		// Its neighbour, sura 111, is offered next.
		phone.key(Phone.FIRE);
		yes();
		phone.key(Phone.FIRE);
		assertAt(112, 1, 0);
		phone.key(Phone.SOFT_RIGHT);
	}

	@Test
	public void theLastPositionIsRestoredAtTheNextStart() throws Exception {
		open(2);
		phone.key(Phone.DOWN);
		phone.key(Phone.SOFT_RIGHT);
		phone.key(Phone.SOFT_RIGHT);
		phone.waitFor("MainMenuScreen", 2000);
		phone.key(Phone.SOFT_RIGHT);
		phone.command("Yes");
		phone.launch();
		phone.openBehindChecks();
		assertAt(2, 1, 1);
	}
}
