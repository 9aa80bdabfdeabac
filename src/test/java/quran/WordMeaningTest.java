package quran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.Test;

import harness.Phone;

/** Word meanings: the reader's option shows the current image's file, downloading a missing one; bulk download and delete. */
public class WordMeaningTest {

	static Phone phone;
	static File meanings;

	@BeforeClass
	public static void start() throws Exception {
		phone = Phone.start();
		// The backend serves the meaning of sura 2's sixth image (its second page file's first) and of suras 110 and 112.
		File data = Files.createTempDirectory("data").toFile();
		// Each meaning file ends with a "*" line; 2_6 is sura 2's sixth image.
		write(new File(data, "wMeaning/ar/2/2_6.txt"), "\u0642\u0627\u0644 : said\n*\n");
		write(new File(data, "wMeaning/ar/110/110_1.txt"), "\u0646\u0635\u0631 : help\n*\n");
		write(new File(data, "wMeaning/ar/112/112_1.txt"), "\u0623\u062d\u062f : one\n*\n");
		// It serves the page files from the project's data.
		File project = new File(System.getProperty("backend.data", "stubs/backend/data"));
		for (String name : new String[] { "images-per-sura.txt", "pages/blank.png" }) {
			new File(data, name).getParentFile().mkdirs();
			Files.copy(new File(project, name).toPath(), new File(data, name).toPath());
		}
		phone.backend(data);
		phone.openBehindChecks();
		meanings = new File(phone.appDir(), "wMeaning/ar");
		// The jar holds the pages of suras 1 and 114; the reader fetches sura 2's.
		phone.fetchNeighbourOf(1);
	}

	static void write(File f, String text) throws Exception {
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes("UTF-8"));
	}

	/** From the grid's pop-up: the given item. */
	static void popup(int item) throws Exception {
		phone.show(Phone.get(phone.app(), "grid"));
		phone.key(Phone.SOFT_LEFT);
		for (int i = 1; i < item; i++) {
			phone.key(Phone.DOWN);
		}
		phone.key(Phone.FIRE);
	}

	/** The reader's options, third item. */
	static Object meaning(Object reader) throws Exception {
		phone.show(reader);
		phone.key(Phone.SOFT_LEFT);
		phone.key(Phone.DOWN);
		phone.key(Phone.DOWN);
		phone.key(Phone.FIRE);
		return phone.current();
	}

	@Test
	public void theReaderShowsTheMeaningOfItsImageDownloadingAMissingOne() throws Exception {
		phone.openSura(1);
		Object reader = phone.waitFor("QuranPageCanvas", 2000);
		assertEquals("InfoAlert", meaning(reader).getClass().getSimpleName()); // sura 1's meanings are in the jar

		phone.show(reader);
		// These keys leave sura 1 and end in sura 2's reader, as the next assertion checks.
		phone.key(Phone.SOFT_RIGHT);
		phone.key(Phone.DOWN);
		phone.key(Phone.FIRE);
		reader = phone.waitFor("QuranPageCanvas", 2000);
		// Five steps from the first image reach the sixth, page 2's image 0, served as 2_6.
		for (int i = 0; i < 5; i++) {
			phone.key(Phone.DOWN);
		}
		assertEquals("2_2 image 0", Phone.get(reader, "surah") + "_" + Phone.get(reader, "page") + " image "
				+ Phone.get(reader, "imageIndex"));
		assertTrue(meaning(reader) instanceof Alert);
		phone.command("Yes");
		Object shown = phone.waitFor("ArticleScreen", 5000);
		assertEquals("[\u0642\u0627\u0644 : said]", Phone.get(shown, "rawLines").toString());
		// Saved on the card without the ".txt".
		assertTrue(new File(meanings, "2/2_6").isFile());
		// Now on the card, it opens without a download.
		assertEquals("ArticleScreen", meaning(reader).getClass().getSimpleName());

		// The next image's meaning is not on the backend: the error is shown and nothing is saved.
		phone.show(reader);
		phone.key(Phone.DOWN);
		// 2_7 is not on the backend.
		assertTrue(meaning(reader) instanceof Alert);
		phone.command("Yes");
		phone.waitForError(5000);
		assertFalse(new File(meanings, "2/2_7").exists());
	}

	@Test
	public void bulkDownloadThenDeleteOfASura() throws Exception {
		// names is 0-based: index 111 is sura 112, 109 is sura 110, 112 is sura 113.
		String[] names = (String[]) phone.getStatic("main.SuraNames", "names");
		String ikhlas = names[111];
		popup(2); // "Word meanings"
		Object options = phone.waitFor("OptionsMenu", 2000);
		phone.key(Phone.FIRE);
		// Two suras at once: each sura's folder is let go once it is done.
		int open = openFiles();
		pick("Download", names[109], ikhlas);
		assertTrue(new File(meanings, "112/112_1").isFile());
		assertTrue(new File(meanings, "110/110_1").isFile());
		assertEquals(open, openFiles());

		phone.show(options);
		phone.key(Phone.DOWN);
		phone.key(Phone.FIRE);
		pick("Delete", names[109], ikhlas);
		assertFalse(new File(meanings, "112").exists());
		assertFalse(new File(meanings, "110").exists());
		assertEquals(open, openFiles());

		// Sura 113 has no meanings on the backend: the task ends on the error, keeping nothing.
		phone.show(options);
		// Back up to the download row.
		phone.key(Phone.UP);
		phone.key(Phone.FIRE);
		assertEquals(AlertType.ERROR, pick("Download", names[112]).getType());
		assertFalse(new File(meanings, "113").exists());
	}

	/** On the sura selector: marks the suras' rows, runs the command and waits for the end; returns the alert it ends on. */
	static Alert pick(String command, String... suras) throws Exception {
		List list = (List) phone.waitFor("SuraSelector", 2000);
		Vector<String> rows = new Vector<String>();
		for (int i = 0; i < list.size(); i++) {
			rows.addElement(list.getString(i));
		}
		for (String sura : suras) {
			// A name not in the list gives -1, and setSelectedIndex throws.
			list.setSelectedIndex(rows.indexOf(sura), true);
		}
		phone.command(command);
		// The progress alert has no type; the first alert with one is the result, unless another replaces it.
		for (int i = 0; i < 200 && !(phone.current() instanceof Alert && ((Alert) phone.current()).getType() != null); i++) {
			Thread.sleep(25);
		}
		// Half a second for an alert that replaces the first.
		Thread.sleep(500);
		Alert end = (Alert) phone.current();
		phone.waitFor("OptionsMenu", 5000);
		return end;
	}

	/** The card's file connections the emulator holds open. */
	static int openFiles() throws Exception {
		// The emulator's connections under the card root, read through its openConnection field.
		Object files = org.microemu.microedition.ImplFactory.getCGFImplementation("file:///e/");
		return ((java.util.List<?>) Phone.get(files, "openConnection")).size();
	}
}
