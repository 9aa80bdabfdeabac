package unnamed;

import main.LanguageStore;
import main.Quran;

/**
 * Background task that downloads the .mp3 and .dat files of each selected sura into the reciter's
 * audio folder on the memory card, and marks each completed sura as downloaded.
 */
final class AudioDownloadTask implements Runnable
{
	private final SuraSelectScreen owner;

	AudioDownloadTask(SuraSelectScreen owner)
	{
		this.owner = owner;
	}

	public final void run()
	{
		SuraSelectScreen.showProgressAlert(owner);
		// One flag per list row; a return of 0 from getSelectedFlags means nothing is chosen.
		boolean[] selected = new boolean[owner.size()];

		// An empty list, or one with nothing chosen, goes back with the "No items selected" alert.
		if (owner.size() == 0 || owner.getSelectedFlags(selected) == 0)
		{
			try
			{
				Quran.instance.display.setCurrent(SuraSelectScreen.getPreviousScreen(owner));
				// pressLock is cleared on every path back to the previous screen, and the alert
				// follows after a 100 ms pause.
				Quran.instance.pressLock = false;
				Thread.sleep(100L);
				Quran.instance.showErrorAlert(LanguageStore.language == LanguageStore.ARABIC ? "لا يوجد عناصر مختارة": "No items selected");
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			return;
		}

		SurahAudioInfo info = SuraSelectScreen.getDownloadState(owner);
		int narratorId = info.getNarrator();
		String[] extensions = { ".mp3", ".dat" };

		for (int j = 0; j < selected.length; j++)
		{
			if (selected[j])
			{
				// The row's text, not its position, gives the sura: its index in the sura table
				// plus 1.
				int sura = SuraSelectScreen.indexOfSura(owner, owner.getString(j)) + 1;

				// The .mp3 is fetched before the .dat, and the sura is marked only after both.
				for (int k = 0; k < extensions.length; k++)
				{
					// The status text holds the file being written, so a cancel can delete it.
					String path = SuraSelectScreen.setStatusText(owner, "ASGAQuran/Audio/" + narratorId + "/" + sura + extensions[k]);
					// The remote name is the translated name, then the sura, then the extension,
					// for example name + "2.mp3".
					boolean done = owner.downloadFile(info.getTranslatedName() + sura + extensions[k], path);

					// Cancel is checked before the result, so a download broken by a cancel shows
					// the cancelled alert, not the error.
					if (SuraSelectScreen.isCancelled(owner))
					{
						SuraSelectScreen.showCancelledAlert(SuraSelectScreen.getPreviousScreen(owner));
						return;
					}
					// A failed file ends the task back on the previous screen with the error alert.
					if (!done)
					{
						try
						{
							Quran.instance.display.setCurrent(SuraSelectScreen.getPreviousScreen(owner));
							Quran.instance.pressLock = false;
							Thread.sleep(100L);
							Quran.instance.showErrorAlert(SuraSelectScreen.getPreviousScreen(owner));
						}
						catch (InterruptedException e)
						{
							e.printStackTrace();
						}
						return;
					}
				}

				// Both files are on the card: the sura can be played without a restart.
				Quran.instance.manager.markSuraDownloaded(narratorId, sura);
			}
		}

		// Reached only when every selected sura's files were saved.
		owner.showSuccessAlert(SuraSelectScreen.getPreviousScreen(owner));
	}
}
