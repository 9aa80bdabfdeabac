package main;

import com.nokia.mid.ui.DeviceControl;

import java.util.Vector;

import javax.microedition.lcdui.Displayable;

/**
 * The sura index: a list of the 114 suras; choosing one opens the reader on its first page.
 * It also holds the sura tables shared by the other screens.
 */
public final class SuraNames extends ScrollListCanvas
{
	/**
	 * The 114 sura names, index 0 is sura 1. Callers map a name back to its sura with
	 * equalsIgnoreCase, so every name is different.
	 */
	public static String[] names = { "Al-Fatiha", "Al-Baqara", "Aal-Imran", "An-Nisa",
			"Al-Maida", "Al-Anam", "Al-Araf", "Al-Anfal", "At-Tawba", "Yunus", "Hud", "Yusuf",
			"Ar-Rad", "Ibrahim", "Al-Hijr", "An-Nahl", "Al-Isra", "Al-Kahf", "Maryam", "Ta-Ha",
			"Al-Anbiya", "Al-Hajj", "Al-Muminun", "An-Nur", "Al-Furqan", "Ash-Shuara", "An-Naml",
			"Al-Qasas", "Al-Ankabut", "Ar-Rum", "Luqman", "As-Sajda", "Al-Ahzab", "Saba", "Fatir",
			"Ya-Sin", "As-Saffat", "Sad", "Az-Zumar", "Ghafir", "Fussilat", "Ash-Shura",
			"Az-Zukhruf", "Ad-Dukhan", "Al-Jathiya", "Al-Ahqaf", "Muhammad", "Al-Fath",
			"Al-Hujurat", "Qaf", "Adh-Dhariyat", "At-Tur", "An-Najm", "Al-Qamar", "Ar-Rahman",
			"Al-Waqia", "Al-Hadid", "Al-Mujadila", "Al-Hashr", "Al-Mumtahana", "As-Saff",
			"Al-Jumua", "Al-Munafiqun", "At-Taghabun", "At-Talaq", "At-Tahrim", "Al-Mulk",
			"Al-Qalam", "Al-Haqqa", "Al-Maarij", "Nuh", "Al-Jinn", "Al-Muzzammil",
			"Al-Muddaththir", "Al-Qiyama", "Al-Insan", "Al-Mursalat", "An-Naba", "An-Naziat",
			"Abasa", "At-Takwir", "Al-Infitar", "Al-Mutaffifin", "Al-Inshiqaq", "Al-Buruj",
			"At-Tariq", "Al-Ala", "Al-Ghashiya", "Al-Fajr", "Al-Balad", "Ash-Shams", "Al-Layl",
			"Ad-Duha", "Ash-Sharh", "At-Tin", "Al-Alaq", "Al-Qadr", "Al-Bayyina", "Az-Zalzala",
			"Al-Adiyat", "Al-Qaria", "At-Takathur", "Al-Asr", "Al-Humaza", "Al-Fil", "Quraysh",
			"Al-Maun", "Al-Kawthar", "Al-Kafirun", "An-Nasr", "Al-Masad", "Al-Ikhlas",
			"Al-Falaq", "An-Nas" };

	/**
	 * Page files per sura, index 0 is sura 1: the sura's image count (SuraSelector.suraSizes)
	 * divided by the 5 images a file holds, rounded up. The reader wraps at this table's length.
	 */
	public static int[] pagesPerSurah = { 1, 51, 29, 31, 23, 26, 29, 11, 23, 16, 16, 15, 7, 8,
			6, 16, 14, 13, 8, 11, 11, 11, 10, 12, 8, 12, 10, 13, 9, 8, 5, 4, 11, 7, 7, 7, 9, 7, 10,
			11, 7, 7, 8, 4, 5, 6, 5, 5, 3, 4, 4, 3, 3, 4, 4, 4, 5, 4, 4, 3, 2, 2, 2, 3, 3, 3, 3, 3,
			3, 3, 2, 3, 2, 3, 2, 3, 2, 2, 2, 2, 1, 1, 2, 1, 1, 1, 1, 1, 2, 1, 1, 1, 1, 1, 1, 1, 1,
			1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 };

	/** Key state shared by the reading screens; they set it to 0 once a key has been handled. */
	public static int keyState = 0;

	/**
	 * Screen the right soft key returns to.
	 */
	private Displayable parentScreen;

	public SuraNames(Displayable parentScreen)
	{
		this.parentScreen = parentScreen;
		setViewMode(VIEW_MODE_ANSI);
		setHeaderText(LanguageStore.language == LanguageStore.ARABIC ? "فهرس السور" : "Sura Index");
		setCenterText(Quran.instance.language.getString(35));
		setFooterRightText(Quran.instance.language.getString(34));

		// Rows are added in names order, so the row for names[i] is sura i + 1.
		Vector items = new Vector();
		for (int i = 0; i < names.length; i++)
		{
			items.addElement(names[i]);
		}
		setItems(items);
	}

	/**
	 * The left soft key has no action on this screen.
	 */
	protected final void onLeftSoftKey()
	{
	}

	protected final void onRightSoftKey()
	{
		Quran.instance.display.setCurrent(parentScreen);
	}

	/**
	 * Opens the reader on the chosen sura. When its pages cannot be shown, the reader has already
	 * raised its own prompt, and the loaded pages are released.
	 */
	protected final void onFirePressed()
	{
		// getCurrentIndex counts rows from 1, as InfoScreen's use of it shows, so it is the sura
		// number: the Al-Fatiha row gives 1.
		QuranPageCanvas p = new QuranPageCanvas(getCurrentIndex(), this);
		// canContinue is asked only after loadPages, which decides whether the pages can be shown.
		p.loadPages();
		if (p.canContinue())
		{
			// The reader is made current before the backlight is set, and only on this path.
			Quran.instance.display.setCurrent(p);
			// A Backlight value of 1 keeps the backlight at full level while reading.
			if (Quran.instance.Backlight == 1)
			{
				DeviceControl.setLights(0, 100);
			}
		}
		else
		{
			// The reader is dropped here, so the pages it loaded are released.
			p.clearPages();
		}
	}
}
