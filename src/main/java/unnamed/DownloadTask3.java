/*
 * Runs on a worker thread to fetch a set of page files for a FileDownloader2 and save each one
 * under the memory card folder chosen by the Tajweed setting. It shows the owner's progress alert,
 * reads a URL from the shared text manager and asks the owner for the list of file URLs. It then
 * downloads and saves each file in order and ends with a success alert. Errors show an error alert
 * over the owner's return screen, and the text manager is cleared at the end in every case.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

import main.LanguageStore;
import main.Quran;

final class DownloadTask3 implements Runnable
{
    private final FileDownloader2 owner;
    
    DownloadTask3(FileDownloader2 fileDloader){
        owner = fileDloader;
    }

    public final void run() {
    	String savePath;
        FileDownloader2.showProgress(owner);
        try {
            // A short pause before the text is read. An interrupt from the cancel listener here
            // goes to the InterruptedException handler.
            Thread.sleep(300);
            String fileUrl = Quran.instance.textManger.getText(FileDownloader2.fileTypeOf(owner)).trim();
            String urls[] = owner.fetchTexts(fileUrl);
            // A null list ends the run with no alert from this method.
            if(urls != null){          
                // The page folder may not exist yet; mkdir makes only this last level.
                FileConnection folder = (FileConnection) Connector.open(System.getProperty("fileconn.dir.memorycard") + ((Quran.instance.Tajweed ==1) ? "ASGAQuran/Mogawed/" : "ASGAQuran/NotMogawed/"));
                if (!folder.exists()) folder.mkdir();
                folder.close();
                for(int i=0; i<urls.length;i++){
                	// Each file keeps the name after the last '/' of its URL: pages/p12.png is
                	// saved as ASGAQuran/Mogawed/p12.png when Tajweed is 1.
                	savePath= new StringBuffer().append((Quran.instance.Tajweed ==1) ? "ASGAQuran/Mogawed/"	: "ASGAQuran/NotMogawed/").append(urls[i].substring(urls[i].lastIndexOf('/') + 1)).toString();
                	ByteArrayOutputStream bo = FileDownloader2.download(owner,urls[i]);
                    // The first failed download or save ends the run. Files saved before it stay
                    // on the card and no success alert follows.
                    if (bo == null) return;
                    if(! FileDownloader2.save(owner,bo, savePath)) return;
                }
                // Every file is saved: back to the return screen behind a short success alert.
                Alert alert = new Alert(Quran.instance.language.getString(4), LanguageStore.language == LanguageStore.ARABIC ? "تم التنزيل بنجاح" : "Download Success", null, AlertType.CONFIRMATION);
                alert.setTimeout(2000);
                Quran.instance.pressLock = false;
                Quran.instance.display.setCurrent(alert, FileDownloader2.returnScreenOf(owner));
            }
        } catch (InterruptedException ie) {
			try {
				Quran.instance.display.setCurrent(FileDownloader2.returnScreenOf(owner));
				Quran.instance.pressLock = false;
				Thread.sleep(100);
				Quran.instance.showErrorAlert();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} catch (IOException e) {
			try {
				Quran.instance.display.setCurrent(FileDownloader2.returnScreenOf(owner));
				Quran.instance.pressLock = false;
				Thread.sleep(100);
				Quran.instance.showErrorAlert(FileDownloader2.returnScreenOf(owner));
			} catch (InterruptedException ie) {
				ie.printStackTrace();
			}
		}catch (SecurityException e) {
			try {
				Quran.instance.display.setCurrent(FileDownloader2.returnScreenOf(owner));
				Quran.instance.pressLock = false;
				Thread.sleep(100);
				Quran.instance.showErrorAlert();
			} catch (InterruptedException ie) {
				ie.printStackTrace();
			}
		}finally {
            // Runs after success and failure alike, so the shared text is cleared even when the
            // run stopped early.
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Quran.instance.textManger.clear();
        }
        
    }

}
