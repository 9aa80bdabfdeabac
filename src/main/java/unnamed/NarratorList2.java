/*
 * Fetches a list of reciters from an HTTP service on a background thread, picks the reply apart by
 * string search, and shows those not already held by Quran.instance.manager; choosing one saves it
 * and registers it with the manager. The constructor builds the request URL from the language and
 * a trimmed platform model and then starts run, which shows a cancellable loading alert, reads the
 * whole reply and passes it to parseNarrators. That method fills narrators and the visible names
 * in the same order, so row i maps to element i-1. Static accessors let CancelCommandListener
 * reach the thread, connection and cancel command.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Item;

import main.LanguageStore;
import main.Quran;
import main.ScrollListCanvas;

public final class NarratorList2
extends ScrollListCanvas
implements Runnable {
    private String url;
    private Thread thread;
    /**
     * Shared with the cancel listener, which can read and clear it through the static accessors
     * while run is still reading.
     */
    private HttpConnection connection;
    /**
     * SurahAudioInfo entries in the same order as the displayed names; set to null when the screen
     * is left so it can be collected.
     */
    private Vector narrators;
    private Displayable previous;
    private Command cancelCommand;

    /**
     * Rebuilds text from numeric character references only: "&#1575;&#1604;" gives two chars. Text
     * outside the references is dropped, and a non-numeric reference throws NumberFormatException.
     */
    private static String decodeEntities(String text) {
        String decoded = "";
        while (text.indexOf("&#") != -1 && text.indexOf(";") != -1) {
            // The number between the first "&#" and the first ";" is taken as a character code,
            // and the text is then cut just past that ";".
            int code = Integer.parseInt(text.substring(text.indexOf("&#") + 2, text.indexOf(";")));
            decoded = decoded + (char)code;
            text = text.substring(text.indexOf(";") + 1);
        }
        return decoded;
    }

    private void parseNarrators(String response) {
        // Anything before the opening tag is dropped; if the tag is missing, indexOf returns -1,
        // substring throws, and run's general handler reports the error.
        String body = response.substring(response.indexOf("<Narrators>")).trim();
        this.narrators = new Vector();
        Vector names = new Vector();
        if (body.startsWith("<Narrators>") && body.endsWith("</Narrators>")) {
            // A reply marked "No-Narrators" sends the user straight back to the previous screen.
            if (body.indexOf("No-Narrators") != -1) {
                Quran.instance.display.setCurrent(this.previous);
                return;
            }
            while (body.indexOf("<Narrator>") != -1) {
                SurahAudioInfo narrator = new SurahAudioInfo();
                // Each pass reads the first remaining block only; the cut at the end of the loop
                // moves on to the next one.
                String block = body.substring(body.indexOf("<Narrator>") + "<Narrator>".length(), body.indexOf("</Narrator>"));
                String value = block.substring(block.indexOf("<ID>") + "<ID>".length(), block.indexOf("</ID>")).trim();
                narrator.setNarrator(Integer.parseInt(value));
                String localization = block.substring(block.indexOf("<Localization>") + "<Localization>".length(), block.indexOf("</Localization>"));
                value = localization.substring(localization.indexOf("<AR>") + "<AR>".length(), localization.indexOf("</AR>")).trim();
                // Only the Arabic name is decoded from numeric references; the English name is
                // stored as it arrives.
                value = NarratorList2.decodeEntities(value);
                narrator.setArabicName(value);
                value = localization.substring(localization.indexOf("<EN>") + "<EN>".length(), localization.indexOf("</EN>")).trim();
                narrator.setEnglishName(value);
                // The display name is taken once both names are set on the narrator.
                String name = narrator.getName();
                value = block.substring(block.indexOf("<BaseURL>") + "<BaseURL>".length(), block.indexOf("</BaseURL>")).trim();
                // The BaseURL text is stored through setTranslatedName.
                narrator.setTranslatedName(value);
                // The body is cut past this block before the duplicate check, so skipping a known
                // narrator still moves the loop forward.
                body = body.substring(body.indexOf("</Narrator>") + "</Narrator>".length());
                // Known narrators are left out of both vectors together, so names and narrators
                // stay index-aligned.
                if (Quran.instance.manager.containsNarrator(narrator)) continue;
                names.addElement(name);
                this.narrators.addElement(narrator);
            }
            this.setItems(names);
            Quran.instance.display.setCurrent(this);
            return;
        }
    }

    public final void paintItems(Graphics graphics) {
        if (this.getItems().size() != 0) {
            super.paintItems(graphics);
            return;
        }
        // With no items, the index is set to -1, which onFirePressed treats as nothing selected,
        // and a centred message is drawn instead.
        this.setCurrentIndex(-1);
        graphics.setColor(47, 57, 7);
        graphics.setFont(this.titleFont);
        graphics.drawString(Quran.instance.language.getString(62), this.getWidth() / 2 - this.titleFont.stringWidth(Quran.instance.language.getString(62)) / 2, this.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
    }

    protected final void onLeftSoftKey() {
    }

    protected final void onRightSoftKey() {
        this.narrators = null;
        System.gc();
        Quran.instance.display.setCurrent(this.previous);
    }

    protected final void onFirePressed() {
        if (this.getCurrentIndex() == -1) {
            return;
        }
        // getCurrentIndex is 1-based, while narrators is 0-based.
        SurahAudioInfo narrator = (SurahAudioInfo)this.narrators.elementAt(this.getCurrentIndex() - 1);
        narrator.save();
        Quran.instance.manager.addNarrator(narrator);
        this.narrators = null;
        System.gc();
        // After saving, control goes to a help screen over the main grid rather than back to the
        // previous screen.
        Quran.instance.display.setCurrent(new HelpMenu2(Quran.instance.grid));
    }

    public final void run() {
        InputStream inputStream = null;
        this.connection = null;
        // The alert has no timeout and an indefinite running gauge, so it stays until
        // parseNarrators or an error path replaces it.
        Alert alert = new Alert(null);
        Gauge gauge = new Gauge(null, false, Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING);
        gauge.setLayout(Item.LAYOUT_DEFAULT);
        alert.setString(Quran.instance.language.getString(14));
        alert.setIndicator(gauge);
        alert.setTimeout(Alert.FOREVER);
        this.cancelCommand = new Command(Quran.instance.language.getString(36), Command.CANCEL, 1);
        alert.addCommand(this.cancelCommand);
        alert.setCommandListener(new CancelCommandListener(this));
        Quran.instance.display.setCurrent(alert);
        try {
            this.connection = (HttpConnection)Connector.open(this.url);
            inputStream = this.connection.openInputStream();
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            int nextByte;
            // The reply is copied one byte at a time into memory before any parsing starts.
            while ((nextByte = inputStream.read()) != -1) {
                dataOutputStream.write(nextByte);
            }
            byte[] data = byteArrayOutputStream.toByteArray();
            // The bytes become a String in the platform default encoding; Arabic names survive
            // because they arrive as numeric references.
            this.parseNarrators(new String(data));
        }
        catch (SecurityException securityException) {
            // Permission refusal returns to the previous screen, unlocks keys and after 100 ms
            // shows an error alert tied to that screen.
            try {
                Quran.instance.display.setCurrent(this.previous);
                Quran.instance.pressLock = false;
                Thread.sleep(100);
                Quran.instance.showErrorAlert(this.previous);
            }
            catch (InterruptedException interruptedException) {}
        }
        catch (Exception exception) {
            // Any other failure, including a malformed reply, returns to the previous screen and
            // shows the error alert after one second.
            try {
                Quran.instance.display.setCurrent(this.previous);
                Thread.sleep(1000);
                Quran.instance.showErrorAlert();
            }
            catch (InterruptedException interruptedException) {
                interruptedException.printStackTrace();
            }
        }
        finally {
            if (this.connection != null) {
                try {
                    // The field is cleared after closing so the cancel listener does not see a
                    // stale connection.
                    this.connection.close();
                    this.connection = null;
                }
                catch (IOException e) {
                    // A failed close returns early, skipping the stream close and the garbage
                    // collection below.
                    return;
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                }
                catch (IOException e) {
                    return;
                }
            }
            System.gc();
        }
    }

    public NarratorList2(Displayable previous) {
        // The query carries the numeric language code, fixed id values and the model string
        // trimmed below.
        String baseUrl = "http://www.quran-app.example/backend/RPKG10/reciterS40.php?lang=" + LanguageStore.language + "&pid=2&resid=1&platid=1&manid=3" + "&model=";
        String model = System.getProperty("microedition.platform");
        // The model is trimmed in steps: drop a fixed vendor prefix, cut at "/", remove the first
        // "_" only, then cut at "-"; for example "X200_a-1/2.0" becomes "X200_a-1", then
        // "X200a-1", then "X200a".
        if (model.indexOf("Nokia") != -1) {
            model = model.substring(model.indexOf("Nokia") + "Nokia".length());
        }
        if (model.indexOf("/") != -1) {
            model = model.substring(0, model.indexOf("/"));
        }
        if (model.indexOf("_") != -1) {
            model = model.substring(0, model.indexOf("_")) + model.substring(model.indexOf("_") + 1);
        }
        if (model.indexOf("-") != -1) {
            model = model.substring(0, model.indexOf("-"));
        }
        this.url = baseUrl + model + "&firm=0&v=4.00&shop=1";
        this.thread = null;
        this.connection = null;
        this.previous = previous;
        this.setViewMode(VIEW_MODE_ANSI);
        this.setHeaderText(Quran.instance.language.getString(71));
        this.setCenterText(Quran.instance.language.getString(35));
        this.setFooterRightText(Quran.instance.language.getString(34));
        // The thread is started last, so run sees the URL, the previous screen and the texts
        // already set.
        this.thread = new Thread(this);
        this.thread.start();
    }

    // Accessors used by the cancel listener of the loading alert.
    static Command getCancelCommand(NarratorList2 list) {
        return list.cancelCommand;
    }

    static HttpConnection getConnection(NarratorList2 list) {
        return list.connection;
    }

    static HttpConnection clearConnection(NarratorList2 list, HttpConnection connection) {
        // Sets the connection field to null whatever the second argument, and always returns null.
        list.connection = null;
        return null;
    }

    static Thread getThread(NarratorList2 list) {
        return list.thread;
    }

    static Thread clearThread(NarratorList2 list, Thread thread) {
        // Sets the thread field to null whatever the second argument, and always returns null.
        list.thread = null;
        return null;
    }

    static Displayable getPrevious(NarratorList2 list) {
        return list.previous;
    }
}
