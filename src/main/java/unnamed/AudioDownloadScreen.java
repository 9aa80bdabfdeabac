/*
 * Lists the narrators returned by the application's manager by name so the user can pick one for
 * downloading. Choosing an entry first makes sure a folder for that narrator exists under
 * ASGAQuran/Audio/ on the memory card, then opens a sura selection screen for that entry with this
 * screen as its parent. When the list is empty a status message is painted instead. The right soft
 * key drops the list, frees images and returns to the screen that opened this one.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import main.LanguageStore;
import main.Quran;
import main.ScrollListCanvas;

public final class AudioDownloadScreen extends ScrollListCanvas {
    private Vector narrators;
    private Displayable parentDisplay;

    public AudioDownloadScreen(Displayable parent) {
        this.parentDisplay = parent;
        setViewMode(VIEW_MODE_ANSI);

        setHeaderText(Quran.instance.language.getString(61));
        setCenterText(Quran.instance.language.getString(35));
        setFooterRightText(Quran.instance.language.getString(34));

        // narrators and the displayed names share order, so a list position maps to the same surah.
        narrators = Quran.instance.manager.getNarrators();
        Vector items = new Vector();
        if (narrators.size() != 0) {
            for (int i = 0; i < narrators.size(); ++i) {
                items.addElement(((SurahAudioInfo) narrators.elementAt(i)).getName());
            }
        }
        setItems(items);
    }

    public final void paintItems(Graphics g) {
        if (getItems().size() != 0) {
            super.paintItems(g);
        } else {
            // An index of -1 makes onFirePressed ignore the fire key while nothing is listed.
            setCurrentIndex(-1);
            g.setColor(47, 57, 7);
            g.setFont(titleFont);

            // Language 2 shows the Arabic message
            String statusMsg = LanguageStore.language == LanguageStore.ARABIC ? "جميع الصور تم تنزيلها" : "All Souras are downloaded";

            g.drawString(statusMsg, (getWidth() / 2) - (titleFont.stringWidth(Quran.instance.language.getString(62)) / 2), getHeight() / 2, Graphics.TOP | Graphics.LEFT);
        }
    }

    protected final void onLeftSoftKey() {
        // No-op
    }

    protected final void onRightSoftKey() {
        // With narrators null, a later fire press fails the guard in onFirePressed and does
        // nothing.
        narrators = null;
        releaseImages();
        Quran.instance.display.setCurrent(parentDisplay);
    }

    /**
     * Returns true when the folder already exists or mkdir runs without throwing; an IOException
     * gives false, and a SecurityException shows the error alert before giving false. Once opened,
     * the connection is closed in every case.
     */
    private static boolean ensureAudioDirectory(int narratorId) {
        boolean success = false;
        FileConnection fc = null;
        try {
            // Example: narrator 3 opens the memory card root followed by ASGAQuran/Audio/3/.
            fc = (FileConnection) Connector.open(System.getProperty("fileconn.dir.memorycard") + "ASGAQuran/Audio/" + narratorId + "/");
            if (!fc.exists()) {
                fc.mkdir();
                success = true;
            } else {
                success = true;
            }
        } catch (IOException e) {
            // Reported as failure below
        } catch (SecurityException e) {
            Quran.instance.showErrorAlert();
            return false;
        } finally {
            if (fc != null) {
                try {
                    fc.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }
        return success;
    }

    protected final void onFirePressed() {
        if (getCurrentIndex() != -1 && narrators != null) {
            // Selection indexes count from 1, so one is subtracted to index narrators.
            SurahAudioInfo selectedInfo = (SurahAudioInfo) narrators.elementAt(getCurrentIndex() - 1);
            if (ensureAudioDirectory(selectedInfo.getNarrator())) {
                // Nothing opens if the folder cannot be ensured, so the user stays on this list.
                Quran.instance.display.setCurrent(new SuraSelectScreen(this, selectedInfo));
            }
        }
    }
}
