/*
 * Lists seven help topics, labelled in Arabic or English according to LanguageStore.language. Fire
 * opens a PlatformDialog on the help resource for the selected topic, passing this screen and the
 * row label. For example, row 4 in English opens /Help/En/tajweed.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Displayable;

import main.LanguageStore;
import main.Quran;
import main.ScrollListCanvas;

public final class HelpMenu extends ScrollListCanvas {
    private Displayable previousScreen;
    /**
     * Resource names in row order, because one index, getCurrentIndex() - 1, picks both the name
     * and the label.
     */
    private String[] helpTopics = new String[]{"intro", "mainView", "memorization", "tajweed", "search", "download",
            "mainMenu"};

    public HelpMenu(Displayable previousScreen) {
        this.previousScreen = previousScreen;
        setViewMode(VIEW_MODE_ANSI);

        Vector items = new Vector();
        items.addElement(LanguageStore.language == LanguageStore.ARABIC ? "مقدمة" : "Introduction");
        items.addElement(LanguageStore.language == LanguageStore.ARABIC ? "الشاشة الرئيسية" : "Main View");
        items.addElement(LanguageStore.language == LanguageStore.ARABIC ? "تحفيظ القرآن" : "Quran Memorization");
        items.addElement(Quran.instance.language.getString(60));
        items.addElement(Quran.instance.language.getString(15));
        items.addElement(Quran.instance.language.getString(59));
        items.addElement(LanguageStore.language == LanguageStore.ARABIC ? "القائمة الرئيسية" : "Main Menu");
        setItems(items);

        setCurrentIndex(1);
        setHeaderText(Quran.instance.language.getString(19));
        setCenterText(Quran.instance.language.getString(35));
        setFooterRightText(Quran.instance.language.getString(34));
    }

    protected final void onLeftSoftKey() {
        Quran.instance.pressLock = true;
    }

    protected final void onRightSoftKey() {
        releaseImages();
        Quran.instance.display.setCurrent(this.previousScreen);
    }

    protected final void onFirePressed() {
        // The language folder is chosen at the moment fire is pressed, not when the menu is built.
        String path = new StringBuffer().append("/Help/").append(LanguageStore.language == LanguageStore.ARABIC ? "Ar/" : "En/")
                .append(this.helpTopics[getCurrentIndex() - 1]).toString();
        String title = (String) getItems().elementAt(getCurrentIndex() - 1);
        Quran.instance.display.setCurrent(new PlatformDialog(path, this, title));
    }
}
