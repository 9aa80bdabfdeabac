package quran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import harness.Phone;

/** Tajweed lessons downloaded from the backend stand-in, their examples, and the rules. */
public class TajweedTest {

	private static final File LESSON = new File("stubs/backend/data/lessons/1");
	private static Phone phone;

	@BeforeClass
	public static void start() throws Exception {
		phone = Phone.start();
		phone.backend();
		phone.openBehindChecks();
	}

	/** The grid's Tajweed item (slot 1 in English; a new grid starts at slot 5), by the pop-up's Open. */
	private static void openLessons() throws Exception {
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
		phone.key(Phone.FIRE);
		phone.command("Yes");
		Object details = phone.waitFor("TajweedDetailsScreen", 10000);
		List<String> text = Files.readAllLines(new File(LESSON, "text.txt").toPath(), StandardCharsets.UTF_8);
		assertEquals(text.subList(0, text.indexOf("#")), Phone.get(details, "rawLines"));
		assertTrue(new File(phone.appDir(), "Rules/EX/1/titles").isFile());

		phone.key(Phone.RIGHT);
		Object examples = phone.waitFor("LessonList", 2000);
		assertEquals(1, ((Vector<?>) Phone.call(examples, "getItems")).size());
		play();
		phone.command("Yes");
		phone.waitFor("Alert", 5000);
		phone.waitFor("LessonList", 5000);
		assertEquals(new File(LESSON, "1.mp3").length(), new File(phone.appDir(), "Rules/EX/1/1.mp3").length());

		play();
		Object player = Phone.get(phone.waitFor("VideoPlayerCanvas", 3000), "player");
		assertNotNull(player);
		phone.waitFor("LessonList", 5000);
		assertEquals(0, Phone.call(player, "getState")); // closed at its end
	}

	@Test
	public void anExampleTheBackendLacksEndsOnTheErrorKeepingNothing() throws Exception {
		openLessons();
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
		assertEquals("[titles]", Arrays.toString(new File(phone.appDir(), "Rules/EX/2").list()));
	}

	@Test
	public void backLeavesThePlayerEvenWithoutAPlayer() throws Exception {
		Object list = phone.current();
		phone.show(phone.make("unnamed.VideoPlayerCanvas", list, "9", "9", "9", ".mp4"));
		phone.command("Back");
		assertEquals(list, phone.current());
	}

	@Test
	public void aRuleArticlePagesForwardAndBack() throws Exception {
		openLessons();
		phone.key(Phone.LEFT); // the rules tab
		phone.waitFor("AhkamRulesList", 2000);
		phone.key(Phone.DOWN);
		phone.key(Phone.FIRE);
		Object article = phone.waitFor("ArticleScreen", 2000);
		int last = (Integer) Phone.get(article, "pageCount") - 1;
		assertTrue("the article is longer than a page", last > 0);
		for (int i = 0; i <= last; i++) {
			phone.key(Phone.DOWN);
		}
		assertEquals(last, phone.getStatic("unnamed.ArticleScreen", "currentPage"));
		phone.key(Phone.UP);
		assertEquals(last - 1, phone.getStatic("unnamed.ArticleScreen", "currentPage"));
		phone.key(Phone.SOFT_RIGHT);
		phone.waitFor("AhkamRulesList", 2000);
	}
}
