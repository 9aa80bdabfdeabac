/*
 * Presents a multiple-choice list of suras for managing word-meaning folders on the memory card.
 * In download mode it lists suras with no folder yet; otherwise it lists those already present.
 * The constructor fills downloadedFlags by scanning the folder for the chosen language, then
 * appends names to match. The action command hands the work to a DownloadTask2 or a
 * WordMeaningDeleter on a new thread, and those reach private state through the static helpers at
 * the end. Errors send the user back to returnScreen with an error alert.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;

import main.LanguageStore;
import main.Quran;
import main.SuraNames;

public final class SuraSelector extends List implements CommandListener {
    private Command backCommand;
    private Command actionCommand;
    private Command helpCommand;
    private Displayable returnScreen;
    private boolean[] checked;
    private boolean[] marked;
    /**
     * Set only while downloadData is transferring; the finally block there closes and clears it.
     */
    private HttpConnection httpConnection;
    String pendingName;
    private Command stopCommand;
    /**
     * One flag per sura, at index sura number minus one. It is 0 when no folder was found and
     * nonzero once scanDownloadedSuras has seen a folder for that sura.
     */
    private byte[] downloadedFlags;
    public static int[] suraSizes = {2, 252, 144, 155, 115, 127, 142, 54, 111, 76, 78, 73, 35, 36, 30, 79, 66, 64, 40, 55,
            53, 53, 46, 56, 40, 59, 48, 61, 44, 36, 22, 16, 55, 35, 32, 31, 42, 31, 48, 51, 33, 34, 37, 16, 21, 26, 24,
            25, 15, 16, 16, 14, 15, 16, 18, 19, 24, 20, 20, 15, 10, 8, 8, 11, 12, 11, 14, 14, 12, 11, 10, 11, 9, 12, 8,
            12, 10, 8, 9, 7, 5, 4, 8, 5, 5, 3, 4, 5, 7, 4, 3, 4, 2, 2, 2, 4, 2, 5, 2, 3, 2, 2, 1, 2, 2, 1, 2, 1, 2, 1, 2,
            1, 1, 2};
    /**
     * Chooses both which suras are listed and which worker the action command starts.
     */
    boolean downloadMode;
    /**
     * Holds the most recent worker; each action press starts another thread and overwrites this
     * reference.
     */
    Thread workerThread;

    /**
     * The title and command labels depend on LanguageStore.language, and the rows depend on the
     * scan. A card with no sura folders lists every sura in download mode and none in delete mode.
     */
    public SuraSelector(Displayable returnScreen, boolean downloadMode) {
        super(LanguageStore.language == LanguageStore.ARABIC ? "\u0627\u062e\u062a\u064a\u0627\u0631 \u0633\u0648\u0631\u0629" : "select sura", Choice.MULTIPLE);
        new Hashtable();
        httpConnection = null;
        new Vector();
        this.returnScreen = returnScreen;
        downloadedFlags = new byte[114];

        for (short index = 0; index < downloadedFlags.length; index++) {

            downloadedFlags[index] = 0;

        }
        
        this.downloadMode = downloadMode;
        // Must run before the rows are appended, since the append loop reads the flags it sets.
        scanDownloadedSuras();

        // download mode lists missing suras, delete mode lists present ones
        for (int i = 0; i < downloadedFlags.length; i++) {

            if (downloadMode) {

                if (downloadedFlags[i] == 0) {

                    append(SuraNames.names[i], null);

                    continue;

                }

                continue;

            }
            
            // Delete mode: any nonzero flag, -1 or 1, means a folder exists.
            if (downloadedFlags[i] != 0) {

                append(SuraNames.names[i], null);

                continue;

            }
            
        }

        // Sized from size() after the appends, so each array has one slot per visible row, not per
        // sura. Row 0 is the first listed sura, which need not be sura 1. Every row starts checked
        // and unmarked.
        checked = new boolean[size()];
        marked = new boolean[size()];

        for (int i = 0; i < size(); i++) {

            checked[i] = true;
            marked[i] = false;

        }

        String label;
        // Back and the action share priority 1 while help has priority 2, which the device may use
        // to order them in its menu.
        backCommand = new Command(Quran.instance.language.getString(34), Command.EXIT, 1);
        if (downloadMode) {

            label = LanguageStore.language == LanguageStore.ARABIC ? "\u062a\u0646\u0632\u064a\u0644" : "Download";

        } else {

            label = LanguageStore.language == LanguageStore.ARABIC ? "\u062d\u0630\u0641" : "Delete";
            
        }

        actionCommand = new Command(label, Command.SCREEN, 1);
        helpCommand = new Command(LanguageStore.language == LanguageStore.ARABIC ? "\u062a\u0639\u0644\u064a\u0645\u0627\u062a" : "Help", Command.OK, 2);
        new Command(
                LanguageStore.language == LanguageStore.ARABIC ? "\u0625\u0644\u063a\u0627\u0621 \u062a\u062d\u062f\u064a\u062f \u0627\u0644\u0643\u0644" : "Unmark All", Command.SCREEN,
                2);
        addCommand(backCommand);
        addCommand(actionCommand);
        addCommand(helpCommand);
        setCommandListener(this);

    }

    /**
     * Fills downloadedFlags from the folder listing under "ar/" when wordMeaningSelect is 1, and
     * under "ur/" otherwise. Without write access nothing is scanned, the flags stay as they were,
     * and the user is sent to returnScreen with an error alert.
     */
    private void scanDownloadedSuras() {
        if (Quran.instance.isDeniedWriteAccess()) {
            try {
                Quran.instance.display.setCurrent(returnScreen);
                Quran.instance.pressLock = false;
                Thread.sleep(100L);
                Quran.instance.showErrorAlert(returnScreen);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            FileConnection connection;
            connection = null;
            try {
                byte state;
                short parsedSura;
                String firstSegment;
                // A missing folder is created and left empty, so every flag stays at zero.
                connection = (FileConnection) Connector.open(System.getProperty("fileconn.dir.memorycard")
                        + "ASGAQuran/wMeaning/" + (Quran.instance.wordMeaningSelect == 1 ? "ar/" : "ur/"));
                if (!connection.exists()) {
                    connection.mkdir();
                } else {
                    // each sura folder is named by its number
                    for (Enumeration items = connection.list(); items.hasMoreElements();) {
                        String entry = ((String) items.nextElement()).toLowerCase();
                        // Only directory entries, which end in '/', count; plain files in the
                        // folder are skipped.
                        if (entry.endsWith("/")) {
                            firstSegment = entry.substring(0, entry.indexOf("/"));
                            // A name that is not a number, or one outside the array's range,
                            // throws a runtime exception that none of the catch blocks below
                            // handle; the finally block still closes the connection.
                            parsedSura = Short.parseShort(firstSegment);
                            state = downloadedFlags[parsedSura - 1];
                            // A flag moves from 0 to -1 on the first folder seen for a sura and
                            // from -1 to 1 on a second sighting. For example, folder "7/" turns
                            // index 6 from 0 to -1. The constructor treats any nonzero value as
                            // present.
                            if (state == 0)
                                downloadedFlags[parsedSura - 1] = -1;
                            else if (state == -1)
                                downloadedFlags[parsedSura - 1] = 1;
                        }
                    }
                }
                // The finally block below still closes the connection on this return.
                return;
            } catch (SecurityException ex) {
                try {
                    // Deletion runs before the screen change. If delete throws IOException, the
                    // screen change and the alert are both skipped.
                    if (connection != null && connection.exists())
                        connection.delete();
                    Quran.instance.display.setCurrent(returnScreen);
                    Quran.instance.pressLock = false;
                    Thread.sleep(100L);
                    Quran.instance.showErrorAlert(returnScreen);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                }
                return;
                
            } catch (IOException e) {
                try {
                    // Here the error alert is shown without a return screen, unlike the security
                    // path.
                    if (connection != null && connection.exists())
                        connection.delete();
                    Quran.instance.showErrorAlert();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                return;
            } finally {
                try {
                    if (connection != null)
                        connection.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The action runs in a new thread so that blocking file and network work stays off the event
     * thread that delivers commands; this method returns at once.
     */
    public final void commandAction(Command command, Displayable displayable) {
        if (command == actionCommand) {
            System.out.println("size is : " + size());
            if (downloadMode) {
                workerThread = new Thread(new DownloadTask2(this));
                workerThread.start();
            } else {
                System.out.println("size in delte:  " + size());
                workerThread = new Thread(new WordMeaningDeleter(this));
                workerThread.start();
            }
        } else if (command == helpCommand) {
            if (LanguageStore.language == 0) {
                Quran.instance.display.setCurrent(new HelpMenu(this));
            } else {
                Quran.instance.display.setCurrent(new HelpMenu(this));
            }
        } else if (command == backCommand)
            Quran.instance.display.setCurrent(returnScreen);
    }

    /**
     * Writes the buffer to the card root plus suffix. It returns true when the file was written or
     * already existed, and false on denied access, low space or any exception. The exception paths
     * delete the target before alerting, so a partly written file does not remain.
     */
    private boolean saveFile(ByteArrayOutputStream buffer, String suffix) {
        FileConnection connection = null;
        // Set to 0 only by the low-space check; it gates the create-and-write step.
        int canWrite = 1;
        DataOutputStream dataOutputStream = null;
        boolean saved = false;
        if (Quran.instance.isDeniedWriteAccess()) {
            try {
                if (connection != null)
                    connection.delete();
                Quran.instance.display.setCurrent(returnScreen);
                Quran.instance.pressLock = false;
                Thread.sleep(100L);
                Quran.instance.showErrorAlert(returnScreen);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            saved = false;
        } else {
            try {
                byte[] bytes = buffer.toByteArray();
                String path = System.getProperty("fileconn.dir.memorycard");
                connection = (FileConnection) Connector.open(path + suffix);
                // The free space is asked of the app's folder, which exists, not of the new file.
                FileConnection folder = (FileConnection) Connector.open(path + "ASGAQuran/");
                long available = folder.availableSize();
                folder.close();
                // keep 50 KB free beyond the file itself
                if (available <= bytes.length + 51200) {
                    Quran.instance.display.setCurrent(returnScreen);
                    Quran.instance.pressLock = false;
                    Thread.sleep(100L);
                    Quran.instance.showErrorAlert();
                    canWrite = 0;
                    saved = false;
                }

                if (canWrite != 0) {
                    // An existing file is left untouched and still reported as saved.
                    if (connection.exists())
                        saved = true;
                    else {
                        connection.create();
                        dataOutputStream = new DataOutputStream(connection.openDataOutputStream());
                        dataOutputStream.write(bytes);
                    }

                    saved = true;
                }

            } catch (SecurityException e) {
                try {
                    if (connection != null)
                        connection.delete();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                try {
                    Quran.instance.display.setCurrent(returnScreen);
                    Quran.instance.pressLock = false;
                    Thread.sleep(100L);
                    Quran.instance.showErrorAlert(returnScreen);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
                saved = false;
            } catch (Exception e) {
                try {
                    if (connection != null)
                        connection.delete();
                    Quran.instance.display.setCurrent(returnScreen);
                    Quran.instance.pressLock = false;
                    Thread.sleep(100L);
                    Quran.instance.showErrorAlert(returnScreen);
                } catch (IOException ex) {
                    e.printStackTrace();
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
                saved = false;
            } finally {
                try {
                    if (connection != null)
                        connection.close();
                    if (dataOutputStream != null)
                        dataOutputStream.close();
                    // The caller's buffer is closed here as well; closing a ByteArrayOutputStream
                    // has no effect on its contents.
                    if (buffer != null)
                        buffer.close();
                } catch (IOException ex) {
                }
                System.gc();
            }
        }

        return saved;
    }

    /**
     * Reads the whole response body into memory and returns the buffer. It returns null on any
     * exception, or when the body text contains "404 Not Found".
     */
    private ByteArrayOutputStream downloadData(String url) {
        DataOutputStream dataOutputStream = null;
        InputStream inputStream = null;

        try {
            // The connection is kept in a field so HttpCancelListener can reach it through
            // getHttpConnection and cancel the transfer.
            httpConnection = (HttpConnection) Connector.open(url, Connector.READ);
            inputStream = httpConnection.openInputStream();
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            // read() returns -1 at end of stream. Bytes are written one at a time, so memory holds
            // the full file before anything is saved.
            for (int data = inputStream.read(); data != -1; data = inputStream.read()) {
                dataOutputStream.write(data);
            }
            byte[] bytes = byteArrayOutputStream.toByteArray();
            // The full body is decoded with the platform default encoding only for this search.
            String validationString = new String(bytes);
            // a server error page is not a valid download
            if (validationString.indexOf("404 Not Found") < 0)
                return byteArrayOutputStream;
        } catch (SecurityException e) {
            try {
                Quran.instance.display.setCurrent(returnScreen);
                Quran.instance.pressLock = false;
                Thread.sleep(100L);
                Quran.instance.showErrorAlert(returnScreen);
            } catch (InterruptedException e1) {
            }
            return null;
        } catch (Exception e) {
            try {
                Quran.instance.display.setCurrent(returnScreen);
                Quran.instance.pressLock = false;
                Thread.sleep(100L);
                Quran.instance.showErrorAlert(returnScreen);
            } catch (InterruptedException e1) {
            }

            return null;
        } finally {
            // Clearing the field after close means later getHttpConnection callers see no transfer
            // to cancel.
            if (httpConnection != null) {
                try {
                    httpConnection.close();
                    httpConnection = null;
                } catch (IOException e) {
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
            if (dataOutputStream != null) {
                try {
                    dataOutputStream.close();
                } catch (IOException e) {
                }
            }
            System.gc();
        }
        return null;
    }

    /**
     * Shows progressScreen first and pauses 100 ms. It then shows an alert whose success text
     * depends on downloadMode; the alert times out after 2000 ms and the display moves on to
     * nextScreen.
     */
    public final void showResult(Displayable nextScreen, Displayable progressScreen) {
        try {
            Quran.instance.display.setCurrent(progressScreen);
            Quran.instance.pressLock = false;
            Thread.sleep(100L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        String message;
        
        if (downloadMode){
        	 message = LanguageStore.language == LanguageStore.ARABIC ? "\u062a\u0645 \u0627\u0644\u062a\u0646\u0632\u064a\u0644 \u0628\u0646\u062c\u0627\u062d" : "Download Success";
        }
        else{
       	 message = LanguageStore.language == LanguageStore.ARABIC ? "\u062a\u0645 \u0627\u0644\u062d\u0630\u0641 \u0628\u0646\u062c\u0627\u062d" : "delete Sucess";
       }
        Alert alert = new Alert(Quran.instance.language.getString(4), "", null, AlertType.CONFIRMATION);
        alert.setString(message);
        alert.setTimeout(2000);
        Quran.instance.pressLock = false;
        Quran.instance.display.setCurrent(alert, nextScreen);
    }

    /**
     * Shows an alert with an indefinite, continuously running gauge, which animates without
     * measured progress. It carries a single cancel-type command and stays up until code replaces
     * it or that command is handled.
     */
    static void showProgressAlert(SuraSelector selector) {
       Alert alert = new Alert(null);
       Gauge gauge = new Gauge(null, false, Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING);
       gauge.setLayout(Item.LAYOUT_DEFAULT);
      alert.setString(Quran.instance.language.getString(14));
       alert.setIndicator(gauge);
       // Alert.FOREVER keeps the alert until its command is used.
       alert.setTimeout(Alert.FOREVER);
       // Created fresh on each call and stored so the cancel listener can match it through
       // getStopCommand.
       selector.stopCommand = new Command(Quran.instance.language.getString(36), Command.CANCEL, 1);
       alert.addCommand(selector.stopCommand);
        alert.setCommandListener(new HttpCancelListener(selector));
       Quran.instance.display.setCurrent(alert);
   }

    /**
     * Case-insensitive linear search of SuraNames.names. It returns 0 both when the first name
     * matches and when nothing matches, so a caller cannot tell these apart.
     */
    static int findSuraIndex(SuraSelector selector, String name) {
        for (int i = 0; i < SuraNames.names.length; i++) {
            if (SuraNames.names[i].equalsIgnoreCase(name))
                return i;
        }

        return 0;
    }

    /**
     * The static helpers from here on give other classes in this package access to a selector's
     * private state and methods.
     */
    static ByteArrayOutputStream downloadBytesFor(SuraSelector selector, String url) {
        return selector.downloadData(url);
    }

    static boolean saveDataFor(SuraSelector selector, ByteArrayOutputStream buffer, String suffix) {
        return selector.saveFile(buffer, suffix);
    }

    static Displayable getReturnScreen(SuraSelector selector) {
        return selector.returnScreen;
    }

    /**
     * Rescans into the existing downloadedFlags. Flags only move from 0 to -1 to 1, so a folder
     * removed since the last scan does not reset its flag.
     */
    static void refreshSuras(SuraSelector selector) {
        selector.scanDownloadedSuras();
    }

    static Command getStopCommand(SuraSelector selector) {
        return selector.stopCommand;
    }

    /**
     * Returns null when no transfer is running, since downloadData clears the field in its finally
     * block.
     */
    static HttpConnection getHttpConnection(SuraSelector selector) {
        return selector.httpConnection;
    }

    /**
     * Clears the field without closing the connection, and returns null whatever connection is
     * passed.
     */
    static HttpConnection clearHttpConnection(SuraSelector selector, HttpConnection connection) {
        selector.httpConnection = null;
        return null;
    }
}
