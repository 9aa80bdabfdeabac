package quran;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.media.Player;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.BeforeClass;
import org.junit.Test;

import harness.Phone;

/**
 * Recitation behind the start-up checks: reciters from the backend stand-in, sura audio downloads,
 * reciting in the reader with the page following the timing index, and memorisation playback.
 * The card starts with reciters 7 and 8, each with suras 1 and 114, and 9 with sura 2: 3 s silent
 * WAVs under .mp3 names, with image boundaries at 1 s and 2 s. Reciters 10, 11 and 12 have no
 * audio yet and download from a reciter server that misbehaves (see reciterServer).
 */
public class RecitationTest {

	static Phone phone;
	static File audio;
	static Object grid;

	@BeforeClass
	public static void start() throws Exception {
		phone = Phone.start();
		phone.backend();
		audio = new File(phone.appDir(), "Audio");
		reciter(7, 1);
		reciter(7, 114);
		reciter(8, 1);
		reciter(8, 114);
		reciter(9, 2);
		int port = reciterServer();
		narrator(10, "http://127.0.0.1:" + port + "/nolength/");
		narrator(11, "http://127.0.0.1:" + port + "/cut/");
		narrator(12, "http://127.0.0.1:" + port + "/norange/");
		phone.openBehindChecks();
		grid = Phone.get(phone.app(), "grid");
		// The reader keeps the neighbouring page files in memory: it fetches those of suras 2 and 113.
		phone.fetchNeighbourOf(1);
		phone.fetchNeighbourOf(114);
	}

	/** A reciter's .nar (its base URL is the stand-in's reciter 1) and a sura's audio and index. */
	static void reciter(int id, int sura) throws Exception {
		narrator(id, "http://www.quran-downloads.example/backend/audio/1/");
		// 24000 bytes at 8000 Hz, 8-bit mono, is 3 s of audio.
		AudioFormat f = new AudioFormat(8000, 8, 1, true, false);
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[24000]), f, 24000),
				AudioFileFormat.Type.WAVE, new File(audio, id + "/" + sura + ".mp3"));
		DataOutputStream dat = new DataOutputStream(new FileOutputStream(new File(audio, id + "/" + sura + ".dat")));
		for (int i = 0; i < 2; i++) {
			// The first long of each entry is an image boundary in microseconds: 1 000 000, then 2
			// 000 000.
			dat.writeLong((i + 1) * 1000000L);
			dat.writeLong(i * 1000000L);
			dat.writeShort(i + 1);
		}
		dat.close();
	}

	/** A reciter's .nar, with the base URL its audio downloads from. */
	static void narrator(int id, String baseUrl) throws Exception {
		new File(audio, id + "").mkdirs();
		DataOutputStream nar = new DataOutputStream(new FileOutputStream(new File(audio, id + ".nar")));
		// Three UTF strings in this order: id, display name, base URL.
		nar.writeUTF("r" + id);
		nar.writeUTF("Reciter " + id);
		nar.writeUTF(baseUrl);
		nar.close();
	}

	static File served(String name) {
		// The files served come from the directory named by the backend.data property, or by
		// default stubs/backend/data.
		return new File(System.getProperty("backend.data", "stubs/backend/data"), "reciters/1/" + name);
	}

	/**
	 * A reciter server on 127.0.0.1, which the JVM's HTTP proxy leaves out, serving the stand-in's
	 * reciter 1 files as servers that misbehave do: under /nolength/ with no Content-Length, under
	 * /cut/ with a length but ending before the body, under /norange/ ending midway the first time
	 * and then ignoring Range with a whole 200 reply.
	 */
	static int reciterServer() throws Exception {
		// Port 0 lets the system pick a free port, which the caller reads back.
		final ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		final Set<String> cut = new HashSet<String>();
		Thread t = new Thread(() -> {
			while (true) {
				try (Socket s = server.accept()) {
					InputStream in = s.getInputStream();
					StringBuilder head = new StringBuilder();
					// Reads the request head a byte at a time up to the blank line; the request
					// has no body to read.
					while (head.indexOf("\r\n\r\n") < 0) {
						head.append((char) in.read());
					}
					// The request line's second token is the path: its first segment picks the
					// mode, and its last names the file.
					String path = head.toString().split(" ")[1];
					String mode = path.substring(1, path.indexOf('/', 1));
					File f = served(path.substring(path.lastIndexOf('/') + 1));
					OutputStream out = s.getOutputStream();
					if (!f.isFile()) {
						out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes());
						// continue still closes the socket, as try-with-resources closes it on
						// leaving the block.
						continue;
					}
					byte[] body = Files.readAllBytes(f.toPath());
					// "cut" sends no body bytes. "norange" sends half the first time a path is
					// asked (cut.add is true only then) and the whole file after, so a 3000-byte
					// file goes out as 1500, then 3000. Any other mode sends it whole.
					int sent = mode.equals("cut") ? 0 : mode.equals("norange") && cut.add(path) ? body.length / 2 : body.length;
					// Without a Content-Length, the HTTP/1.0 reply ends only when the connection
					// closes.
					out.write((mode.equals("nolength") ? "HTTP/1.0 200 OK\r\nConnection: close\r\n\r\n"
							: "HTTP/1.1 200 OK\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes());
					out.write(body, 0, sent);
					out.flush();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// A daemon thread, so the endless accept loop does not keep the JVM alive.
		t.setDaemon(true);
		t.start();
		return server.getLocalPort();
	}

	Object manager() throws Exception {
		return Phone.get(phone.app(), "manager");
	}

	/** Moves a list screen's selection down to the reciter with the given id. */
	void selectReciter(Object screen, Vector<?> reciters, int id) throws Exception {
		for (int i = 0; i < reciters.size(); i++) {
			// getCurrentIndex counts from 1, hence at - 1; at most one DOWN per reciter before
			// giving up.
			int at = (Integer) Phone.call(screen, "getCurrentIndex");
			if ((Integer) Phone.call(reciters.elementAt(at - 1), "getNarrator") == id) {
				return;
			}
			phone.key(Phone.DOWN);
		}
		throw new AssertionError("no reciter " + id);
	}

	@Test
	public void theReciterListAddsAReciter() throws Exception {
		phone.show(grid);
		// At most six LEFT presses to reach slot 3.
		for (int i = 0; i < 6 && (Integer) Phone.call(grid, "getPosition") != 3; i++) {
			phone.key(Phone.LEFT);
		}
		phone.key(Phone.SOFT_LEFT);
		phone.key(Phone.FIRE);
		phone.waitFor("HelpMenu2", 2000);
		phone.key(Phone.FIRE);
		Object list = phone.waitFor("NarratorList2", 5000);
		// Two reciters from the backend are listed; none of those is on the card.
		assertEquals("the stand-in's reciters, none on the card", 2, ((Vector<?>) Phone.call(list, "getItems")).size());

		phone.key(Phone.FIRE);
		phone.waitFor("HelpMenu2", 2000);
		assertTrue(new File(audio, "1.nar").isFile());
		Object added = Phone.call(manager(), "findNarratorById", 1);
		assertNotNull(added);
		assertEquals("http://www.quran-downloads.example/backend/audio/1/", Phone.call(added, "getTranslatedName"));
	}

	/** The audio download of a reciter's given sura, from the recitation menu. */
	void download(int reciter, int sura) throws Exception {
		phone.show(phone.make("unnamed.HelpMenu2", grid));
		phone.key(Phone.DOWN);
		phone.key(Phone.FIRE);
		Object reciters = phone.waitFor("AudioDownloadScreen", 2000);
		selectReciter(reciters, (Vector<?>) Phone.get(reciters, "narrators"), reciter);
		phone.key(Phone.FIRE);
		javax.microedition.lcdui.List suras = (javax.microedition.lcdui.List) phone.waitFor("SuraSelectScreen", 2000);
		String[] names = (String[]) phone.getStatic("main.SuraNames", "names");
		int row = 0;
		// Finds the row by sura name; names is indexed from 0, so sura - 1.
		while (!suras.getString(row).equals(names[sura - 1])) {
			row++;
		}
		suras.setSelectedIndex(row, true);
		phone.command("Download files");
	}

	@Test
	public void aSuraDownloadLandsBothFilesAndMarksTheSura() throws Exception {
		download(7, 112);
		Alert done = (Alert) phone.waitFor("Alert", 5000);
		assertEquals("Download Success", done.getString());

		File data = new File(System.getProperty("backend.data", "stubs/backend/data"), "reciters/1");
		for (String ext : new String[] { ".mp3", ".dat" }) {
			assertArrayEquals(ext, Files.readAllBytes(new File(data, "112" + ext).toPath()),
					Files.readAllBytes(new File(audio, "7/112" + ext).toPath()));
		}
		Object reciter = Phone.call(manager(), "findNarratorById", 7);
		// Index 111 is sura 112, since the status array counts from 0.
		assertEquals("marked downloaded without a restart", 1, ((byte[]) Phone.call(reciter, "getDownloadStatus"))[111]);
	}

	/** Waits for the alert that ends a download, success or error, and gives its text. */
	String outcome() throws Exception {
		for (int i = 0; i < 100; i++) {
			Object c = phone.current();
			// Only an alert with a type counts as the outcome; one without a type is passed over.
			if (c instanceof Alert && ((Alert) c).getType() != null) {
				return ((Alert) c).getString();
			}
			Thread.sleep(50);
		}
		// After 100 × 50 ms = 5 s, returns the current screen's name, so the failed assertion
		// shows where things stood.
		return "no outcome, screen is " + phone.currentName();
	}

	@Test
	public void aReplyWithoutLengthIsReadToItsEnd() throws Exception {
		download(10, 112);
		assertEquals("Download Success", outcome());
		for (String ext : new String[] { ".mp3", ".dat" }) {
			assertArrayEquals(ext, Files.readAllBytes(served("112" + ext).toPath()),
					Files.readAllBytes(new File(audio, "10/112" + ext).toPath()));
		}
	}

	@Test
	public void aTransferCutShortIsNoSuccess() throws Exception {
		// The reply ends before its first byte: no empty file reported as downloaded.
		download(11, 112);
		// This message is what a failed transfer ends on for both reciters.
		assertEquals("Application access is set to Not Allowed.", outcome());
		phone.waitFor("AudioDownloadScreen", 4000);
		// Cut midway, and the resume answered with the whole file: not appended after the first half.
		download(12, 112);
		assertEquals("Application access is set to Not Allowed.", outcome());
		phone.waitFor("AudioDownloadScreen", 4000);
		for (int id = 11; id <= 12; id++) {
			// Neither failure marks sura 112 as downloaded.
			assertEquals(0, ((byte[]) Phone.call(Phone.call(manager(), "findNarratorById", id), "getDownloadStatus"))[111]);
		}
	}

	@Test
	public void cancellingADownloadDeletesThePartialFile() throws Exception {
		Object suras = phone.make("unnamed.SuraSelectScreen", grid, Phone.call(manager(), "findNarratorById", 8));
		File partial = new File(audio, "8/2.mp3");
		Files.write(partial.toPath(), new byte[100]);
		phone.callStatic("unnamed.SuraSelectScreen", "setStatusText", suras,
				partial.getPath().substring(phone.card.getPath().length() + 1));
		phone.callStatic("unnamed.SuraSelectScreen", "showProgressAlert", suras);
		// Lets the progress alert come up before its stop command is chosen.
		phone.settle();
		phone.command(((javax.microedition.lcdui.Command) phone.callStatic("unnamed.SuraSelectScreen", "getStopCommand", suras)).getLabel());
		assertFalse(partial.exists());
		assertEquals("Download canceled", ((Alert) phone.waitFor("Alert", 2000)).getString());
	}

	@Test
	public void aRecitationTheReciterLacksEndsOnItsMessage() throws Exception {
		// The backend's reciter 1, reciter 7's base URL, has no sura 113: back to the reciters with the error.
		download(7, 113);
		phone.waitForError(5000);
		phone.waitFor("AudioDownloadScreen", 4000);

		// Reciter 9 holds no sura 1: reciting it says so.
		reader(1, 0, 9);
		phone.key('5');
		assertEquals("This reciter has no recitation of this sura", ((Alert) phone.current()).getString());
		phone.key(Phone.SOFT_RIGHT);
	}

	/** The reader on a sura's image, with the default reciter chosen in the settings' reciter screen. */
	Object reader(int sura, int image, int reciter) throws Exception {
		Object settings = phone.make("unnamed.ReciterScreen", grid);
		phone.show(settings);
		selectReciter(settings, (Vector<?>) Phone.get(settings, "reciters"), reciter);
		phone.key(Phone.FIRE);
		assertEquals(reciter, Phone.get(phone.app(), "DefaultNarrator"));
		Object reader = phone.make("main.QuranPageCanvas", sura, 1, image, grid);
		Phone.call(reader, "loadPages");
		phone.show(reader);
		return reader;
	}

	Player player(Object screen) throws Exception {
		return (Player) Phone.get(Phone.get(screen, "audioPlayer"), "player");
	}

	@Test
	public void recitingTurnsTheImageAtTheIndexTimeAndResumesWherePaused() throws Exception {
		Object reader = reader(1, 0, 7);
		phone.key('5');
		long t0 = System.currentTimeMillis();
		assertEquals(Boolean.TRUE, Phone.get(reader, "playing"));
		// Sleeps until 400 ms after the first press, before the first boundary at 1 s.
		Thread.sleep(Math.max(0, 400 - (System.currentTimeMillis() - t0)));
		phone.key('5');
		assertEquals(Boolean.TRUE, Phone.get(reader, "paused"));
		long pausedAt = player(reader).getMediaTime();
		Thread.sleep(1000);
		assertEquals("paused media time is kept", pausedAt, player(reader).getMediaTime());
		assertEquals("no turn while paused", 0, Phone.get(reader, "imageIndex"));

		phone.key('5');
		// 250 ms taken off as a margin, so the deadline below comes early rather than late.
		long resumed = System.currentTimeMillis() - 250;
		long at = player(reader).getMediaTime();
		assertTrue(at + " after " + pausedAt, at >= pausedAt && at < pausedAt + 500000);
		// Wakes 200 ms before the 1 s boundary is due. With a pause at 400 000 µs, 600 ms remain,
		// so it wakes 400 ms after resuming.
		Thread.sleep(Math.max(0, resumed + (1000000 - pausedAt) / 1000 - 200 - System.currentTimeMillis()));
		assertEquals("not before the index time", 0, Phone.get(reader, "imageIndex"));
		// Now about 300 ms past the boundary.
		Thread.sleep(500);
		assertEquals("turned at the index time", 1, Phone.get(reader, "imageIndex"));

		Player p = player(reader);
		// 2.5 s covers the rest of the 3 s file.
		Thread.sleep(2500);
		assertEquals("the end of the media ends recitation", Boolean.FALSE, Phone.get(reader, "playing"));
		assertEquals(Player.CLOSED, p.getState());
		phone.key(Phone.SOFT_RIGHT);
	}

	@Test
	public void anotherReciterPlaysAndContinuousPlayGoesOnToTheNextSura() throws Exception {
		Object reader = reader(114, 1, 7);
		// 1 turns continuous play on; 2 turns it off again below.
		Phone.set(phone.app(), "continiousPlay", 1);
		phone.key(Phone.SOFT_LEFT);
		phone.key(Phone.FIRE);
		phone.waitFor("NarratorList3", 2000);
		phone.key(Phone.FIRE);
		assertEquals(Boolean.TRUE, Phone.get(reader, "playing"));
		// Playback starts at image 1's index time, 1 s, within 0.3 s.
		assertEquals("from the image's index time", 1000000, player(reader).getMediaTime(), 300000);
		assertEquals(8, Phone.get(reader, "lastNarrator"));
		// The last 2 s of sura 114 play out, then play goes on to sura 1.
		Thread.sleep(2300);
		assertEquals("the next sura", 1, Phone.get(reader, "surah"));
		assertEquals(Boolean.TRUE, Phone.get(reader, "playing"));
		phone.key('8');
		Phone.set(phone.app(), "continiousPlay", 2);
		assertEquals(Boolean.FALSE, Phone.get(reader, "playing"));
	}

	/** Chooses an entry of a form's pop-up as the user does: the form hears of the change. */
	static void pick(Object form, ChoiceGroup group, String entry) throws Exception {
		for (int i = 0; i < group.size(); i++) {
			if (group.getString(i).equals(entry)) {
				group.setSelectedIndex(i, true);
				// A set selection does not reach the form's ItemStateListener, as MIDP notifies
				// only on user changes, so it is called by hand.
				Phone.call(form, "itemStateChanged", group);
				return;
			}
		}
		throw new AssertionError("no " + entry);
	}

	/** The memorisation form, from the grid. */
	Object memorisation() throws Exception {
		phone.show(grid);
		for (int i = 0; i < 6 && (Integer) Phone.call(grid, "getPosition") != 2; i++) {
			phone.key(Phone.LEFT);
		}
		phone.key(Phone.SOFT_LEFT);
		phone.key(Phone.FIRE);
		return phone.waitFor("PlaybackSettingsForm", 2000);
	}

	/** Types into a form's field as the user does: the form hears of the change. */
	static void type(Object form, String field, String text) throws Exception {
		javax.microedition.lcdui.TextField f = (javax.microedition.lcdui.TextField) Phone.get(form, field);
		f.setString(text);
		// setString likewise does not notify the form, so the change is passed on by hand.
		Phone.call(form, "itemStateChanged", f);
	}

	@Test
	public void memorisationRepeatsTheRangeTheSetNumberOfTimes() throws Exception {
		Object form = memorisation();
		ChoiceGroup reciter = (ChoiceGroup) Phone.get(form, "reciterGroup");
		ChoiceGroup end = (ChoiceGroup) Phone.get(form, "endPageGroup");
		pick(form, reciter, "Reciter 9");
		// Reciter 9's first sura is sura 2, whose 252 images fill the picker.
		assertEquals(252, end.size());
		pick(form, reciter, "Reciter 7");
		assertEquals("the image pickers follow the new reciter's first sura", 2, end.size());
		ChoiceGroup sura = (ChoiceGroup) Phone.get(form, "surahGroup");
		// Index 113 is sura 114.
		pick(form, sura, ((String[]) phone.getStatic("main.SuraNames", "names"))[113]);
		// The range is images 0 to 1, the whole of a 2-image sura.
		end.setSelectedIndex(1, true);
		// A minus sign typed first is taken as a negative number, which the fields reset.
		type(form, "loopCountField", "-");
		assertEquals("1", ((javax.microedition.lcdui.TextField) Phone.get(form, "loopCountField")).getString());
		type(form, "pauseField", "-");
		assertEquals("0", ((javax.microedition.lcdui.TextField) Phone.get(form, "pauseField")).getString());
		((javax.microedition.lcdui.TextField) Phone.get(form, "loopCountField")).setString("2");
		((javax.microedition.lcdui.TextField) Phone.get(form, "pauseField")).setString("1");
		phone.command("Play");

		Object screen = phone.waitFor("ReadingScreen", 2000);
		List<Object> images = new ArrayList<Object>();
		long t0 = System.currentTimeMillis();
		// Samples every 50 ms for up to 10 s, keeping only changes, so two passes read [0, 1, 0,
		// 1].
		while (phone.current() == screen && System.currentTimeMillis() - t0 < 10000) {
			Object image = Phone.get(screen, "imageIndex");
			if (images.isEmpty() || !images.get(images.size() - 1).equals(image)) {
				images.add(image);
			}
			Thread.sleep(50);
		}
		assertEquals("[0, 1, 0, 1]", images.toString());
		// Two passes and the 1 s pause take at least 4500 ms.
		assertTrue("two passes and the pause", System.currentTimeMillis() - t0 >= 4500);
		assertEquals("PlaybackSettingsForm", phone.current().getClass().getSimpleName());
	}

	@Test
	public void keyEightBetweenRepeatsLeavesTheExitKeyWorking() throws Exception {
		Object form = memorisation();
		pick(form, (ChoiceGroup) Phone.get(form, "reciterGroup"), "Reciter 7");
		pick(form, (ChoiceGroup) Phone.get(form, "surahGroup"), ((String[]) phone.getStatic("main.SuraNames", "names"))[113]);
		((ChoiceGroup) Phone.get(form, "endPageGroup")).setSelectedIndex(1, true);
		((javax.microedition.lcdui.TextField) Phone.get(form, "loopCountField")).setString("2");
		((javax.microedition.lcdui.TextField) Phone.get(form, "pauseField")).setString("3");
		phone.command("Play");

		Object screen = phone.waitFor("ReadingScreen", 2000);
		Thread.sleep(500);
		// After half a second, waits up to 60 × 50 ms = 3 s for the first pass to end.
		for (int i = 0; i < 60 && Boolean.TRUE.equals(Phone.get(screen, "playing")); i++) {
			Thread.sleep(50);
		}
		assertEquals("in the pause between the passes", Boolean.FALSE, Phone.get(screen, "playing"));
		// Nothing plays, so 8 does nothing; the exit key still leaves.
		phone.key('8');
		phone.key(Phone.SOFT_RIGHT);
		assertEquals("PlaybackSettingsForm", phone.current().getClass().getSimpleName());
		// The pause runs out before the next test.
		Thread.sleep(3000);
	}
}
