/*
 * Checks a remote server for a newer release on a background thread and, when the reply offers
 * one, hands its descriptor link to the device platform. The constructor builds the query URL and
 * starts the thread at once. run shows a waiting alert with a cancel command, downloads the reply
 * and parses its version block, then either reports that there is no update, launches the link, or
 * shows an error over the screen it was given. The cancelled flag, the thread and the open
 * connection are exposed through the static accessors, and run checks the flag before it shows a
 * result.
 */
package main;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Item;

public final class UpdateChecker implements Runnable {

    private String platform;
    private String url;
    private String jadUrl;
    private HttpConnection connection;
    /**
     * Only setCancelled sets this to true; run reads it after the download, before the final
     * screen switch and in the general error path, so a cancel while waiting suppresses those
     * screen changes.
     */
    private boolean cancelled;
    private Thread thread;
    private Displayable returnScreen;
    private Command cancelCommand;

    /**
     * Starts run on a new thread as soon as the object is built. The cancelled test always sees
     * false here because the flag was cleared on the line before it.
     */
    public UpdateChecker(Displayable returnScreen) {
        this.platform = System.getProperty("microedition.platform");
        // If the platform property is absent, string concatenation puts the text null into the
        // model parameter.
        this.url = "http://www.update-server.example/backend/RPKG10/vupS40.php?"
                + LanguageStore.language + "&pid=" + 2
                + "&resid=1&platid=1&manid=3&model=" + this.platform + "&v=4.00&shop=1";
        this.cancelled = false;
        this.thread = null;
        this.returnScreen = returnScreen;
        this.cancelled = false;
        if (this.cancelled) {
            return;
        }
        this.thread = new Thread(this);
        this.thread.start();
    }

    /**
     * Runs on the worker thread. It reads the whole HTTP body into memory before parsing anything.
     * The error paths make returnScreen current before they call showErrorAlert.
     */
    public final void run() {
        if (cancelled) {
            return;
        }
        String currentUrl = url;
        DataOutputStream outputStream = null;
        InputStream in = null;
        cancelled = false;
        // The alert never times out and its gauge spins indefinitely, so it stays up until run
        // replaces it or the cancel command is handled by ConnectionCancelListener.
        Alert alert = new Alert(null);
        Gauge gauge = new Gauge(null, false, Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING);
        gauge.setLayout(Item.LAYOUT_DEFAULT);
        alert.setString(Quran.instance.language.getString(14));
        alert.setIndicator(gauge);
        alert.setTimeout(Alert.FOREVER);
        cancelCommand = new Command(Quran.instance.language.getString(36), Command.CANCEL, 1);
        alert.addCommand(cancelCommand);
        alert.setCommandListener(new ConnectionCancelListener(this));
        Quran.instance.display.setCurrent(alert);
        try {
            System.out.println("update version:   " + currentUrl);
            // In MIDP, Connector.open can throw SecurityException when network access is refused;
            // that case has its own handler below.
            connection = (HttpConnection) Connector.open(currentUrl);
            in = connection.openInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            outputStream = new DataOutputStream(buffer);
            // Reads one byte at a time until end of stream, so the whole reply is buffered before
            // any check is made.
            int nextByte = in.read();
            while (nextByte != -1) {
                outputStream.write(nextByte);
                nextByte = in.read();
            }
            byte[] data = buffer.toByteArray();
            // A cancel during the download leaves without changing screens or showing anything.
            if (cancelled) {
                return;
            }
            String response = new String(data);
            // A response without "<Versions>" fails here and is reported as a connection error
            int startIndex = response.indexOf("<Versions>");
            response = response.substring(startIndex).trim();
            if (!response.startsWith("<Versions>") || !response.endsWith("</Versions>")) {
                throw new IOException("no </Versions>");
            }
            // Either marker anywhere inside the block means there is nothing to install. The
            // message text is picked by language, and 0 selects the English one.
            if (response.indexOf("Not-Found") != -1 || response.indexOf("Not-Compatible") != -1) {
                String noUpdateMessage = LanguageStore.language == 0
                        ? "No Updates available"
                        : "لا يوجد تحديث جديد";
                Quran.instance.showAlert(noUpdateMessage, returnScreen);
                return;
            }
            // Takes the trimmed text between the JAD_URL tags. If the closing tag is missing,
            // indexOf returns -1, substring throws, and the general error path reports it.
            if (response.indexOf("<JAD_URL>") != -1) {
                jadUrl = response.substring(
                        response.indexOf("<JAD_URL>") + "<JAD_URL>".length(),
                        response.indexOf("</JAD_URL>"))
                        .trim();
                if (jadUrl != null) {
                    // The error alert needs the return screen current first: showErrorAlert does
                    // nothing over the waiting alert.
                    if (Quran.instance.isDeniedNetworkAccess()) {
                        Quran.instance.display.setCurrent(returnScreen);
                        Thread.sleep(100L);
                        Quran.instance.showErrorAlert(returnScreen);
                        return;
                    } else {
                        try {
                            // Any exception from handing the link to the platform is shown as a
                            // connection error.
                            Quran.instance.platformRequest(jadUrl);
                        } catch (Exception e) {
                            Quran.instance.display.setCurrent(returnScreen);
                            Thread.sleep(100L);
                            Quran.instance.showErrorAlert(returnScreen);
                            return;
                        }
                    }
                }
            }
            // Reached after a successful platform request or when the reply has no link.
            if (!cancelled) {
                Quran.instance.display.setCurrent(returnScreen);
            }
        } catch (SecurityException e) {
            try {
                Quran.instance.display.setCurrent(returnScreen);
                Quran.instance.pressLock = false;
                Thread.sleep(100L);
                Quran.instance.showErrorAlert(returnScreen);
                return;
            } catch (InterruptedException ie) {
                return;
            }
        } catch (Exception e) {
            if (!this.cancelled) {
                try {
                    Quran.instance.display.setCurrent(this.returnScreen);
                    Thread.sleep(1000L);
                    Quran.instance.showErrorAlert(this.returnScreen);
                } catch (InterruptedException ie) {
                    ie.printStackTrace();
                }
            }
        } finally {
            // Closes the connection first and then the stream. A failure while closing the
            // connection returns before the stream is closed and before System.gc runs.
            if (this.connection != null) {
                try {
                    this.connection.close();
                    this.connection = null;
                } catch (IOException ie) {
                    return;
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ie) {
                    return;
                }
            }
            System.gc();
        }
    }

    /**
     * These static accessors let other classes in the package read or change this checker's state.
     */
    static Command getCancelCommand(UpdateChecker checker) {
        return checker.cancelCommand;
    }

    /**
     * Always stores true, whatever value is passed, and returns it.
     */
    static boolean setCancelled(UpdateChecker checker, boolean value) {
        return checker.cancelled = true;
    }

    static Thread getThread(UpdateChecker checker) {
        return checker.thread;
    }

    /**
     * Clears the thread reference and returns null; the argument is not stored.
     */
    static Thread setThread(UpdateChecker checker, Thread value) {
        checker.thread = null;
        return null;
    }

    static HttpConnection getConnection(UpdateChecker checker) {
        return checker.connection;
    }

    /**
     * Clears the connection reference and returns null; the argument is not stored.
     */
    static HttpConnection setConnection(UpdateChecker checker, HttpConnection value) {
        checker.connection = null;
        return null;
    }

    static Displayable getReturnScreen(UpdateChecker checker) {
        return checker.returnScreen;
    }
}
