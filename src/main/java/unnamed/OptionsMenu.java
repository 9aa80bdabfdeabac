/*
 * Shows a two-item menu on a ScrollListCanvas; firing an item opens a SuraSelector built with true
 * or false, and the right soft key goes back to the screen given to the constructor.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Displayable;

import main.Quran;
import main.ScrollListCanvas;

public final class OptionsMenu extends ScrollListCanvas {
    private Displayable previous;

    public OptionsMenu(Displayable previous) {
        this.setHeaderText(Quran.instance.language.getString(74));
        this.setViewMode(VIEW_MODE_ANSI);
        this.previous = previous;
        Vector items = new Vector();
        items.addElement(Quran.instance.language.getString(84));
        items.addElement(Quran.instance.language.getString(38));
        this.setViewMode(VIEW_MODE_ANSI);
        this.setItems(items);
        // Index 1 is the first case in onFirePressed, so firing without moving opens SuraSelector
        // with true.
        this.setCurrentIndex(1);
        this.setFooterRightText(Quran.instance.language.getString(34));
        this.setCenterText(Quran.instance.language.getString(35));
    }

    public OptionsMenu(){
    }

    protected final void onLeftSoftKey() {
    }

    /**
     * Releases the canvas images before showing the previous screen again.
     */
    protected final void onRightSoftKey() {
        this.releaseImages();
        Quran.instance.display.setCurrent(this.previous);
    }

    protected final void onFirePressed() {
        // Any index other than 1 or 2 does nothing.
        switch(this.getCurrentIndex()) {
            case 1:
                Quran.instance.display.setCurrent(new SuraSelector(this, true));
                break;
            case 2:
                Quran.instance.display.setCurrent(new SuraSelector(this, false));
        }

    }
}
