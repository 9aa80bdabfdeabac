/*
 * Runnable that builds a VideoPlayerCanvas for one surah, starts its playback and makes it the
 * current screen, so a back action can return to previousScreen.
 */
package unnamed;

import javax.microedition.lcdui.Displayable;

import main.Quran;

public final class ScreenLoader implements Runnable {

	Displayable previousScreen;

	Thread thread;

	String info;

	int surahNumber;

	String surahName;

	String tag;

	public ScreenLoader(int surahNo, String name, Displayable prev, String data) {
		thread = null;
		surahNumber = surahNo;
		surahName = name;
		previousScreen = prev;
		info = data;
	}

	public final void run() {
		// The surah number, as text, is passed as both the first and second string argument.
		VideoPlayerCanvas playerCanvas = new VideoPlayerCanvas(previousScreen, Integer.toString(surahNumber),
				Integer.toString(surahNumber), surahName, tag);
		playerCanvas.startPlayback();
		Quran.instance.display.setCurrent(playerCanvas);

	}
}
