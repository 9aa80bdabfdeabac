package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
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

public final class SuraSelectScreen extends List implements CommandListener {

    private Command backCommand;
    private Command downloadCommand;
    private Command stopCommand;
    private Command helpCommand;
    private Displayable previousScreen;
    private SurahAudioInfo downloadState;

    private HttpConnection connection = null;
    private String statusText = "";
    private boolean[] available;
    private boolean[] selected;
    private boolean cancelled = false;
    private long totalLength;
    Thread downloadThread;

    public SuraSelectScreen(Displayable previousScreen, SurahAudioInfo downloadState) {
        super(LanguageStore.language == LanguageStore.ARABIC ? "إختيار السورة" : "select sura", Choice.MULTIPLE);

        new Hashtable();
        new Vector();

        this.previousScreen = previousScreen;
        this.downloadState = downloadState;

        // Only suras whose status byte is 0 are listed. List positions therefore do not match sura
        // numbers, and indexOfSura maps a shown name back to its place in SuraNames.names.
        byte[] downloadStatus = this.downloadState.getDownloadStatus();
        super.setTitle(LanguageStore.language == LanguageStore.ARABIC ? "إختيار السورة" : "select sura");
        for (int i = 0; i < downloadStatus.length; i++) {
            if (downloadStatus[i] == 0) {
                this.append(SuraNames.names[i], null);
            }
        }

        // These arrays are sized to the entries actually listed, not to the number of suras.
        available = new boolean[size()];
        selected = new boolean[size()];
        for (int i = 0; i < size(); i++) {
            available[i] = true;
            selected[i] = false;
        }

        backCommand = new Command(Quran.instance.language.getString(34), Command.BACK, 1);
        downloadCommand = new Command(LanguageStore.language == LanguageStore.ARABIC
                ? "تنزيل الملفات"
                : "Download files", Command.SCREEN, 1);
        helpCommand = new Command(LanguageStore.language == LanguageStore.ARABIC ? "تعليمات" : "Help", Command.HELP, 2);
        Command unmarkAllCommand = new Command(LanguageStore.language == LanguageStore.ARABIC
                ? "إلغاء تحديد الكل"
                : "Unmark All", Command.SCREEN, 2);

        addCommand(backCommand);
        addCommand(downloadCommand);
        addCommand(helpCommand);
        setCommandListener(this);
    }

    /**
     * Implementation of the <code>CommandListener</code> inteface.
     *
     * @param c A <code>Command</code> object identifying the command.
     * @param s The <code>Displayable</code> on which this event has occurred.
     */
    public final void commandAction(Command c, Displayable s) {
        // if selecting from the menu list or the download command
        if (c == List.SELECT_COMMAND || c == downloadCommand) {
            // The download runs on its own thread so the event thread stays free to show progress
            // and to handle the stop command.
            downloadThread = new Thread(new AudioDownloadTask(this));
            downloadThread.start();
        } // if [help] command pressed
        else if (c == helpCommand) {
            if (LanguageStore.language == 0) {
                Quran.instance.display.setCurrent(new HelpMenu(this));
            } else {
                Quran.instance.display.setCurrent(new HelpMenu(this));
            }
        }

        // if BACK command, return to the main display
        if (c == backCommand) {
            Quran.instance.display.setCurrent(previousScreen);
        }
    }

    /**
     * Downloads one file from the given URL and writes it to the given path
     * on the memory card.
     *
     * @return true if succesful
     * @param fileURL URL of the file to download
     * @param fileName path of the target file below the memory card root
     */
    public final boolean downloadFile(String fileURL, String fileName) {

        System.out.println("URL:  " + fileURL);
        FileConnection file = null;
        DataOutputStream dos = null;
        long cursor = 0;
        boolean result = false;
        if (!(Quran.instance.isDeniedWriteAccess())) {
            try {

                // The target path is the memory card root URL from the fileconn.dir.memorycard
                // property with the relative name appended. The file is created first if it is
                // missing, because an output stream can only be opened on an existing file.
                file = (FileConnection) Connector.open(System.getProperty("fileconn.dir.memorycard") + fileName);
                if (!file.exists()) {
                    file.create();
                }
                dos = file.openDataOutputStream();
                // Resetting the length here makes the first chunk of every file read its size from
                // the server again.
                totalLength = -1;
                cursor = downloadChunk(dos, fileURL, cursor);
                // The loop keeps resuming only while the returned cursor is positive. 0 (nothing
                // read), -1 and -2 end it, and only -2, a complete file, counts as success below.
                while (cursor > 0) {
                    cursor = downloadChunk(dos, fileURL, cursor);
                }

                if (cursor != -2) {
                    result = false;
                } else {
                    result = true;
                }
            } catch (IOException e) {
            } catch (SecurityException sec) {
                try {
                    Quran.instance.display.setCurrent(previousScreen);
                    // The press lock is released before the error alert is shown so the screen
                    // underneath accepts input again. The short sleep gives the display switch
                    // time to take effect first.
                    Quran.instance.pressLock = false;
                    Thread.sleep(100);
                    Quran.instance.showErrorAlert(previousScreen);
                } catch (InterruptedException ex) {
                }
                result = false;
            } finally {
                if (dos != null) {
                    try {
                        dos.close();
                    } catch (IOException ex) {
                    }
                }
                if (file != null) {
                    try {
                        file.close();
                    } catch (IOException ex) {
                        try {
                            Quran.instance.display.setCurrent(previousScreen);
                            Quran.instance.pressLock = false;
                            Thread.sleep(100);
                            Quran.instance.showErrorAlert(previousScreen);
                            Quran.instance.display.setCurrent(previousScreen);
                        } catch (InterruptedException ex1) {
                            ex1.printStackTrace();
                        }
                    }
                }
            }
        } else {
            try {
                Quran.instance.display.setCurrent(previousScreen);
                Quran.instance.pressLock = false;
                Thread.sleep(100);
                Quran.instance.showErrorAlert(previousScreen);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Opens a connection to the given URL, requests the data from the cursor
     * on with a Range header and writes it to the stream. The connection is
     * closed before returning.
     * <p/>
     * Returns >0 indicating the cursor to starting the next segment if no
     * exceptions occur
     *
     * @param dos DataOutputStream to write data
     * @param fileURL URL to read data from
     * @param cursor long start requesting data from here
     * @return the current cursor value, -1 if a failure or -2 if file download
     * complete
     */
    private long downloadChunk(DataOutputStream dos, String fileURL, long cursor) {

        InputStream is = null;
        long newCursor = cursor;
        int chunkSize = 1024;

        try {

            // The connection is stored in a field rather than a local variable so that
            // getConnection and clearConnection can reach it from outside this method.
            connection = (HttpConnection) Connector.open(fileURL);
            // The Range header asks the server to resume from the cursor, so each call continues
            // where the previous one stopped instead of starting the file again.
            connection.setRequestProperty("Range", "bytes=" + newCursor + "-");

            byte[] data;

            int responseCode = connection.getResponseCode();

            // Any 2xx status is accepted at the start of a file. A resume needs a 206 partial reply:
            // a full 200 reply would append the whole file after the bytes already written.
            if (responseCode / 100 != 2 || newCursor > 0 && responseCode != HttpConnection.HTTP_PARTIAL) {
                return -1;
            }

            // totalLength is -1 before the first reply for a file, since downloadFile resets it, and
            // stays -1 when the reply has no length. A known length bounds every later chunk of the
            // same file; without one, chunks are read until the stream ends.
            if (totalLength == -1) {
                if (connection == null) {
                    return -1;
                } else if (cancelled) {
                    return -1;
                } else {
                    totalLength = connection.getLength();
                }
            }

            is = connection.openInputStream();
            int nbr = -1;

            // The cancelled flag is checked before every read, so a stop request ends the transfer
            // within one chunk.
            while (!cancelled) {
                // Size to be read this round
                int size = totalLength < 0 || totalLength - newCursor > chunkSize
                        ? chunkSize
                        : (int) (totalLength - newCursor);

                data = new byte[size];

                // A zero-length buffer means the whole file has been read. The loop stops on it
                // rather than calling read with an empty array.
                if ((nbr = is.read(data)) == -1 || data.length == 0) {
                    break;
                }

                dos.write(data, 0, nbr);
                newCursor += nbr;

            }

            // -2 marks a complete file. It is kept apart from a positive cursor, which means "call
            // again and resume", and from -1, which means failure or cancel.
            if (newCursor >= totalLength) {
                if (connection != null) {
                    try {
                        connection.close();
                        connection = null;
                    } catch (IOException e) {
                    }
                }
                if (is != null) {
                    try {
                        is.close();
                        is = null;
                    } catch (IOException e) {
                    }
                }
                return -2;
            } else if (cancelled) {
                // A cancel that happens before the file is complete is reported as -1, so
                // downloadFile treats it as a failure.
                newCursor = -1;
            }
            if (connection != null) {
                try {
                    connection.close();
                    connection = null;
                } catch (IOException e) {
                }
            }
            if (is != null) {
                try {
                    is.close();
                    is = null;
                } catch (IOException e) {
                }
            }
            return newCursor;

        } catch (SecurityException s) {
            try {
                Quran.instance.display.setCurrent(previousScreen);
                Quran.instance.pressLock = false;
                Thread.sleep(100);
                Quran.instance.showErrorAlert(previousScreen);
            } catch (InterruptedException ex) {
            }

            if (connection != null) {
                try {
                    connection.close();
                    connection = null;
                } catch (IOException e) {
                }
            }
            if (is != null) {
                try {
                    is.close();
                    is = null;
                } catch (IOException e) {
                }
            }
            return -1;
        } catch (IOException e) {

            try {
                Quran.instance.display.setCurrent(previousScreen);
                Quran.instance.pressLock = false;
                Thread.sleep(100);
                Quran.instance.showErrorAlert(e.toString()
                        + " in getFile  "
                        + totalLength
                        + " " + newCursor);
            } catch (InterruptedException ex) {
            }

            return -1;
        } finally {

            // The earlier close paths set connection to null, so this final close runs only if the
            // method left early or an exception was thrown.
            if (connection != null) {
                try {
                    connection.close();
                    connection = null;
                } catch (IOException e) {
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }

            System.gc();
        }

    }

    /**
     * Provides an alert when the file is downaloded correctly.
     */
    public final void showSuccessAlert(Displayable returnTo) {
        // If an alert is already showing, the display first goes back to the previous screen and
        // waits briefly before the new alert is put up.
        if (Quran.instance.display.getCurrent() instanceof Alert) {
            Quran.instance.display.setCurrent(previousScreen);

            try {
                Thread.sleep(100);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
        Alert a = new Alert(Quran.instance.language.getString(4), "", null, AlertType.CONFIRMATION);
        a.setString(LanguageStore.language == LanguageStore.ARABIC ? "تم التنزيل بنجاح" : "Download Success");
        a.setTimeout(2000);
        // Success releases the press lock, while the access-denied and cancel alerts below set it.
        Quran.instance.pressLock = false;
        Quran.instance.display.setCurrent(a, returnTo);
    }

    /**
     * Providing an error alert in case the field is not writable.
     */
    public static void showAccessDeniedAlert(Displayable returnTo) {
        if (Quran.instance.display.getCurrent() instanceof Alert) {
            Quran.instance.display.setCurrent(returnTo);
            try {
                Thread.sleep(100);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
        String text = LanguageStore.language == LanguageStore.ARABIC
                ? "تم ضبط الوصول إلى التطبيق فى وضع غير متاح."
                : "Application access is set to Not Allowed.";
        Alert a = new Alert(Quran.instance.language.getString(11), text, null, AlertType.ERROR);
        a.setTimeout(2000);
        Quran.instance.display.setCurrent(a, returnTo);
        Quran.instance.pressLock = true;
    }

    /**
     * Alert regarding cancelling the process of downloading
     */
    public static void showCancelledAlert(Displayable returnTo) {
        if (Quran.instance.display.getCurrent() instanceof Alert) {
            Quran.instance.display.setCurrent(returnTo);
            try {
                // This wait is longer than the 100 ms used by the other alerts.
                Thread.sleep(700);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
        String text = LanguageStore.language == LanguageStore.ARABIC ? "تم إلغاء التنزيل" : "Download canceled";
        Alert a = new Alert(Quran.instance.language.getString(11), text, null, AlertType.ERROR);
        a.setTimeout(2000);
        Quran.instance.display.setCurrent(a, returnTo);
        Quran.instance.pressLock = true;
    }

    static boolean setCancelled(SuraSelectScreen ref, boolean cancelled) {
        // Returns the value just assigned, so callers can set the flag and test it in a single
        // expression.
        return ref.cancelled = cancelled;
    }

    public static void showProgressAlert(final SuraSelectScreen screen) {
        Alert a = new Alert(null);
        Gauge g = new Gauge(null, false, Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING);
        g.setLayout(Item.LAYOUT_DEFAULT);
        a.setString(Quran.instance.language.getString(14));

        a.setIndicator(g);
        // The progress alert never times out. It stays on screen until the stop command or the
        // download code replaces it.
        a.setTimeout(Alert.FOREVER);
        screen.stopCommand = new Command(Quran.instance.language.getString(36), Command.STOP, 1);
        a.addCommand(screen.stopCommand);
        // Stop presses go to AudioCancelDeleteListener, not to this screen's commandAction.
        a.setCommandListener(new AudioCancelDeleteListener(screen));
        Quran.instance.display.setCurrent(a);
    }

    /**
     * Returns the index number in the array for the given sura name
     *
     * @param suraName Sura name to look for
     * @return index number in the array for the given sura name
     */
    static int indexOfSura(SuraSelectScreen screen, String suraName) {
        // The name match ignores case. A name that is not found returns 0, the same index as the
        // first sura.
        for (int i = 0; i < SuraNames.names.length; i++) {
            if (SuraNames.names[i].equalsIgnoreCase(suraName)) {
                return i;
            }
        }
        return 0;
    }

    static SurahAudioInfo getDownloadState(SuraSelectScreen ref) {
        return ref.downloadState;
    }

    static String setStatusText(SuraSelectScreen ref, String text) {
        return ref.statusText = text;
    }

    static boolean isCancelled(SuraSelectScreen ref) {
        return ref.cancelled;
    }

    static Displayable getPreviousScreen(SuraSelectScreen ref) {
        return ref.previousScreen;
    }

    static Command getStopCommand(SuraSelectScreen ref) {
        return ref.stopCommand;
    }

    static HttpConnection getConnection(SuraSelectScreen ref) {
        return ref.connection;
    }

    static HttpConnection clearConnection(SuraSelectScreen ref, HttpConnection c) {
        // Always returns null, and the passed connection is ignored. Only the field is cleared;
        // the connection itself is not closed here.
        return ref.connection = null;
    }

    static String getStatusText(SuraSelectScreen ref) {
        return ref.statusText;
    }
}
