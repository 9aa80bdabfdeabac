/*
 * A Runnable that deletes downloaded word-meaning files for the suras picked in a SuraSelector
 * list. It shows the selector's progress alert first. If write access is denied, the list is
 * empty, or no entry is selected, it returns to the selector's return screen, clears
 * Quran.instance.pressLock and shows an error alert. For each selected sura it deletes every
 * numbered aya file in that sura's memory-card folder for the current word-meaning language, then
 * the folder itself. After all selected suras it shows the result and refreshes the list through
 * SuraSelector's static helpers.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

import main.LanguageStore;
import main.Quran;

final class WordMeaningDeleter implements Runnable
{
    private final SuraSelector selector;

    WordMeaningDeleter(SuraSelector selector)
    {
        this.selector = selector;
    }

    public final void run()
    {
        SuraSelector.showProgressAlert(selector);

        FileConnection folder = null;
        // When write access is denied, the task goes straight back to the return screen with the
        // generic error alert and deletes nothing.
        if (Quran.instance.isDeniedWriteAccess())
        {
            try
            {
                Quran.instance.display.setCurrent(SuraSelector.getReturnScreen(selector));
                Quran.instance.pressLock = false;
                Thread.sleep(100);
                Quran.instance.showErrorAlert(SuraSelector.getReturnScreen(selector));
            }
            catch (InterruptedException ex)
            {
                ex.printStackTrace();
            }
        }
        else if (selector.size() == 0)
        {
            try
            {
                Quran.instance.display.setCurrent(SuraSelector.getReturnScreen(selector));
                Quran.instance.pressLock = false;
                Thread.sleep(100);
                Quran.instance.showErrorAlert(LanguageStore.language == LanguageStore.ARABIC ? "لا يوجد عناصر مختارة" : "No items selected");
            }
            catch (InterruptedException ex)
            {
                ex.printStackTrace();
            }
        }
        else
        {
            try
            {
                boolean[] result = new boolean[selector.size()];
                // Fills result with one flag per list entry; a selectedCount of zero or less means
                // nothing was picked.
                int selectedCount = selector.getSelectedFlags(result);
                selector.setSelectedFlags(result);

                Thread.sleep(300);

                if (selectedCount <= 0)
                {
                    Quran.instance.display.setCurrent(SuraSelector.getReturnScreen(selector));
                    Quran.instance.pressLock = false;
                    try
                    {
                        Thread.sleep(100);
                    }
                    catch (InterruptedException ex)
                    {
                        ex.printStackTrace();
                    }
                    Quran.instance.showErrorAlert(LanguageStore.language == LanguageStore.ARABIC ? "لا يوجد عناصر مختارة" : "No items selected");
                }
                else
                {
                    for (int i = 0; i < result.length; i++)
                    {
                        System.out.println("chocie: " + result[i]);
                        if (result[i])
                        {
                            // findSuraIndex gives a zero-based position for the entry's label, so
                            // adding 1 yields the sura number used in folder and file names, and
                            // suraSizes is read at sura - 1.
                            int sura = SuraSelector.findSuraIndex(selector, selector.getString(i)) + 1;

                            String dir = System.getProperty("fileconn.dir.memorycard");

                            // The folder connection is reassigned per sura, and closed once the
                            // sura is done.
                            folder = (FileConnection) Connector.open(dir +
                                    (Quran.instance.wordMeaningSelect == 1 ? "ASGAQuran/wMeaning/ar/" : "ASGAQuran/wMeaning/ur/") +
                                    sura + "/");

                            for(int ayaCount = 0; ayaCount < SuraSelector.suraSizes[sura - 1]; ayaCount ++)
                            {
                                // For sura 2 and ayaCount 0 the name ends in ar/2/2_1 or ur/2/2_1,
                                // and the loop covers ayas 1 through suraSizes[1]. The name is
                                // kept on the selector's pendingName field.
                                selector.pendingName = System.getProperty("fileconn.dir.memorycard") +
                                (Quran.instance.wordMeaningSelect == 1 ? "ASGAQuran/wMeaning/ar/" : "ASGAQuran/wMeaning/ur/") + sura + "/" + sura + "_" + (ayaCount + 1);

                                FileConnection ayaFile = null;
                                try
                                {
                                    // Connector.open with no mode opens READ_WRITE, which delete
                                    // needs; files that do not exist are passed over.
                                    ayaFile = (FileConnection) Connector.open(selector.pendingName);
                                    if (ayaFile.exists())
                                    {
                                        ayaFile.delete();
                                    }
                                }
                                finally
                                {
                                    // Each aya connection is closed even if delete throws; the
                                    // exception still reaches the outer catch and ends the whole
                                    // run.
                                    if (ayaFile != null)
                                    {
                                        try
                                        {
                                            ayaFile.close();
                                        }
                                        catch (IOException e)
                                        {
                                            e.printStackTrace();
                                        }
                                    }
                                }                                
                            }

                            // Under JSR-75, delete on a directory that still holds files throws
                            // IOException; any file besides the numbered aya files would end the
                            // run here with the error alert and skip the remaining suras.
                            if (folder.exists())
                            {
                                folder.delete();
                            }
                            folder.close();
                        }
                    }

                    // Reached only after every selected sura is processed; the list is then
                    // refreshed.
                    selector.showResult(SuraSelector.getReturnScreen(selector), SuraSelector.getReturnScreen(selector));
                    SuraSelector.refreshSuras(selector);
                }
            }
            catch (SecurityException se)
            {
                // SecurityException comes from the platform refusing file access; the user is
                // returned to the return screen with the error alert, as with IOException below.
                try
                {
                    Quran.instance.display.setCurrent(SuraSelector.getReturnScreen(selector));
                    Quran.instance.pressLock = false;
                    Thread.sleep(100);
                    Quran.instance.showErrorAlert(SuraSelector.getReturnScreen(selector));
                }
                catch (InterruptedException ex)
                {

                }

            }
            catch (IOException e)
            {
                e.printStackTrace();
                try
                {
                    Quran.instance.display.setCurrent(SuraSelector.getReturnScreen(selector));
                    Quran.instance.pressLock = false;
                    Thread.sleep(100);
                    Quran.instance.showErrorAlert(SuraSelector.getReturnScreen(selector));
                }
                catch (InterruptedException ex)
                {

                }
            }
            catch (InterruptedException ex)
            {
                ex.printStackTrace();
            }
            finally
            {
                // close the folder connection
                if (folder != null)
                {
                    try
                    {
                        // A folder already closed after its sura is closed again here, which has
                        // no effect under the Generic Connection Framework; this close matters
                        // when an exception left the folder open.
                        folder.close();
                    }
                    catch (IOException ex)
                    {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }
}
