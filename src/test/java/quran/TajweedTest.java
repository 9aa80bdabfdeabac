package quran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import harness.Phone;

/** Tajweed lessons downloaded from the backend stand-in, their examples, and the rules. */
public class TajweedTest {

	/**
	 * Relative to the working directory of the test run.
	 */
	private static final File LESSON = new File("stubs/backend/data/lessons/1");
	private static Phone phone;

	@BeforeClass
	public static void start() throws Exception {
		phone = Phone.start();
		// The backend serves the project's lessons; lesson 2 has no text (only its end marker), and
		// after its two examples an unmarked third, a video fourth and a large audio fifth.
		File data = Files.createTempDirectory("data").toFile();
		// Only lesson 2's first example gets a file; its second and third have none on the
		// backend.
		for (String name : new String[] { "1/1.mp3", "1/text.txt", "1/titles.txt", "2/1.mp3" }) {
			new File(data, "lessons/" + name).getParentFile().mkdirs();
			Files.copy(new File(LESSON.getParentFile(), name).toPath(), new File(data, "lessons/" + name).toPath());
		}
		// Lesson 1's audio bytes serve as the video, so the size check after its download compares
		// with that file.
		Files.copy(new File(LESSON, "1.mp3").toPath(), new File(data, "lessons/2/4.mp4").toPath());
		// Only the end marker, so the lesson has no text lines.
		write(new File(data, "lessons/2/text.txt"), "#\n");
		List<String> titles = Files.readAllLines(new File(LESSON.getParentFile(), "2/titles.txt").toPath(), StandardCharsets.UTF_8);
		// The first two titles are the project's; rows 3 to 5 are added, and the closing "*" ends
		// the list.
		write(new File(data, "lessons/2/titles.txt"), titles.get(0) + "\n" + titles.get(1) + "\nExample 3\nExample 4v\nExample 5s\n*\n");
		File large = new File(data, "lessons/2/5.mp3");
		// 80 << 20 = 83,886,080 bytes, so the download is still running when Stop is pressed.
		Files.write(large.toPath(), new byte[80 << 20]);
		// Only this file is marked for removal at exit.
		large.deleteOnExit();
		phone.backend(data);
		phone.openBehindChecks();
	}

	private static void write(File f, String text) throws Exception {
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	/** Whether a download task of the examples runs. */
	private static boolean downloading() {
		// Scans every live thread's stack; a task still waiting before its download counts as
		// running too.
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement e : stack) {
				if (e.getClassName().equals("unnamed.DownloadTask")) {
					return true;
				}
			}
		}
		return false;
	}

	/** Records where a paint draws its strings, and draws nothing. */
	private static final class Strings extends Graphics {
		final Map<String, Integer> x = new HashMap<String, Integer>();
		private Font font = Font.getDefaultFont();

		public void setColor(int rgb) {
		}

		public void drawImage(Image image, int x, int y, int anchor) {
		}

		public void drawRGB(int[] rgb, int offset, int scan, int x, int y, int width, int height, boolean alpha) {
		}

		public void setFont(Font font) {
			this.font = font;
		}

		public Font getFont() {
			return font;
		}

		public void drawString(String s, int x, int y, int anchor) {
			this.x.put(s, x);
		}
	}

	/** The grid's Tajweed item (slot 1 in English; a new grid starts at slot 5), by the pop-up's Open. */
	private static void openLessons() throws Exception {
		// A fresh screen starts at slot 5; two steps right pass slot 6 and wrap to slot 1.
		phone.show(phone.make("main.MainMenuScreen"));
		phone.key(Phone.RIGHT);
		phone.key(Phone.RIGHT);
		phone.key(Phone.SOFT_LEFT);
		phone.key(Phone.FIRE);
		phone.waitFor("LearnRulesScreen", 2000);
	}

	/** The examples' options menu, its first item (Play). */
	private static void play() throws Exception {
		phone.key(Phone.SOFT_LEFT);
		phone.key(Phone.FIRE);
	}

	@Test
	public void aLessonDownloadsAndItsExampleDownloadsAndPlaysToItsEnd() throws Exception {
		openLessons();
		// Opens the first lesson; Yes agrees to its download.
		phone.key(Phone.FIRE);
		phone.command("Yes");
		Object details = phone.waitFor("TajweedDetailsScreen", 10000);
		List<String> text = Files.readAllLines(new File(LESSON, "text.txt").toPath(), StandardCharsets.UTF_8);
		// Only the lines before the first "#" are kept; a text without "#" would make subList
		// throw.
		assertEquals(text.subList(0, text.indexOf("#")), Phone.get(details, "rawLines"));
		assertTrue(new File(phone.appDir(), "Rules/EX/1/titles").isFile());

		phone.key(Phone.RIGHT);
		Object examples = phone.waitFor("LessonList", 2000);
		assertEquals(1, ((Vector<?>) Phone.call(examples, "getItems")).size());
		// Agreeing to the download shows the success alert, then the list again.
		play();
		phone.command("Yes");
		phone.waitFor("Alert", 5000);
		phone.waitFor("LessonList", 5000);
		assertEquals(new File(LESSON, "1.mp3").length(), new File(phone.appDir(), "Rules/EX/1/1.mp3").length());

		play();
		Object player = Phone.get(phone.waitFor("VideoPlayerCanvas", 3000), "player");
		assertNotNull(player);
		phone.waitFor("LessonList", 5000);
		// 0 is Player.CLOSED.
		assertEquals(0, Phone.call(player, "getState")); // closed at its end
	}

	@Test
	public void anExampleTheBackendLacksEndsOnTheErrorKeepingNothing() throws Exception {
		openLessons();
		// The second lesson.
		phone.key(Phone.DOWN);
		phone.key(Phone.FIRE);
		phone.command("Yes");
		phone.waitFor("TajweedDetailsScreen", 10000);
		// The host ends whatever alert is current when the success alert's 2 s timer runs out.
		Thread.sleep(2000);
		phone.key(Phone.RIGHT);
		phone.waitFor("LessonList", 2000);
		// Lesson 2's second example, a video, is not in its folder on the backend.
		phone.key(Phone.DOWN);
		play();
		phone.command("Yes");
		phone.waitForError(5000);
		// After the failure only the titles file is left in the lesson's folder.
		assertEquals("[titles]", Arrays.toString(new File(phone.appDir(), "Rules/EX/2").list()));

		// The unmarked third example keeps the rows after it in step: the fourth downloads as a video.
		phone.waitFor("LessonList", 5000);
		// From the second row to the fourth.
		phone.key(Phone.DOWN);
		phone.key(Phone.DOWN);
		play();
		phone.command("Yes");
		phone.waitFor("Alert", 5000);
		phone.waitFor("LessonList", 5000);
		// The fourth keeps the ".mp4" of its "v" title, so the unmarked third did not shift the
		// rows.
		assertEquals(new File(LESSON, "1.mp3").length(), new File(phone.appDir(), "Rules/EX/2/4.mp4").length());

		// Stop during the fifth's download ends its task, back on the list, keeping nothing.
		phone.key(Phone.DOWN);
		play();
		phone.command("Yes");
		Thread.sleep(700); // the task waits 300 ms, then downloads
		// Stop's label is the dictionary's string 36.
		phone.command((String) Phone.call(Phone.get(phone.app(), "language"), "getString", 36));
		// Up to 5 s for the task to end.
		for (int i = 0; i < 50 && downloading(); i++) {
			Thread.sleep(100);
		}
		assertFalse("the download task ended", downloading());
		phone.settle();
		assertEquals("unnamed.LessonList", phone.currentName()); // no success shown
		// The part of the large file already written is removed too.
		assertFalse(new File(phone.appDir(), "Rules/EX/2/5.mp3").exists());
	}

	@Test
	public void backLeavesThePlayerEvenWithoutAPlayer() throws Exception {
		Object list = phone.current();
		// Lesson and example 9 have no downloaded file, so the canvas starts without a player.
		phone.show(phone.make("unnamed.VideoPlayerCanvas", list, "9", "9", "9", ".mp4"));
		phone.command("Back");
		assertEquals(list, phone.current());
	}

	@Test
	public void aRuleArticlePagesForwardAndBack() throws Exception {
		openLessons();
		phone.key(Phone.LEFT); // the rules tab
		Object rules = phone.waitFor("AhkamRulesList", 2000);
		// The first two titles have no icon and are drawn flush; from the third on, each is indented past its icon.
		Strings g = new Strings();
		Phone.call(rules, "paintItems", g);
		Vector<?> titles = (Vector<?>) Phone.call(rules, "getItems");
		assertEquals(g.x.get(titles.get(0)), g.x.get(titles.get(1)));
		// Titles 3 and 4 sit at the same x, past their icons.
		assertEquals(g.x.get(titles.get(3)), g.x.get(titles.get(2)));
		assertNotEquals(g.x.get(titles.get(0)), g.x.get(titles.get(2)));
		phone.key(Phone.DOWN);
		phone.key(Phone.FIRE);
		Object article = phone.waitFor("ArticleScreen", 2000);
		int last = (Integer) Phone.get(article, "pageCount") - 1;
		assertTrue("the article is longer than a page", last > 0);
		// One Down more than the pages needs, so a press past the end must stay on the last page.
		for (int i = 0; i <= last; i++) {
			phone.key(Phone.DOWN);
		}
		// currentPage is a static field of ArticleScreen.
		assertEquals(last, phone.getStatic("unnamed.ArticleScreen", "currentPage"));
		phone.key(Phone.UP);
		assertEquals(last - 1, phone.getStatic("unnamed.ArticleScreen", "currentPage"));
		phone.key(Phone.SOFT_RIGHT);
		phone.waitFor("AhkamRulesList", 2000);
	}
}
