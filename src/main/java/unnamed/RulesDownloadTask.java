/*
 * Downloads a rules file and its titles file for owner.ruleName, saves them on the memory card,
 * then shows a success screen over the owner's parent. It shows progress, waits 300 ms, fetches
 * the rules and saves them to owner.learnPath. Only if that save succeeds does it fetch and save
 * the titles. owner.pending records that the rules were saved. Whatever the outcome, the finally
 * block waits 200 ms and clears textManger.
 */
package unnamed;

import java.io.ByteArrayOutputStream;

import main.LanguageStore;
import main.Quran;

final class RulesDownloadTask implements Runnable {

    private final DownloadStarter owner;

    RulesDownloadTask(DownloadStarter owner) {
        this.owner = owner;
    }

    public final void run() {
        DownloadStarter.showProgress(owner);

        ByteArrayOutputStream textTitles;

        try {
            Thread.sleep(300L);

            // Both requests send the current language, the platform string and ruleName; the
            // second one names the titles file.
            String url = "http://www.app-server.example/backend/RPKG10/qplug.php"
                    + "?lang=" + LanguageStore.language
                    + "&pid=" + "2"
                    + "&resid=1"
                    + "&platid=1"
                    + "&manid=3"
                    + "&model=" + owner.platform
                    + "&v=4.00"
                    + "&shop=1"
                    + "&filename=" + owner.ruleName;

            System.out.println("download link rules files: " + url);

            String titelUrl = "http://www.app-server.example/backend/RPKG10/qplug2.php"
                    + "?lang=" + LanguageStore.language
                    + "&pid=" + "2"
                    + "&resid=1"
                    + "&platid=1"
                    + "&manid=3"
                    + "&model=" + owner.platform
                    + "&v=4.00"
                    + "&shop=1"
                    + "&cont=" + owner.ruleName
                    + "&filename=" + "titles"
                    + "&f=" + owner.ruleName;

            System.out.println("download link for Titels of EX: " + owner.ruleName + "     link is:  " + titelUrl);

            boolean saved;
            ByteArrayOutputStream rules = null;


            rules = DownloadStarter.fetchContent(owner, url);


            // A null result means fetchContent has already shown an error, so nothing more is
            // shown here.
            if (rules != null) {

                saved = DownloadStarter.saveToFile(owner, rules, owner.learnPath);
                if (saved == false) {
                    // Returning here skips the titles and the success screen, but the finally
                    // block still runs.
                    return;
                }

                owner.pending = true;

                textTitles = DownloadStarter.fetchContent(owner, titelUrl);
                // learnPath is overwritten for the titles file, so after this point owner.learnPath
                // no longer points at the rules file.
                owner.learnPath = "ASGAQuran/Rules/EX/" + owner.ruleName + "/titles";

                // A titles file that fails to save does not stop the rules being shown.
                if (textTitles != null) {
                    DownloadStarter.saveToFile(owner, textTitles, owner.learnPath);
                }
            }


            // pending is reset after showing so a later run of the task starts clean.
            if (owner.pending) {
                owner.showSuccess(DownloadStarter.getParent(owner), DownloadStarter.getParent(owner));
                owner.pending = false;
            }



        } catch (SecurityException e) {
            try {
                Quran.instance.display.setCurrent(DownloadStarter.getParent(owner));
                Quran.instance.pressLock = true;
                Thread.sleep(100L);
                Quran.instance.showErrorAlert(DownloadStarter.getParent(owner));
            } catch (InterruptedException ex) {
            }

            return;
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            try {
                Thread.sleep(200L);
                Quran.instance.textManger.clear();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
