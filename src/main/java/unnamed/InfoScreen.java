package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Displayable;

import main.LanguageStore;
import main.Quran;
import main.ScrollListCanvas;

/**
 * Setting for the auto-scroll interval of the reader: the stored value is the number of seconds
 * between pages, 0 meaning off. It is kept in record 1 of the "autoScrollValue" store, which
 * Quran.readAutoScroll reads at start-up.
 */
public final class InfoScreen extends ScrollListCanvas {
    /**
     * Row r, counted from 1, holds SECONDS[r - 1]: row 1 is Off and row 3 is 10 seconds.
     */
    private static final int[] SECONDS = { 0, 5, 10, 15, 20, 30 };
    private Displayable previousScreen;

    public InfoScreen(Displayable previousScreen) {
        this.previousScreen = previousScreen;
        setViewMode(VIEW_MODE_ANSI);
        setHeaderText(Quran.instance.language.getString(77));
        setCenterText(Quran.instance.language.getString(35));
        setFooterRightText(Quran.instance.language.getString(34));

        Vector items = new Vector();
        for (int i = 0; i < SECONDS.length; i++) {
            items.addElement(label(i));
        }
        setItems(items);
        System.gc();
        // Opens with the current setting selected; a value not in the list selects Off.
        int current = 1;
        for (int i = 0; i < SECONDS.length; i++) {
            if (SECONDS[i] == Quran.instance.autoScrollValue) {
                // Rows count from 1, so a match at index i is row i + 1: 15 seconds selects row 4.
                current = i + 1;
            }
        }
        setCurrentIndex(current);
    }

    /**
     * 0 seconds shows language string 93 instead of a number.
     */
    private static String label(int i) {
        if (SECONDS[i] == 0) {
            return Quran.instance.language.getString(93);
        }
        return SECONDS[i] + " " + (LanguageStore.language == LanguageStore.ARABIC ? "ثانية" : "sec");
    }

    protected final void onLeftSoftKey() {
    }

    protected final void onRightSoftKey() {
        // Images are released before each exit from this screen.
        releaseImages();
        Quran.instance.display.setCurrent(this.previousScreen);
    }

    protected final void onFirePressed() {
        // Converts back to a 0-based index; a row outside the list is ignored.
        int i = getCurrentIndex() - 1;
        if (i < 0 || i >= SECONDS.length) {
            return;
        }
        Quran.instance.autoScrollValue = SECONDS[i];
        // One record, as Quran.readAutoScroll reads it.
        BookmarkStore.saveInt(Quran.instance.autoScrollValue, "autoScrollValue");
        releaseImages();
        Alert alert = new Alert(Quran.instance.language.getString(4),
                new StringBuffer().append(Quran.instance.language.getString(77)).append(" ").append(label(i)).toString(), null, AlertType.INFO);
        alert.setTimeout(2000);
        // The alert times out after 2 seconds, and then previousScreen is shown.
        Quran.instance.display.setCurrent(alert, this.previousScreen);
    }
}
