/*
 * Downloads the word-meaning files for each entry selected in a SuraSelector and writes them to
 * one memory-card folder per sura, under ar or ur by Quran.instance.wordMeaningSelect. It shows
 * the selector's progress alert, then reads the selection flags and stores them back. For each
 * selected sura it creates the folder and fetches suraSizes[sura - 1] files, saving each through
 * the selector. An empty list, no selection, a failed download or an I/O or permission error
 * returns to the selector's return screen with pressLock cleared and an alert. A full run ends in
 * showResult.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

import main.LanguageStore;
import main.Quran;

final class DownloadTask2 implements Runnable
{
	private final SuraSelector owner;

	DownloadTask2(SuraSelector owner)
	{
		this.owner = owner;
	}

	public final void run()
	{
		SuraSelector.showProgressAlert(owner);
		FileConnection connection = null;

		// An empty list ends the task at once with a no-items alert.
		if (owner.size() == 0)
		{
			try
			{
				Quran.instance.display.setCurrent(SuraSelector.getReturnScreen(owner));
      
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
		try
		{
			// getSelectedFlags fills the array and returns how many entries are set. A count of
			// zero takes the same no-items path as an empty list.
			boolean[] selected = new boolean[owner.size()];
			int selectedCount = owner.getSelectedFlags(selected);
			owner.setSelectedFlags(selected);
			Thread.sleep(300L);

			if (selectedCount > 0)
			{
				for (int j = 0; j < selected.length; j++)
				{
					System.out.println("choice[x]: " + selected[j]);

					if (selected[j])
					{
						// findSuraIndex gives a 0-based position, so sura holds the 1-based number
						// used in folder names, URLs and suraSizes[sura - 1]. A name found at
						// position 4 gives sura 5.
						int sura = SuraSelector.findSuraIndex(owner, owner.getString(j)) + 1;
						String folderPath = System.getProperty("fileconn.dir.memorycard") + (Quran.instance.wordMeaningSelect == 1 ? "ASGAQuran/wMeaning/ar/" + sura + "/" : "ASGAQuran/wMeaning/ur/" + sura + "/");
      
						connection = (FileConnection)Connector.open(folderPath);

						if (!connection.exists())
							connection.mkdir();

						// One file per word position: sura 5 with 7 entries fetches 5_1 to 5_7.
						for (int n = 0; n < SuraSelector.suraSizes[sura - 1]; n++)
						{
							String url = "http://www.quran-files.example/backend/Quran_WAP/wMeaning/s40/" + (Quran.instance.wordMeaningSelect == 1 ? "ar/" : "ur/") + sura + "/" + sura + "_" + (n + 1);
      
							System.out.println("donwload link:  " + url);

							// Outside download mode nothing is fetched, and the sura folder is
							// deleted only when it exists and is empty, so a folder just made
							// above does not linger.
							if (owner.downloadMode)
							{
								ByteArrayOutputStream data = SuraSelector.downloadBytesFor(owner, url);

								if (data != null)
								{
									owner.pendingName = ((Quran.instance.wordMeaningSelect == 1 ? "ASGAQuran/wMeaning/ar/" : "ASGAQuran/wMeaning/ur/") + sura + "/" + sura + "_" + (n + 1));

									// A failed save ends the task here, with no alert from this
									// code and no showResult. The finally block still closes the
									// connection.
									if (!SuraSelector.saveDataFor(owner, data, owner.pendingName))
										return;
								}
								else
								{
									try
									{
										// A failed download deletes the sura folder, shows an
										// alert and ends the task, without the result screen.
										connection.delete();
										Quran.instance.display.setCurrent(SuraSelector.getReturnScreen(owner));
       
										  Quran.instance.pressLock = false;
										Thread.sleep(100L);
										Quran.instance.showErrorAlert(SuraSelector.getReturnScreen(owner));
									}
									catch (InterruptedException ie)
									{
									}
									return;
								}
							}
							else if (connection.exists() && !connection.list().hasMoreElements())
								connection.delete();

						}
						connection.close();
						connection = null;

					}

				}

				owner.showResult(SuraSelector.getReturnScreen(owner), SuraSelector.getReturnScreen(owner));
			}
			else
			{
				Quran.instance.display.setCurrent(SuraSelector.getReturnScreen(owner));
    
				  Quran.instance.pressLock = false;
				Thread.sleep(100L);
				Quran.instance.showErrorAlert(LanguageStore.language == LanguageStore.ARABIC ? "لا يوجد عناصر مختارة": "No items selected");
			}
		}
		catch (SecurityException se)
		{
			// A permission error also deletes the sura folder whose connection is open. An I/O
			// error, handled below, leaves the folder in place.
			try
			{
				if (connection != null)
					connection.delete();
				Quran.instance.display.setCurrent(SuraSelector.getReturnScreen(owner));
				  Quran.instance.pressLock = false;
				Thread.sleep(100L);
				Quran.instance.showErrorAlert(SuraSelector.getReturnScreen(owner));
			}
			catch (IOException ioe)
			{
			}
			catch (InterruptedException ie)
			{
			}
		}
		catch (IOException e)
		{
			try
			{
				Quran.instance.display.setCurrent(SuraSelector.getReturnScreen(owner));
				Quran.instance.pressLock = false;
				Thread.sleep(100L);
				Quran.instance.showErrorAlert(SuraSelector.getReturnScreen(owner));
			}
			catch (InterruptedException ie)
			{
			}
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Each sura's connection is closed once it is done; this closes the one a task ends in.
			if (connection != null)
				try
				{
					connection.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
		}
	}
}
