/*
 * Downloads search parts 1 to 50 through its DownloadStarter owner and skips any part whose number
 * already appears in the owner's items. Each part is saved under ASGAQuran/search/ with its number
 * as the file name. Every part advances the shared progress count shown in the alert. When all
 * parts are done, a SearchCanvas is shown through showSuccess.
 */
package unnamed;

import java.io.ByteArrayOutputStream;

import main.LanguageStore;
import main.Quran;

final class SearchDownloadTask implements Runnable
{
	private final DownloadStarter owner;

	SearchDownloadTask(DownloadStarter owner)
	{
		super();
		this.owner = owner;
	}
	
	public final void run()
	{
		DownloadStarter.showProgress(owner);
		// Base query carrying the language code and the device platform; each request appends the
		// part number and "&se=1".
		owner.label = "http://www.quran-app.example/backend/RPKG10/qplug.php?lang=" + LanguageStore.language +
		"&pid=" + "2" + "&resid=1&platid=1&manid=3" +
				"&model=" + owner.platform + "&v=4.00&shop=1&filename=";
		if (owner.label != null)
		{
			owner.enabled = true;
			if (owner.enabled)
			{
				owner.enabled = false;
				int i;
				// fetch every search part that is not stored yet
				for (i = 1; i <= 50; i++)
				{
					// A part is fetched only while the owner is still running. A null fetch ends
					// the run with no success screen, and a failed save clears running and stops.
					if (DownloadStarter.isRunning(owner) && !DownloadStarter.getItems(owner).contains(i + ""))
					{
						ByteArrayOutputStream baos = DownloadStarter.fetchContent(owner,
								owner.label + i + "&se=1");

						if (baos == null)
							return;

						DownloadStarter.setRunning(owner, DownloadStarter.saveToFile(owner, baos, "ASGAQuran/search/" + i));
						if (!DownloadStarter.isRunning(owner))
							return;
					}
					// Skipped parts count toward progress too; the alert text is updated only
					// while progress does not exceed total.
					DownloadStarter.progress++;
					if (DownloadStarter.getAlert(owner) != null && DownloadStarter.progress <= DownloadStarter.total)
					{
						DownloadStarter.getAlert(owner).setString(Quran.instance.language.getString(14)
								+ "\n" +
								DownloadStarter.progress +
								Quran.instance.language.getString(91) +
								DownloadStarter.total);
					}
				}
				if (!DownloadStarter.isRunning(owner))
					return;
				owner.returnToCaller = true;

				owner.showSuccess(new SearchCanvas(DownloadStarter.getParent(owner)), DownloadStarter.getParent(owner));
			}

			else
			{
				DownloadStarter.setRunning(owner, false);
			}
		}
	}
}
