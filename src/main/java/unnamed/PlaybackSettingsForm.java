/*
 * Builds the memorization playback form. The reciter list comes from the given SurahAudioInfo
 * vector, the surah list shows only the surahs that reciter has downloaded, and the page lists are
 * sized from a per-surah image count. itemStateChanged keeps these lists and the numeric fields
 * consistent. On Play, commandAction checks the surah's .ast files on the memory card, normalizes
 * the inputs and hands them to a new ReadingScreen, which it shows and starts. The shared
 * Quran.instance.pressLock flag gates commands: the constructor sets it, and commandAction clears
 * it on entry and sets it again on each path that stays on this form.
 */
package unnamed;

import com.nokia.mid.ui.DeviceControl;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;

import main.Quran;

public final class PlaybackSettingsForm extends Form implements CommandListener, ItemStateListener {

	private ChoiceGroup reciterGroup = null;
	private ChoiceGroup surahGroup = null;
	private ChoiceGroup startModeGroup = null;
	private ChoiceGroup startPageGroup = null;
	private ChoiceGroup endPageGroup = null;
	private String[] startPageNumbers = null;
	private String[] endPageNumbers = null;

	private TextField pauseField = null;
	private TextField loopCountField = null;

	private Command backCommand = null;
	private Command playCommand = null;
	private Displayable parentDisplayable = null;

	private String[] reciterNames = null;
	private Vector reciters = null;
	private int pageCount = 0;

	/**
	 * Number of page images for each surah, indexed by zero-based surah index. It sets how many
	 * entries the start and end page lists get and, divided by Quran.instance.imagesPerFile, how
	 * many audio files a surah needs.
	 */
	private int[] imageCountPerSurah = { 2, 252, 144, 155, 115, 127, 142, 54,
			111, 76, 78, 73, 35, 36, 30, 79, 66, 64, 40, 55, 53, 53, 46, 56,
			40, 59, 48, 61, 44, 36, 22, 16, 55, 35, 32, 31, 42, 31, 48, 51, 33,
			34, 37, 16, 21, 26, 24, 25, 15, 16, 16, 14, 15, 16, 18, 19, 24, 20,
			20, 15, 10, 8, 8, 11, 12, 11, 14, 14, 12, 11, 10, 11, 9, 12, 8, 12,
			10, 8, 9, 7, 5, 4, 8, 5, 5, 3, 4, 5, 7, 4, 3, 4, 2, 2, 2, 4, 2, 5,
			2, 3, 2, 2, 1, 2, 2, 1, 2, 1, 2, 1, 2, 1, 1, 2 };

	public PlaybackSettingsForm(Displayable parentDisplayable, Vector reciters) {
		super(main.LanguageStore.language == main.LanguageStore.ARABIC ? "تحفيظ القرآن" : "Quran Memorization");

		this.parentDisplayable = parentDisplayable;
		this.reciters = reciters;

		if (this.reciters != null) {
			reciterNames = new String[this.reciters.size()];

			for (int i = 0; i < this.reciters.size(); i++) {
				reciterNames[i] = ((SurahAudioInfo) this.reciters.elementAt(i))
						.getName();
			}
		}

		reciterGroup = new ChoiceGroup(main.LanguageStore.language == main.LanguageStore.ARABIC ? "القارئ"
				: "Reciter", Choice.POPUP, reciterNames, null);

		if (this.reciters != null && this.reciters.size() != 0) {
			// The initial page count belongs to the first surah in the first reciter's list, which
			// is its lowest-indexed downloaded surah; for example if that is index 2,
			// imageCountPerSurah[2] is 144 and both page lists get entries 1 to 144.
			pageCount = imageCountPerSurah[getSurahIndex(getSurahNames(((SurahAudioInfo) this.reciters
					.elementAt(0)).getDownloadStatus())[0])];

			surahGroup = new ChoiceGroup(main.LanguageStore.language == main.LanguageStore.ARABIC ? "السورة"
					: "Soura", Choice.POPUP, getSurahNames(((SurahAudioInfo) this.reciters
					.elementAt(0)).getDownloadStatus()), null);
		}

		startModeGroup = new ChoiceGroup(main.LanguageStore.language == main.LanguageStore.ARABIC ? "بدء التشغيل"
				: "Start Play", Choice.POPUP, new String[] {
				main.LanguageStore.language == main.LanguageStore.ARABIC ? "من الصفحة" : "From Page",
				main.LanguageStore.language == main.LanguageStore.ARABIC ? "من الآية" : "From Ayaa" }, null);

		startPageGroup = new ChoiceGroup(
				main.LanguageStore.language == main.LanguageStore.ARABIC ? "صفحة البدء" : "Start Page",
				Choice.POPUP);

		fillStartPages(1, pageCount);
		startPageGroup.setSelectedIndex(0, true);

		endPageGroup = new ChoiceGroup(main.LanguageStore.language == main.LanguageStore.ARABIC ? "صفحة الانتهاء"
				: "End Page", Choice.POPUP);

		fillEndPages(1, pageCount);
		// The range starts as the whole surah: the first page as start and the last page as end.
		endPageGroup.setSelectedIndex(pageCount - 1, true);

		// Both numeric fields are capped at two characters; pause starts at 0 and loop count at 1,
		// the same values commandAction uses for an empty field.
		pauseField = new TextField(main.LanguageStore.language == main.LanguageStore.ARABIC ? "مدة الإيقاف "
				: "Pause Period", "0", 2, TextField.NUMERIC);
		loopCountField = new TextField(
				main.LanguageStore.language == main.LanguageStore.ARABIC ? "عدد مرات التشغيل" : "Loop Count", "1", 2,
				TextField.NUMERIC);

		backCommand = new Command(
				Quran.instance.language.getString(34),
				Command.BACK, 0);

		playCommand = new Command(main.LanguageStore.language == main.LanguageStore.ARABIC ? "تشغيل" : "Play",
				Command.OK, 0);

		append(reciterGroup);
		append(surahGroup);
		append(startPageGroup);
		append(endPageGroup);
		append(pauseField);
		append(loopCountField);
		append(startModeGroup);

		addCommand(backCommand);
		addCommand(playCommand);

		setCommandListener(this);
		// Enables commandAction, which ignores commands while this flag is false.
		Quran.instance.pressLock = true;
		setItemStateListener(this);
	}

	private boolean checkAudioFiles() {
		// Audio files sit in a subfolder chosen by the Tajweed setting: Mogawed when it is 1,
		// NotMogawed otherwise.
		String path = System.getProperty("fileconn.dir.memorycard") + "ASGAQuran/"
				+ (Quran.instance.Tajweed == 1 ? "Mogawed/" : "NotMogawed/");

		FileConnection fc = null;
		int count = 0;

		int surah = getSurahIndex(surahGroup.getString(surahGroup
				.getSelectedIndex())) + 1;
		// The required file count is the image count divided by imagesPerFile, rounded up; for
		// example 252 images at 10 per file gives 25 remainder 2, so 26 files.
		int required = imageCountPerSurah[surah - 1] % Quran.instance.imagesPerFile == 0 ? imageCountPerSurah[surah - 1]
				/ Quran.instance.imagesPerFile
				: (imageCountPerSurah[surah - 1] / Quran.instance.imagesPerFile)
						+ 1;

		if (surah == 1 || surah == 114) {
			// Al-Fatiha and An-Nas are not checked
			return true;
		}

		// For surah 113 the number of matching files must equal the required count exactly, and no
		// file of a following surah is looked for.
		if (surah == 113) {
			try {
				fc = (FileConnection) Connector.open(path, Connector.READ);
				Enumeration files = fc.list(surah + "_*.ast", true);

				while (files.hasMoreElements()) {
					String name = (String) files.nextElement();
					// The name is checked again after the list filter so that only names with this
					// surah prefix and the .ast suffix are counted.
					if (name.startsWith(surah + "_") && name.endsWith(".ast")) count++;
				}
				fc.close();

				if (count != required) {
					return false;
				}
				return true;
			} catch (IOException ioe) {
				return false;
			} catch (SecurityException se) {
				// On a SecurityException the parent screen is restored, the press lock released
				// and an error alert shown after a short pause, and failure is reported.
				try {
					Quran.instance.display.setCurrent(parentDisplayable);
					Quran.instance.pressLock = false;
					Thread.sleep(100);

					Quran.instance.showErrorAlert(parentDisplayable);
				} catch (InterruptedException ie) {
				}
				return false;
			}
		}

		try {
			fc = (FileConnection) Connector.open(path, Connector.READ);

			Enumeration files = fc.list(surah + "_*.ast", true);

			while (files.hasMoreElements()) {
				String name = (String) files.nextElement();
				if (name.startsWith(surah + "_") && name.endsWith(".ast")) count++;
			}

			// Other surahs also need the first file of the next surah, (surah + 1)_1.ast, to be
			// present.
			files = fc.list((surah + 1) + "_1.ast", true);
			boolean nextFound = false;
			while (files.hasMoreElements()) {
				nextFound |= ((surah + 1) + "_1.ast").equals(files.nextElement());
			}

			if (nextFound) {
				// Surah 2 passes with one file fewer than required; the others need at least the
				// required count, so extra files do not fail the check.
				if (surah == 2 && count >= required - 1) {
					return true;
				}
				if (surah != 2 && count >= required) {
					return true;
				}
				return false;
			}

			return false;
		} catch (IOException ioe) {
			return false;
		} catch (SecurityException se) {
			try {
				Quran.instance.display.setCurrent(parentDisplayable);
				Quran.instance.pressLock = false;
				Thread.sleep(100);

				Quran.instance.showErrorAlert(parentDisplayable);
			} catch (InterruptedException ie) {
			}
			return false;
		} finally {
			// A failed close returns false from finally, which overrides any result already
			// returned by the try block, including true.
			if (fc != null) {
				try {
					fc.close();
				} catch (IOException ioe) {
					return false;
				}
			}
		}
	}

	/**
	 * Collects, in index order, the names from main.SuraNames.names whose download status byte is
	 * 1; a status array with no entry equal to 1 gives an empty array.
	 */
	private static String[] getSurahNames(byte[] downloadStatus) {
		Vector itemsList = new Vector();

		for (int i = 0; i < downloadStatus.length; i++) {
			if (downloadStatus[i] == 1) {
				itemsList.addElement(main.SuraNames.names[i]);
			}
		}

		String[] items = new String[itemsList.size()];
		itemsList.copyInto(items);

		System.gc();
		
		return items;
	}

	/**
	 * Case-insensitive linear search of main.SuraNames.names; a name that is not found returns 0,
	 * the same as the first surah.
	 */
	private static int getSurahIndex(String surahName) {
		for (int i = 0; i < main.SuraNames.names.length; i++) {
			if (main.SuraNames.names[i].equalsIgnoreCase(surahName)) {
				return i;
			}
		}

		return 0;
	}

	public final void commandAction(Command command, Displayable displayable) {
		// The lock is cleared on entry so that further presses are ignored while this one is
		// handled. Back leaves it cleared, while each failure path on Play sets it again so the
		// user can retry.
		if (!Quran.instance.pressLock) {
			return;
		}

		Quran.instance.pressLock = false;

		if (command == backCommand) {
			destroy();
			Quran.instance.display.setCurrent(parentDisplayable);
			return;
		}

		if (command == playCommand) {
			// start playing
			try {
				if (!checkAudioFiles()) {
					Quran.instance
							.showErrorAlert(main.LanguageStore.language == main.LanguageStore.ARABIC ? "ملفات النص غير موجودة، من فضلك قم بتنزيلها"
									: "Text Files Not Found, Please Download it");
					Quran.instance.pressLock = true;
					return;
				}

				int fromPage = startPageGroup.getSelectedIndex() + 1;
				int toPage = endPageGroup.getSelectedIndex() + 1;

				// An end page before the start is raised to the start, for example start 5 and end
				// 3 becomes 5 to 5, and the end list is updated to show it.
				if (toPage < fromPage) {
					toPage = fromPage;
				}

				endPageGroup.setSelectedIndex(toPage - 1, true);

				// Empty fields fall back to 1 loop and 0 pause, and the values used are written
				// back into the fields.
				int loopCount = loopCountField.getString().length() != 0 ? Integer
						.parseInt(loopCountField.getString())
						: 1;

				loopCountField.setString(loopCount + "");

				int pauseDuration = pauseField.getString().length() != 0 ? Integer
						.parseInt(pauseField.getString())
						: 0;

				pauseField.setString(pauseDuration + "");

				int selectedRecitor = ((SurahAudioInfo) this.reciters
						.elementAt(reciterGroup.getSelectedIndex()))
						.getNarrator();

				// The surah is passed as a one-based number and the start mode as the selected
				// index, 0 for from page and 1 for from ayah.
				ReadingScreen readingScreen = new ReadingScreen(
						getSurahIndex(surahGroup.getString(surahGroup
								.getSelectedIndex())) + 1, this, fromPage,
						toPage, loopCount, pauseDuration, startModeGroup
								.getSelectedIndex(), selectedRecitor);

				// When the reading screen reports it is not healthy, its pages are cleared and
				// this form stays current with the lock released.
				if (!readingScreen.isHealthy()) {
					readingScreen.clearPages();
					Quran.instance.pressLock = true;
					return;
				}

				Quran.instance.display.setCurrent(readingScreen);

				readingScreen.startPlayback();

				// Only when the Backlight setting is 1 is light 0 set to level 100 after playback
				// starts.
				if (Quran.instance.Backlight != 1) {
					return;
				}

				DeviceControl.setLights(0, 100);
			} catch (SecurityException se) {
				Quran.instance.showErrorAlert();
				Quran.instance.pressLock = true;
			}
		}
	}

	/**
	 * Rebuilds the start list with toPage - fromPage + 1 entries labelled from 1; entry i stands
	 * for page i + 1, which is how commandAction reads the selection.
	 */
	private void fillStartPages(int fromPage, int toPage) {
		startPageGroup.deleteAll();

		startPageNumbers = new String[toPage - fromPage + 1];

		for (int i = 0; i < startPageNumbers.length; i++) {
			startPageNumbers[i] = (i + 1) + "";
			startPageGroup.append(startPageNumbers[i], null);
		}
	}

	private void fillEndPages(int fromPage, int toPage) {
		endPageGroup.deleteAll();

		endPageNumbers = new String[toPage - fromPage + 1];

		for (int i = 0; i < endPageNumbers.length; i++) {
			endPageNumbers[i] = (i + 1) + "";
			endPageGroup.append(endPageNumbers[i], null);
		}
	}

	public final void itemStateChanged(Item item) {
		// A new reciter rebuilds the surah list from that reciter's download status, then the
		// surah branch is run directly so the page lists follow the new selection.
		if (item == reciterGroup) {

			int reciterIndex = reciterGroup.getSelectedIndex();
			SurahAudioInfo reciter = (SurahAudioInfo) reciters
					.elementAt(reciterIndex);

			String[] surahNames = getSurahNames(reciter.getDownloadStatus());

			surahGroup.deleteAll();

			if (surahNames != null) {
				for (int i = 0; i < surahNames.length; i++) {
					surahGroup.append(surahNames[i], null);
				}
			}

			itemStateChanged(surahGroup);
			System.gc();

		} else if (item == surahGroup) {
			// The selected surah is found by rebuilding the same name list and taking the selected
			// position in it, which relies on surahGroup holding that list in the same order.
			pageCount = imageCountPerSurah[getSurahIndex(getSurahNames(((SurahAudioInfo) reciters
					.elementAt(reciterGroup.getSelectedIndex()))
					.getDownloadStatus())[surahGroup.getSelectedIndex()])];

			fillStartPages(1, pageCount);
			startPageGroup.setSelectedIndex(0, true);
			fillEndPages(1, pageCount);
			// Both page lists reset to page 1 here, unlike the constructor, which selects the last
			// page as the end.
			endPageGroup.setSelectedIndex(0, true);
		} else if (item == startPageGroup || item == endPageGroup) {
			int fromPage = startPageGroup.getSelectedIndex() + 1;
			int toPage = endPageGroup.getSelectedIndex() + 1;

			if (toPage < fromPage) {
				toPage = fromPage;
			}

			endPageGroup.setSelectedIndex(toPage - 1, true);
		} else if (item == pauseField) {
			// An empty field is left alone while it is being edited; commandAction reads it as 0.
			if (pauseField.getString().length() == 0) {
				return;
			}

			// A lone minus sign, the start of a negative number, counts as negative.
			int pauseDuration = pauseField.getString().equals("-") ? -1 : Integer.parseInt(pauseField.getString());

			// A negative pause is reset to 0.
			if (pauseDuration < 0) {
				pauseField.setString("0");
			}
		} else if (item == loopCountField) {
			// An empty field is left alone while it is being edited; commandAction reads it as 1.
			if (loopCountField.getString().length() == 0) {
				return;
			}

			int loopCount = loopCountField.getString().equals("-") ? -1 : Integer.parseInt(loopCountField.getString());

			// A loop count of zero or less, such as 0 or -5, is reset to 1.
			if (loopCount <= 0) {
				loopCountField.setString("1");
			}
		}
	}

	// Releases the form's items and data before leaving it
	private void destroy() {
		// Called only from the Back branch of commandAction. Every field nulled here is read by
		// the other methods, so they must not run on this form afterwards.
		reciterGroup = null;
		surahGroup = null;
		startModeGroup = null;
		startPageGroup = null;
		endPageGroup = null;
		pauseField = null;
		loopCountField = null;
		reciterNames = null;
		reciters = null;
		imageCountPerSurah = null;
		System.gc();
	}
}
