package quran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import javax.microedition.lcdui.Alert;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.BeforeClass;
import org.junit.Test;

import harness.Phone;

/** Sura index, page reading and navigation, page-file download and the resume at start. */
public class ReadingTest {

	/**
	 * One phone for the whole class: each test ends back at the index with SOFT_RIGHT so the next
	 * starts from there.
	 */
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
		// The jar holds suras 1 and 114; the card gets their neighbours, 2 and 113, as the reader offers them.
		phone.fetchNeighbourOf(1);
		phone.fetchNeighbourOf(114);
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
		phone.openSura(1);
		assertAt(1, 1, 0);
		phone.key(Phone.DOWN);
		phone.key(Phone.DOWN);
		// From image 0, one DOWN shows image 1 and the next crosses into sura 2.
		assertAt(2, 1, 0);
		phone.key(Phone.SOFT_RIGHT);
	}

	@Test
	public void theIndexOpensASuraAtItsFirstImageAndBackReturns() throws Exception {
		phone.openSura(2);
		assertAt(2, 1, 0);
		phone.key(Phone.SOFT_RIGHT);
		assertEquals("SuraNames", phone.current().getClass().getSimpleName());
	}

	@Test
	public void upAndDownCrossSurasAndWrap() throws Exception {
		phone.openSura(2);
		phone.key(Phone.UP);
		// UP from sura 2's first image lands on sura 1's last, image 1.
		assertAt(1, 1, 1);
		phone.key(Phone.DOWN);
		assertAt(2, 1, 0);
		phone.key(Phone.UP);
		phone.key(Phone.UP);
		assertAt(1, 1, 0);
		phone.key(Phone.UP);
		// UP from the first sura wraps to sura 114's last image; DOWN from there wraps back to
		// sura 1.
		assertAt(114, 1, 1);
		phone.key(Phone.DOWN);
		assertAt(1, 1, 0);
		phone.key(Phone.SOFT_RIGHT);
	}

	@Test
	public void autoScrollTurnsThePages() throws Exception {
		Phone.set(phone.app(), "autoScrollValue", 1);
		try {
			Object reader = phone.openSura(1);
			// Waits up to 50 × 100 ms = 5 s for the reader to reach sura 2.
			for (int i = 0; i < 50 && !Phone.get(reader, "surah").equals(2); i++) {
				Thread.sleep(100);
			}
			assertAt(2, 1, 0);
		} finally {
			// Reset in finally: the phone is shared, and a reader left scrolling would move under
			// later tests.
			Phone.set(phone.app(), "autoScrollValue", 0);
			phone.key(Phone.SOFT_RIGHT);
		}
	}

	@Test
	public void theTajweedSettingPicksThePageSet() throws Exception {
		Phone.set(phone.app(), "Tajweed", 1);
		try {
			// Sura 2 is on the card in the plain set only: the Tajweed set offers its download.
			assertTrue(((Alert) phone.openSura(2)).getString().contains("Download"));
			phone.command("No");
		} finally {
			// Restored to 2, not 0.
			Phone.set(phone.app(), "Tajweed", 2);
		}
	}

	@Test
	public void aSuraNotHeldIsDownloadedAndThenOpens() throws Exception {
		Alert offer = (Alert) phone.openSura(112);
		assertTrue(offer.getString(), offer.getString().contains("Download"));
		phone.yes();
		assertTrue("the page file is on the card", new File(pages, "112_1.ast").length() > 0);
		// Its neighbour, sura 111, is offered next.
		phone.key(Phone.FIRE);
		phone.yes();
		phone.key(Phone.FIRE);
		assertAt(112, 1, 0);
		phone.key(Phone.SOFT_RIGHT);
	}

	@Test
	public void recitingFromAnAyaBegunOnThePageBeforeKeepsAutoScrollOff() throws Exception {
		// Sura 2 recites once the card also holds sura 3's first page, which the reader offers.
		assertTrue(((Alert) phone.openSura(3)).getString().contains("Download"));
		phone.yes();
		// Reciter 5 with sura 2: 10 s of silence; image i+1 starts at (i+1)*8 s, and the aya of image 6
		// (page 2's first) begins on image 5, the last of page 1.
		File audio = new File(phone.appDir(), "Audio");
		new File(audio, "5").mkdirs();
		DataOutputStream nar = new DataOutputStream(new FileOutputStream(new File(audio, "5.nar")));
		nar.writeUTF("r5");
		nar.writeUTF("Reciter 5");
		nar.writeUTF("http://www.quran-downloads.example/backend/audio/1/");
		nar.close();
		AudioFormat f = new AudioFormat(8000, 8, 1, true, false);
		// 80000 bytes at 8000 Hz, 8-bit mono, is 10 s of audio.
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[80000]), f, 80000),
				AudioFileFormat.Type.WAVE, new File(audio, "5/2.mp3"));
		DataOutputStream dat = new DataOutputStream(new FileOutputStream(new File(audio, "5/2.dat")));
		for (int i = 0; i < 10; i++) {
			// Boundaries in microseconds: 8 000 000, 16 000 000, and so on up to 80 000 000.
			dat.writeLong((i + 1) * 8000000L);
			dat.writeLong(0);
			// Every entry but the sixth holds i+1; the sixth holds 5, which ties image 6 to the
			// aya begun on image 5.
			dat.writeShort(i == 5 ? 5 : i + 1);
		}
		dat.close();
		Phone.call(Phone.get(phone.app(), "manager"), "loadNarrators");
		Object narrator = Phone.get(phone.app(), "DefaultNarrator");
		Phone.set(phone.app(), "DefaultNarrator", 5);
		try {
			phone.openSura(2);
			for (int i = 0; i < 5; i++) {
				phone.key(Phone.DOWN);
			}
			// Page 1 holds images 0 to 4, so five DOWNs reach page 2's first image.
			assertAt(2, 2, 0);
			// With auto-scroll on, reciting from here turns back to the aya's first image, and the pages
			// then follow the recitation only.
			Phone.set(phone.app(), "autoScrollValue", 1);
			phone.key('5');
			assertAt(2, 1, 4);
			// 2.5 s is well short of the first 8 s boundary, so the image must not have moved.
			Thread.sleep(2500);
			assertAt(2, 1, 4);
		} finally {
			Phone.set(phone.app(), "autoScrollValue", 0);
			Phone.set(phone.app(), "DefaultNarrator", narrator);
			// 8 ends the recitation before leaving the reader.
			phone.key('8');
			phone.key(Phone.SOFT_RIGHT);
		}
	}

	@Test
	public void theLastPositionIsRestoredAtTheNextStart() throws Exception {
		phone.openSura(2);
		phone.key(Phone.DOWN);
		// Back twice to the main menu, then exit with SOFT_RIGHT and "Yes".
		phone.key(Phone.SOFT_RIGHT);
		phone.key(Phone.SOFT_RIGHT);
		phone.waitFor("MainMenuScreen", 2000);
		phone.key(Phone.SOFT_RIGHT);
		phone.command("Yes");
		phone.launch();
		phone.openBehindChecks();
		// Sura 2, image 1, is where the reader was left before the exit.
		assertAt(2, 1, 1);
	}
}
