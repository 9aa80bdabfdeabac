/*
 * Keeps the narrator entries found on the memory card and answers lookups on them by narrator id.
 * loadNarrators builds a new list: it makes sure the ASGAQuran and ASGAQuran/Audio folders exist,
 * then creates and loads one SurahAudioInfo for each .nar file in the Audio folder. The new list
 * replaces the old one only after the whole scan succeeds. If any step throws, the user sees a
 * timed error alert instead. Each lookup walks the list in order, comparing getNarrator() values.
 * markSuraDownloaded changes the download flags of matching entries in place.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

import main.Quran;

/**
 * Keeps the narrator entries found on the memory card. Lookups compare getNarrator() values and
 * return the first match, or null.
 */
public final class NarratorList {
    /**
     * loadNarrators replaces this whole list rather than adding to it, so entries added earlier
     * through addNarrator are gone after a reload.
     */
    private Vector narrators = new Vector();

    public NarratorList() { this(null); }

    public NarratorList(main.MainMenuScreen mainScreen) {
    }

    public final void addNarrator(SurahAudioInfo narrator) {
        narrators.addElement(narrator);
    }

    /**
     * Quran.instance.DefaultNarrator is read on every call, so a changed default takes effect on
     * the next lookup without a reload.
     */
    public final SurahAudioInfo findDefaultNarrator() {
        int i = 0;
        while (true) {
            if (i >= narrators.size()) {
                return null;
            }
            SurahAudioInfo narrator;
            if ((narrator = (SurahAudioInfo) narrators.elementAt(i)).getNarrator() == Quran.instance.DefaultNarrator) {
                return narrator;
            }
            i++;
        }
    }

    public final SurahAudioInfo findNarratorById(int narratorId) {
        int i = 0;
        while (true) {
            if (i >= narrators.size()) {
                return null;
            }
            SurahAudioInfo narrator;
            if ((narrator = (SurahAudioInfo) narrators.elementAt(i)).getNarrator() == narratorId) {
                return narrator;
            }
            i++;
        }
    }

    /**
     * Matches on narrator id, not on object identity, so a freshly built entry whose id is already
     * stored counts as contained. A null candidate throws NullPointerException, unless the list is
     * empty.
     */
    public final boolean containsNarrator(SurahAudioInfo candidate) {
        int i = 0;
        while (true) {
            if (i >= narrators.size()) {
                return false;
            }
            int storedId = ((SurahAudioInfo) narrators.elementAt(i)).getNarrator();
            if (candidate.getNarrator() == storedId) {
                return true;
            }
            i++;
        }
    }

    public final void loadNarrators() {
        FileConnection fc = null;
        Vector result = new Vector();

        // The base folder is created first so that the Audio folder below it can be created later,
        // in the else branch.
        try {
            // Ensure ASGAQuran directory exists.
            if (!(fc = (FileConnection) Connector.open(
                    System.getProperty("fileconn.dir.memorycard") + "ASGAQuran/")).exists()) {
                fc.mkdir();
            }
            // Closed here because fc is reassigned to the Audio URL next, and the finally block
            // closes only the last connection.
            fc.close();

            // Scan for .nar files.
            if ((fc = (FileConnection) Connector.open(
                    System.getProperty("fileconn.dir.memorycard") + "ASGAQuran/Audio/")).exists()) {
                // The second argument also lists hidden files; the pattern limits the list to .nar
                // names.
                Enumeration entries = fc.list("*.nar", true);
                while (entries.hasMoreElements()) {
                    String fileName;
                    // The lowercased name is what gets stored and passed on, so a file listed as
                    // "Reader.NAR" passes the check and becomes "reader.nar".
                    if ((fileName = ((String) entries.nextElement()).toLowerCase()).toLowerCase().endsWith(".nar")) {
                        SurahAudioInfo narrator = new SurahAudioInfo(fileName);
                        narrator.load();
                        result.addElement(narrator);
                    }
                }
            } else {
                fc.mkdir();
            }

            // Reached only when the scan finishes; an exception anywhere above leaves the previous
            // list in place.
            narrators = result;
        } catch (Exception e) {
            try {
                try {
                    // Any exception from the scan ends up here and shows the same memory-access
                    // message. After a 100 ms pause, an Alert already on screen suppresses a
                    // second one.
                    Quran.instance.pressLock = false;
                    Thread.sleep(100L);
                    if (Quran.instance.display.getCurrent() instanceof Alert) {
                        return;
                    }
                    String msg = main.LanguageStore.language == main.LanguageStore.ARABIC
                            ? "تم ضبط الوصول إلى الذاكرة فى وضع غير متاح."
                            : "Memory access is set to Not Allowed.";
                    Alert alert;
                    (alert = new Alert(Quran.instance.language.getString(11), msg, null, AlertType.ERROR))
                            .setTimeout(2000);
                    Quran.instance.display.setCurrent(alert);
                } catch (InterruptedException ie) {
                }
                // Blocks the calling thread for 3 s after the alert is shown; this wait is skipped
                // when an alert was already present.
                Thread.sleep(3000L);
            } catch (InterruptedException ie) {
                ie.printStackTrace();
            }
        } finally {
            if (fc != null) {
                try {
                    fc.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * sura is 1-based, so sura 1 sets index 0 of the status array; a sura outside the array's
     * length throws ArrayIndexOutOfBoundsException. The loop runs over the whole list, so every
     * entry with the matching id is marked.
     */
    public final void markSuraDownloaded(int narratorId, int sura) {
        int i = 0;
        while (true) {
            if (i >= narrators.size()) {
                return;
            }
            SurahAudioInfo narrator;
            if ((narrator = (SurahAudioInfo) narrators.elementAt(i)).getNarrator() == narratorId) {
                byte[] status;
                (status = narrator.getDownloadStatus())[sura - 1] = 1;
                narrator.setDownloadStatus(status);
                narrators.setElementAt(narrator, i);
            }
            i++;
        }
    }

    /**
     * Returns the list object itself, so callers see later changes until the next reload swaps in
     * a new Vector.
     */
    public final Vector getNarrators() {
        return narrators;
    }
}
