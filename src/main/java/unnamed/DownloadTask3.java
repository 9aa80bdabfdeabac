package unnamed;

import java.io.ByteArrayOutputStream;

import main.Quran;

/**
 * Downloads every URL listed in the text fetched for the owner's items. Files go into the Mogawed
 * or NotMogawed folder depending on the Tajweed flag.
 */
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
            // An interrupt during this pause ends the run with an error alert.
            Thread.sleep(300);
            String fileUrl = Quran.instance.textManger.getText(FileDownloader2.getItems(owner)).trim();
            String urls[] = owner.fetchTexts(fileUrl);
            if(urls != null){          
                for(int i=0; i<urls.length;i++){
                	// Keeps the text after the last '/', so "a/b/x.dat" is saved as "x.dat".
                	savePath= new StringBuffer().append((Quran.instance.Tajweed ==1) ? "ASGAQuran/Mogawed/"	: "ASGAQuran/NotMogawed/").append(urls[i].substring(urls[i].lastIndexOf('/') + 1)).toString();
                	ByteArrayOutputStream bo = FileDownloader2.fetchContent(owner,urls[i]);
                    // A failed fetch or save stops the remaining URLs. The finally block still
                    // runs.
                    if (bo == null) return;
                    if(! FileDownloader2.saveToFile(owner,bo, savePath)) break;
                }
            }
        } catch (InterruptedException ie) {
			try {
				Quran.instance.display.setCurrent(FileDownloader2.getParent(owner));
				Quran.instance.pressLock = false;
				Thread.sleep(100);
				Quran.instance.showErrorAlert();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}catch (SecurityException e) {
			try {
				Quran.instance.display.setCurrent(FileDownloader2.getParent(owner));
				Quran.instance.pressLock = false;
				Thread.sleep(100);
				Quran.instance.showErrorAlert();
			} catch (InterruptedException ie) {
				e.printStackTrace();
			}
		}finally {
            // Always runs, including after a cancel, and resets the text manager after 200 ms.
            try {
                Thread.sleep(200);
                Quran.instance.textManger.reset();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        
    }

}
