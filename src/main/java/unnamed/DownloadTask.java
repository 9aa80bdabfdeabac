/*
 * Runs one file download for a FileDownloader, reading its mode, platform, name prefix and file
 * name and setting its savePath. It shows the owner's progress alert, waits 300 ms, and when mode
 * is not -1 calls downloadToFile. The boolean result selects between deleting the partial file
 * with an error alert and showing a two-second success alert. Each of these outcomes, and each
 * caught exception, returns the display to the owner's parent screen and clears
 * Quran.instance.pressLock.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

import main.LanguageStore;
import main.Quran;

final class DownloadTask implements Runnable {

    private final FileDownloader owner;

    DownloadTask(FileDownloader fileDownloader) {
        owner = fileDownloader;
    }

    public final void run() {
        FileDownloader.showProgressAlert(owner);

        try {
            Thread.sleep(300L);
            if (owner.mode != -1) {
                String url = "http://www.quran-downloads.example/backend/RPKG10/qplug2.php?lang=" + LanguageStore.language + "&pid=" + "2" + "&resid=" + "1" + "&platid=" + "1" + "&manid=" + "3" + "&model=" + owner.platform + "&v=" + "4.00" + "&shop=" + "1" + "&cont=" + (owner.mode) + "&filename=" + owner.namePrefix + owner.fileName;
                System.out.println("download video link:  " + url);
                // The mode is both the cont parameter and a folder name, so mode 2, prefix "x_"
                // and file "a.mp4" give "ASGAQuran/Rules/EX/2/x_a.mp4".
                owner.savePath = "ASGAQuran/Rules/EX/" + (owner.mode) + "/" + owner.namePrefix + owner.fileName;
                // An IOException while opening or deleting the partial file falls to the outer
                // catch, which shows the error alert.
                if (!owner.downloadToFile(url, owner.savePath)) {

                    // remove the partially written file
                    String path = System.getProperty("fileconn.dir.memorycard") + owner.savePath;
                    FileConnection connection = (FileConnection) Connector.open(path);
                    if (connection.exists()) {
                        connection.delete();
                    }
                    connection.close();

                    try {
                        Quran.instance.display.setCurrent(FileDownloader.getParentScreen(owner));
                        Quran.instance.pressLock = false;
                        Thread.sleep(100L);
                        Quran.instance.showErrorAlert();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        Quran.instance.display.setCurrent(FileDownloader.getParentScreen(owner));
                        Quran.instance.pressLock = false;
                        Thread.sleep(100L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // Passing the parent screen makes the display return there after the 2000 ms
                    // timeout.
                    Alert alert = new Alert(Quran.instance.language.getString(4), "", null, AlertType.CONFIRMATION);
                    alert.setString(LanguageStore.language == LanguageStore.ARABIC ? "تم التنزيل بنجاح" : "Download Success");
                    alert.setTimeout(2000);
                    Quran.instance.pressLock = false;
                    Quran.instance.display.setCurrent(alert, FileDownloader.getParentScreen(owner));
                }

                return;
            }
        } catch (IOException e) {
            try {
                Quran.instance.display.setCurrent(FileDownloader.getParentScreen(owner));
                Quran.instance.pressLock = false;
                Thread.sleep(100L);
                Quran.instance.showErrorAlert();
            } catch (InterruptedException interrupted) {
                e.printStackTrace();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();

            try {
                Quran.instance.display.setCurrent(FileDownloader.getParentScreen(owner));
                Quran.instance.pressLock = false;
                Thread.sleep(100L);
                Quran.instance.showErrorAlert();
            } catch (InterruptedException interrupted) {
                e.printStackTrace();
            }
        } catch (SecurityException e) {
            try {
                Quran.instance.display.setCurrent(FileDownloader.getParentScreen(owner));
                Quran.instance.pressLock = false;
                Thread.sleep(100L);
                // Only this branch passes the parent screen to showErrorAlert, and an interrupted
                // pause here is ignored silently.
                Quran.instance.showErrorAlert(FileDownloader.getParentScreen(owner));
            } catch (InterruptedException interrupted) {
            }
        }

    }

}
