/*
 * Downloads a missing file once the user agrees to it. showConfirmAlert asks first, and on confirm
 * commandAction starts a worker thread running DownloadTask3, which reaches fetchContent,
 * saveToFile, the return screen and the cancel command through the static accessors at the end.
 * fetchContent reads an HTTP response fully into memory, and saveToFile writes it to the memory
 * card. fetchTexts asks the server for a list of URLs parsed out of its reply. The connection
 * field holds the current HTTP connection and is nulled when a fetch ends.
 * Quran.instance.pressLock gates the confirmation commands, and on failure each method returns to
 * returnScreen, clears pressLock and shows an error alert.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Gauge;

import main.LanguageStore;
import main.Quran;

public final class FileDownloader2 implements CommandListener {

    /**
     * Created anew by each showConfirmAlert call and matched by identity in commandAction, so both
     * are null until that call.
     */
    private Command confirmCommand, declineCommand;
    /**
     * Http Connection used to download the file.
     */
    HttpConnection connection = null;
    /**
     * The Thread Used To Download
     */
    private Thread worker = null;
    /**
     * Screen shown again after a confirm, a decline or any failure.
     */
    private Displayable returnScreen;
    /**
     * Only read back through fileTypeOf; nothing in this class acts on it.
     */
    private int fileType;
    /**
     * Read once at construction and appended to the fetchTexts query as is; a null value is
     * appended as the text null.
     */
    private String platform = System.getProperty("microedition.platform");

    /**
     * Set by showProgress and read back through cancelCommandOf; null before showProgress runs.
     */
    private Command cancelCommand;

    public FileDownloader2(Displayable returnScreen, int fileType) {
        this.returnScreen = returnScreen;
        this.fileType = fileType;
    }

    /**
     * Writes the buffered bytes to fileName under the memory-card root and returns whether the
     * save counts as done. It returns false without writing when write access is denied, when free
     * space is short, or on a security or I/O error, each time after showing an error alert over
     * returnScreen.
     */
    private boolean saveToFile(ByteArrayOutputStream byteArrayOutput,
            String fileName) {
        FileConnection fcon1 = null;
        DataOutputStream fOut1 = null;
        boolean stat = false;
        // 1 while the free-space check passes, 0 once it fails; it decides whether anything is
        // written.
        int sizeflag = 1;
        int size;

        if (Quran.instance.isDeniedWriteAccess()) {

            try {
                Quran.instance.display.setCurrent(returnScreen);
                Quran.instance.pressLock = false;
                Thread.sleep(100);
                Quran.instance.showErrorAlert(returnScreen);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        } else {
            try {

                byte[] array = byteArrayOutput.toByteArray();
                size = array.length;

                // The free space is asked of the card folder: a file not yet created may report 0.
                fcon1 = (FileConnection) Connector.open(System.getProperty("fileconn.dir.memorycard"));
                long free = fcon1.availableSize();
                fcon1.close();
                fcon1 = (FileConnection) Connector.open(System.getProperty("fileconn.dir.memorycard")
                        + fileName);

                // keep at least 50 KB free on the memory card
                if (free > (size + (50 * 1024))) {
                    sizeflag = 1;
                } else {

                    Quran.instance.display.setCurrent(returnScreen);
                    Quran.instance.pressLock = false;
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Quran.instance.showErrorAlert();
                    sizeflag = 0;
                    stat = false;

                }

                if (sizeflag == 1) {

                    // An existing file of that name is neither checked nor overwritten, and the
                    // save still reports success.
                    if (!fcon1.exists()) {

                        fcon1.create();

                        fOut1 = new DataOutputStream(fcon1.openDataOutputStream());

                        fOut1.write(array);

                    }

                    stat = true;
                } else {
                    stat = false;
                }
            } catch (SecurityException e) {
                // A SecurityException, such as file access refused by the platform, leaves stat
                // false and falls through to the final return.
                try {

                    Quran.instance.display.setCurrent(returnScreen);

                    Quran.instance.pressLock = false;
                    Thread.sleep(100);
                    Quran.instance.showErrorAlert(returnScreen);

                    Quran.instance.display.setCurrent(returnScreen);
                    stat = false;
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            } catch (IOException ex) {
                try {

                    Quran.instance.display.setCurrent(returnScreen);
                    Quran.instance.pressLock = false;
                    Thread.sleep(100);
                    Quran.instance.showErrorAlert(returnScreen);

                    stat = false;
                } catch (InterruptedException ex1) {
                    ex1.printStackTrace();
                }
                // This early return still runs the finally block below before false is returned.
                return false;
            } finally {
                // The input buffer is closed here as well, so callers must not reuse it after
                // saving. A file whose writing failed is deleted, so the next save writes it anew.
                try {
                    if (!stat && fOut1 != null) {
                        fOut1.close();
                        fcon1.delete();
                    }
                    if (fcon1 != null) {
                        fcon1.close();
                    }
                    if (fOut1 != null) {
                        fOut1.close();
                    }
                    if (byteArrayOutput != null) {
                        byteArrayOutput.close();
                    }
                } catch (IOException ex) {

                }
                System.gc();
            }
        }
        return stat;
    }

    /**
     * Opens url for reading, keeps the connection in the shared field and copies the whole
     * response body into a new in-memory buffer that it returns. Any failure, a non-200 status
     * included, shows an error alert over returnScreen and returns null, so a null result means
     * the user has already been told.
     */
    private ByteArrayOutputStream fetchContent(String url) {

        DataOutputStream fOut = null;
        InputStream httpIn = null;
        ByteArrayOutputStream byteArrayOutput = null;

        try {

            connection = (HttpConnection) Connector.open(url, Connector.READ);
            // An error status is a failure like any other: its body is not the file.
            if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            httpIn = connection.openInputStream();
            byteArrayOutput = new ByteArrayOutputStream();
            fOut = new DataOutputStream(byteArrayOutput);
            // read() returns -1 only at end of stream, which ends the loop; each byte is appended
            // through fOut into byteArrayOutput.
            int nextByte = httpIn.read();

            while (nextByte != -1) {

                fOut.write(nextByte);
                nextByte = httpIn.read();

            }

        } catch (SecurityException e) {
            try {
                Quran.instance.display.setCurrent(returnScreen);
                Quran.instance.pressLock = false;
                Thread.sleep(100);
                Quran.instance.showErrorAlert(returnScreen);

                // The finally block still closes the connection and streams before null is
                // returned.
                return null;
            } catch (InterruptedException ex) {

                return null;
            }
        } catch (Exception e) {
            try {
                Quran.instance.display.setCurrent(returnScreen);
                Quran.instance.pressLock = false;
                Thread.sleep(100);
                Quran.instance.showErrorAlert(returnScreen);

                return null;
            } catch (InterruptedException ex) {

                return null;
            }
        } finally {

            // Nulling the field marks that no fetch is in progress; a close that throws leaves it
            // set.
            if (connection != null) {
                try {
                    connection.close();
                    connection = null;
                } catch (IOException ioe) {
                }
            }

            if (httpIn != null) {
                try {
                    httpIn.close();
                } catch (IOException ioe) {
                }
            }
            if (fOut != null) {
                try {
                    fOut.close();
                } catch (IOException ex) {
                }
            }


            System.gc();
        }
        return byteArrayOutput;

    }


    /**
     * Acts only while pressLock is set, which showConfirmAlert does. The first command clears it,
     * so a second press cannot start a second download. Confirm returns to returnScreen and starts
     * the worker thread; decline returns there and sets pressLock again.
     */
    public final void commandAction(Command cmd, Displayable displayable) {

        if (Quran.instance.pressLock) {

            Quran.instance.pressLock = false;
            if (cmd == confirmCommand) {

                Quran.instance.display.setCurrent(returnScreen);

                worker = new Thread(new DownloadTask3(this));
                worker.start();

            } else if (cmd == declineCommand) {
                Quran.instance.display.setCurrent(returnScreen);
                Quran.instance.pressLock = true;
            }

        }

    }

    /**
     * Asks the texts service for the parts of fileName, sending the Tajweed setting and the
     * platform string in the query, and returns the URLs parsed from the reply. It shows an error
     * alert and returns null when the request or parsing fails. It also returns null when closing
     * the connection or stream throws, even after a good parse.
     */
    public final String[] fetchTexts(String fileName) {
        InputStream httpIn = null;
        String[] urls = null;
        try {

            connection = (HttpConnection) Connector.open("http://www.app-server.example/backend/Quran_WAP/texts40.php"
                    + "?appli_id=2"
                    + "&req_id=" + Quran.instance.Tajweed
                    + "&req_data=" + fileName
                    + "&type=1"
                    + "&v=2.00"
                    + "&platform=" + platform);

            httpIn = connection.openInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream output = new DataOutputStream(bytes);

            int nextByte = httpIn.read();

            while (nextByte != -1) {

                output.write(nextByte);
                nextByte = httpIn.read();

            }
            // Decoded with the platform's default character encoding.
            String pageData = new String(bytes.toByteArray());

            urls = parseUrls(pageData);
        } catch (SecurityException ex1) {
            try {

                Quran.instance.display.setCurrent(returnScreen);
                Quran.instance.pressLock = false;
                Thread.sleep(100);
                Quran.instance.showErrorAlert(returnScreen);

                return null;
            } catch (InterruptedException ex) {
                ex.printStackTrace();
                return null;
            }
        } catch (Exception ex1) {
            try {
                Quran.instance.display.setCurrent(returnScreen);
                Quran.instance.pressLock = false;
                Thread.sleep(100);
                Quran.instance.showErrorAlert(returnScreen);

                return null;
            } catch (InterruptedException ex) {

                return null;
            }
        } finally {

            if (connection != null) {
                try {
                    connection.close();
                    connection = null;
                } catch (IOException ioe) {
                    urls = null;
                }
            }

            if (httpIn != null) {
                try {
                    httpIn.close();

                } catch (IOException ioe) {
                    urls = null;
                }
            }

            System.gc();
        }

        return urls;
    }

    /**
     * Keeps the text from the first <QuranText> on. Only if that text, once trimmed, ends with
     * </QuranText> does it collect each URL element's body, trimmed, in order. Example:
     * "x<QuranText><URL> a </URL><URL>b</URL></QuranText>" gives {"a", "b"}, while non-space text
     * after the closing tag gives null.
     */
    private static String[] parseUrls(String pageData) {
        System.out.println("Parse=" + pageData);
        Vector urlParts = new Vector();

        // With no <QuranText> in the reply, indexOf gives -1 and substring throws; fetchTexts
        // catches that and returns null.
        pageData = pageData.substring(pageData.indexOf("<QuranText>"));
        pageData = pageData.trim();
        if (pageData.startsWith("<QuranText>") && pageData.endsWith("</QuranText>")) {
            // Each pass takes the first URL element and cuts the text just past its </URL>, so the
            // loop ends when no <URL> is left.
            while (pageData.indexOf("<URL>") != -1) {
                int startIndex = pageData.indexOf("<URL>") + "<URL>".length();
                int endindex = pageData.indexOf("</URL>");
                int nextStart = pageData.indexOf("</URL>") + "</URL>".length();

                String urlpart = pageData.substring(startIndex, endindex);
                pageData = pageData.substring(nextStart);

                urlParts.addElement(urlpart);
            }

            String[] urls = new String[urlParts.size()];
            for (int i = 0; i < urls.length; i++) {
                urls[i] = urlParts.elementAt(i).toString().trim();
            }
            System.gc();

            return urls;


        }




        return null;
    }

    /**
     * Shows a modal confirmation asking whether to download the missing file, with OK and CANCEL
     * commands handled by commandAction. pressLock is set so that commandAction will act. The
     * alert is not shown if an Alert is already current.
     */
    public final void showConfirmAlert() {

        Alert alert = new Alert(Quran.instance.language.getString(4),
                LanguageStore.language == LanguageStore.ARABIC ? "الملف غير موجود  \n هل تريد تنزيله" : "The file is not exist\n Download it?",
                null,
                AlertType.CONFIRMATION);

        alert.setTimeout(Alert.FOREVER);

        confirmCommand = new Command(Quran.instance.language.getString(2),
                Command.OK, 1);
        declineCommand = new Command(Quran.instance.language.getString(3),
                Command.CANCEL, 1);

        alert.addCommand(confirmCommand);
        alert.addCommand(declineCommand);

        alert.setCommandListener(this);

        Quran.instance.pressLock = true;

        if (!(Quran.instance.display.getCurrent() instanceof Alert)) {
            Quran.instance.display.setCurrent(alert);
        }

    }

    /**
     * Shows a modal alert with a continuously running indefinite gauge and a cancel command. The
     * command is stored on the downloader so it can be read back through cancelCommandOf.
     */
    static void showProgress(final FileDownloader2 downloader) {

        Alert alertMsg = new Alert(null);
        Gauge gauge = new Gauge(null, false, Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING);
        gauge.setLayout(Gauge.LAYOUT_DEFAULT);
        alertMsg.setString(Quran.instance.language.getString(14));

        alertMsg.setIndicator(gauge);
        alertMsg.setTimeout(Alert.FOREVER);

        downloader.cancelCommand = new Command(Quran.instance.language.getString(36), Command.CANCEL, 1);
        alertMsg.addCommand(downloader.cancelCommand);
        alertMsg.setCommandListener(new DownloadCancelListener2(downloader));
        Quran.instance.display.setCurrent(alertMsg);

    }

    // Accessors used by the download task and the cancel listener.

    static Command cancelCommandOf(FileDownloader2 owner) {
        return owner.cancelCommand;
    }

    static Displayable returnScreenOf(FileDownloader2 owner) {
        return owner.returnScreen;
    }

    static Thread workerOf(FileDownloader2 owner) {
        return owner.worker;
    }

    /**
     * Clears the worker field whatever thread is passed, and always returns null.
     */
    static Thread clearWorker(FileDownloader2 owner, Thread thread) {
        owner.worker = null;
        return null;
    }

    static int fileTypeOf(FileDownloader2 owner) {
        return owner.fileType;
    }

    /**
     * Package-level entry to fetchContent, with the same null-on-failure result.
     */
    static ByteArrayOutputStream download(FileDownloader2 owner, String url) {
        return owner.fetchContent(url);
    }

    /**
     * Package-level entry to saveToFile; the call closes byteArrayOutput.
     */
    static boolean save(FileDownloader2 owner, ByteArrayOutputStream byteArrayOutput, String fileName) {
        return owner.saveToFile(byteArrayOutput, fileName);
    }
}
