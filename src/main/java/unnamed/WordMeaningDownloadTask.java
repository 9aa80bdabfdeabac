package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Displayable;

import main.LanguageStore;
import main.Quran;

/**
 * Background download for WordMeaningDownloader: fetches one word-meaning file into its sura
 * folder on the memory card, then shows it after a success alert.
 */
final class WordMeaningDownloadTask implements Runnable
{
	private final WordMeaningDownloader owner;

	WordMeaningDownloadTask(WordMeaningDownloader owner)
	{
		this.owner = owner;
	}

	public final void run()
	{
		WordMeaningDownloader.showProgressAlert(owner);
		Displayable previous = WordMeaningDownloader.getPreviousScreen(owner);
		FileConnection folder = null;
		try
		{
			Thread.sleep(300L);
			// The sura folder is created here, because saveData only creates the file.
			folder = (FileConnection) Connector.open(System.getProperty("fileconn.dir.memorycard")
					+ owner.filePath.substring(0, owner.filePath.lastIndexOf('/') + 1));
			if (!folder.exists())
				folder.mkdir();
			folder.close();
			// Set to null after close so the finally block does not close it a second time.
			folder = null;

			// wordMeaningSelect 1 picks "ar/", any other value "ur/".
			String url = "http://www.quran-files.example/backend/Quran_WAP/wMeaning/s40/"
					+ (Quran.instance.wordMeaningSelect == 1 ? "ar/" : "ur/")
					+ owner.surahPrefix + "/" + WordMeaningDownloader.getFileName(owner);
			// null means the download failed; an empty buffer and a filled one are handled below.
			ByteArrayOutputStream data = WordMeaningDownloader.downloadBytes(owner, url);
			// An empty buffer is the refused-permission case, whose alert is already shown.
			if (data != null && data.size() == 0)
				return;
			if (data == null)
			{
				showFailure(previous);
				return;
			}
			// A failed save has already shown its alert.
			if (!WordMeaningDownloader.saveData(owner, data, owner.filePath))
				return;

			// Reached only after the file has been saved.
			Quran.instance.display.setCurrent(previous);
			Quran.instance.pressLock = false;
			Thread.sleep(100L);
			String title = LanguageStore.language == LanguageStore.ARABIC ? "\u0645\u0639\u0627\u0646\u064a \u0627\u0644\u0643\u0644\u0645\u0627\u062a" : "Word meaning";
			// The screen reads the same card file that was just saved.
			Displayable next = new ArticleScreen(System.getProperty("fileconn.dir.memorycard") + owner.filePath,
					previous, title, true, false, 0, "");
			Alert alert = new Alert(Quran.instance.language.getString(4), LanguageStore.language == LanguageStore.ARABIC ? "\u062a\u0645 \u0627\u0644\u062a\u0646\u0632\u064a\u0644 \u0628\u0646\u062c\u0627\u062d" : "Download Success", null, AlertType.CONFIRMATION);
			alert.setTimeout(2000);
			// After the alert the downloaded meaning is shown, as the reader shows a card file.
			Quran.instance.display.setCurrent(alert, next);
		}
		catch (SecurityException e)
		{
			showFailure(previous);
		}
		catch (IOException e)
		{
			showFailure(previous);
		}
		catch (InterruptedException e)
		{
			// An interrupt only prints; no screen is changed here.
			e.printStackTrace();
		}
		finally
		{
			if (folder != null)
				try
				{
					folder.close();
				}
				catch (IOException e)
				{
				}
		}
	}

	/** Back to the screen the download started from, with the error alert. */
	private static void showFailure(Displayable previous)
	{
		// Same order as the other failure paths: screen, pressLock, a 100 ms pause, then the
		// alert.
		Quran.instance.display.setCurrent(previous);
		Quran.instance.pressLock = false;
		try
		{
			Thread.sleep(100L);
		}
		catch (InterruptedException e)
		{
		}
		Quran.instance.showErrorAlert(previous);
	}
}
