/*
 * Shows a scrolling list of the narrators whose audio for one sura is marked as downloaded,
 * leaving out the default narrator, and lets the user pick one to play on the reader screen. The
 * constructor builds two parallel vectors: display names for the list, and the matching audio-info
 * objects. A list position therefore leads straight to a narrator. Setting narrators to null marks
 * the list as closed: paint then sends the display back to the reader, and later fire presses do
 * nothing.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import main.Quran;
import main.QuranPageCanvas;
import main.ScrollListCanvas;

public final class NarratorList3 extends ScrollListCanvas {
    private int suraNumber;
    private QuranPageCanvas readerScreen;
    private Vector narrators;

    public NarratorList3(int suraNumber, QuranPageCanvas readerScreen) {
        this.suraNumber = suraNumber;
        this.readerScreen = readerScreen;
        this.setViewMode(VIEW_MODE_ANSI);
        this.setHeaderText(Quran.instance.language.getString(68));
        this.setCenterText(Quran.instance.language.getString(35));
        this.setFooterRightText(Quran.instance.language.getString(34));
        // narrators that have this sura available
        Vector available = new Vector();
        for(int i = 0; i < Quran.instance.manager.getNarrators().size(); ++i) {
            SurahAudioInfo info = (SurahAudioInfo)Quran.instance.manager.getNarrators().elementAt(i);
            // getDownloadStatus is indexed by sura number minus one, and only status 1 counts;
            // sura 1 reads slot 0.
            if(info.getDownloadStatus()[this.suraNumber - 1] == 1) {
                available.addElement(info);
            }
        }
        Vector names = new Vector();
        this.narrators = new Vector();
        if(available.size() != 0) {
            
            for(int i = 0; i < available.size(); ++i) {
                SurahAudioInfo narrator = (SurahAudioInfo)available.elementAt(i);
                
                // Kept in step with names: entry i of names and entry i of narrators describe the
                // same reciter.
                if(narrator.getNarrator() != Quran.instance.DefaultNarrator) {
                    names.addElement(narrator.getName());
                    this.narrators.addElement(narrator);
                }
            }
        }
        this.setItems(names);
    }

    public final void paintItems(Graphics g) {
        if(this.getItems() == null || this.getItems().size() == 0) {
            // With nothing to list, the index is set to -1 so that onFirePressed returns without
            // reading the empty vector.
            this.setCurrentIndex(-1);
            g.setColor(47, 57, 7);
            g.setFont(this.titleFont);
            g.drawString(Quran.instance.language.getString(62), this.getWidth() / 2 - this.titleFont.stringWidth(Quran.instance.language.getString(62)) / 2, this.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
        } else {
            super.paintItems(g);
        }
    }

    /**
     * The left soft key does nothing on this screen.
     */
    protected final void onLeftSoftKey() {}

    protected final void onRightSoftKey() {
        this.narrators = null;
        this.releaseImages();
        // Auto-scroll on the reader resumes only when its configured value is above zero.
        if(this.readerScreen instanceof QuranPageCanvas && Quran.instance.autoScrollValue > 0) {
            this.readerScreen.startAutoScroll();
        }
        Quran.instance.display.setCurrent(this.readerScreen);
    }

    protected final void paint(Graphics g) {
        if(this.narrators != null) {
            super.paint(g);
        } else {
            this.releaseImages();
            Quran.instance.display.setCurrent(this.readerScreen);
        }
    }

    protected final void onFirePressed() {
        if(this.getCurrentIndex() == -1) {
            return;
        }
        if(this.narrators != null) {
            // The narrator is read at getCurrentIndex() - 1, so an index of 1 selects the first
            // stored narrator. It is copied to a local before narrators is cleared.
            SurahAudioInfo selected = (SurahAudioInfo)this.narrators.elementAt(this.getCurrentIndex() - 1);
            this.narrators = null;
            this.releaseImages();
            Quran.instance.display.setCurrent(this.readerScreen);
            this.readerScreen.playAyah(selected.getNarrator(), this.readerScreen);
        }
    }
}
