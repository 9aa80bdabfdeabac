/*
 * Shows the lesson titles read from a titles file on the memory card for one lesson id, with a
 * movie or audio icon beside each marked row, and plays or offers to download the chosen lesson's
 * media. The constructor calls loadLessons, which fills the title list and the parallel icons and
 * types vectors; paintItems draws them; keyPressed sends keys to the soft keys, scrolling, the
 * side options or the pop-up menu. Selection is 1-based, so row i uses element i-1 of titles and
 * types. Quran.instance.pressLock gates input: handlers drop a key while it is false and clear it
 * on entry, and paint sets it back to true.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.BottomBarScreen;
import main.LanguageStore;
import main.ListStateListener;
import main.Quran;
import main.VerseListCanvas;

public final class LessonList
extends BottomBarScreen
implements CommandListener,
ListStateListener {
    private Displayable parent;
    /**
     * Height in pixels of the bottom bar; paint and paintItems subtract it from the canvas height.
     */
    private int footerHeight = 26;
    private int lessonId;
    /**
     * Kept after construction because startDownload reads the selected title from it.
     */
    private Vector titles;
    /**
     * Appended to by loadLessons, so it must exist before that call; the constructor hands it to
     * setItemIcons and then drops the field.
     */
    private Vector icons;
    /**
     * One "v", "s" or "" per title, in title order; startDownload picks ".mp3" for "s" and ".mp4"
     * for anything else.
     */
    private Vector types = new Vector();
    /**
     * Created only when at least one title loaded; painted and fed keys while menuOpen is true.
     */
    private VerseListCanvas menu;
    private boolean menuOpen;
    /**
     * Both commands are rebuilt each time the exit confirmation opens; commandAction tells them
     * apart by identity.
     */
    private Command exitCommand;
    private Command backCommand;

    public LessonList(Displayable displayable, int n, int lessonId) {
        super("\u0627\u0644\u062a\u0641\u0627\u0635\u064a\u0644", 2, 2);
        this.parent = displayable;
        this.lessonId = lessonId;
        // Must be created before loadLessons runs, since that method appends one entry per title
        // line.
        this.icons = new Vector();
        this.setViewMode(VIEW_MODE_ANSI);
        // loadLessons returns null after a SecurityException, which is why later code checks
        // getItems() for null before using it.
        this.titles = this.loadLessons("ASGAQuran/Rules/EX/" + this.lessonId + "/titles");
        this.setItemIcons(this.icons);
        this.setItems(this.titles);
        // Three option labels; onUpdate maps the menu's 1-based selection to download (1), help
        // (2) and exit confirmation (3).
        String[] menuItems = new String[]{new String(Quran.instance.language.getString(81)), new String(Quran.instance.language.getString(19)), new String(Quran.instance.language.getString(83))};
        if (this.getItems() != null && this.getItems().size() > 0) {
            this.menu = new VerseListCanvas(menuItems, this);
        }
        this.icons = null;
        // Starts the highlight on the first row, matching the 1-based selection used elsewhere.
        this.setCurrentIndex(1);
        this.setHeaderText("video");
        this.setFooterRightText(Quran.instance.language.getString(34));
        // The list is shown only when titles loaded; otherwise the error paths in loadLessons have
        // already chosen what is on screen.
        if (this.getItems() != null && this.getItems().size() > 0) {
            Quran.instance.display.setCurrent(this);
        }
    }

    public final void paintItems(Graphics graphics) {
        graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        int y = 0;
        int x = 5;
        if (this.getViewMode() == VIEW_MODE_ICON) {
            // Icon mode centres a block four item images tall between the 42-pixel header and the
            // footer; with height 320, footer 26 and 40-pixel images, y = 42 + (320 - 42 - 26 -
            // 160) / 2 = 88.
            y = 42 + (this.getHeight() - 42 - this.footerHeight - ((Image)this.getItems().elementAt(0)).getHeight() * 4) / 2;
            x = this.getWidth() / 2;
        }
        if (this.getViewMode() == VIEW_MODE_ANSI) {
            // Text mode centres the font vertically inside the first row, just below the header.
            y = 42 + (this.getItemHeight() - graphics.getFont().getHeight()) / 2;
        }
        graphics.setColor(231, 225, 132);
        // The highlight bar sits at the current row relative to the first visible one; with
        // current 3, first visible 1 and row height 30 it starts at 42 + 2 * 30 = 102.
        this.fillShade(graphics, 0, 42 + (this.getCurrentIndex() - this.getFirstVisible()) * this.getItemHeight(), this.getWidth(), this.getItemHeight());
        if (this.getItems() != null) {
            // getFirstVisible is 1-based, so drawing starts at element first-1 and stops before
            // getLastVisible; the i >= 0 test ends the loop at once if the first visible row is 0.
            for (int i = this.getFirstVisible() - 1; i < this.getLastVisible() && i >= 0; ++i) {
                if (this.getItems().elementAt(i) == null) continue;
                if (this.getViewMode() == VIEW_MODE_ICON) {
                    graphics.drawImage((Image)this.getItems().elementAt(i), x, y, Graphics.TOP | Graphics.HCENTER);
                    if (this.getItemIcons() != null) {
                        if (this.getDirection() == 1) {
                            graphics.drawImage((Image)this.getItemIcons().elementAt(i), 0, y, Graphics.TOP | Graphics.LEFT);
                        } else {
                            graphics.drawImage((Image)this.getItemIcons().elementAt(i), this.getWidth(), y, Graphics.TOP | Graphics.RIGHT);
                        }
                    }
                    y += ((Image)this.getItems().elementAt(i)).getHeight();
                    continue;
                }
                if (this.getViewMode() != VIEW_MODE_ANSI) continue;
                graphics.setColor(47, 57, 7);
                String title = this.getItems().elementAt(i).toString();
                if (this.getDirection() == 1) {
                    // In direction 1 the text offset is set to 30 only from the fourth element on,
                    // so earlier rows use whatever offset was set before.
                    if (i > 2) {
                        this.setTextOffset(30);
                    }
                    graphics.drawString(title, this.getTextOffset() + 60, y, Graphics.TOP | Graphics.LEFT);
                } else {
                    // Right-aligned titles always use an offset of 30, so they end 35 pixels from
                    // the right edge; paint forces direction 2, so this branch is the one taken
                    // when drawing from paint.
                    this.setTextOffset(30);
                    graphics.drawString(title, this.getWidth() - this.getTextOffset() - 5, y, Graphics.TOP | Graphics.RIGHT);
                }
                Image image;
                // Null icon entries, added for unmarked titles, are skipped; an icon is drawn 6
                // pixels above the text top, at the left edge for direction 1 and the right edge
                // otherwise.
                if (this.getItemIcons() != null && this.getItemIcons().size() != 0 && (image = (Image)this.getItemIcons().elementAt(i)) != null) {
                    if (this.getDirection() == 1) {
                        graphics.drawImage(image, 0, y - 6, Graphics.TOP | Graphics.LEFT);
                    } else {
                        graphics.drawImage(image, this.getWidth(), y - 6, Graphics.TOP | Graphics.RIGHT);
                    }
                }
                y += this.getItemHeight();
            }
        }
    }

    // Reads lesson titles until the "*" line; a "v" or "s" in a title marks a video or audio lesson.
    private Vector loadLessons(String path) {
        DataInputStream dataInputStream = null;
        Vector lessonTitles = new Vector();
        FileConnection fileConnection = null;
        try {
            try {
                // The path is relative to the memory card root named by the
                // fileconn.dir.memorycard system property.
                fileConnection = (FileConnection)Connector.open(System.getProperty("fileconn.dir.memorycard") + path, Connector.READ);
            }
            catch (IOException iOException) {
                iOException.printStackTrace();
            }
            catch (SecurityException securityException) {
                // The list is shown first and keys unlocked, and the 100 ms pause comes before the
                // error alert is raised on top of it.
                try {
                    Quran.instance.display.setCurrent(this);
                    Quran.instance.pressLock = false;
                    Thread.sleep(100);
                    Quran.instance.showErrorAlert();
                }
                catch (InterruptedException interruptedException) {}
            }
            if (fileConnection.exists()) {
                try {
                    dataInputStream = fileConnection.openDataInputStream();
                }
                catch (IOException iOException) {
                    // An open failure shows a five-second error alert and then returns to the
                    // parent screen.
                    Alert alert = new Alert(Quran.instance.language.getString(11), "dis", null, AlertType.ERROR);
                    alert.setTimeout(5000);
                    Quran.instance.display.setCurrent(alert, this.parent);
                }
                catch (SecurityException securityException) {
                    try {
                        Quran.instance.display.setCurrent(this);
                        Quran.instance.pressLock = false;
                        Thread.sleep(100);
                        Quran.instance.showErrorAlert();
                    }
                    catch (InterruptedException interruptedException) {}
                }
                // The "*" terminator is added to the list as well and removed afterwards.
                String line;
                do {
                    // readUTF reads each title as a length-prefixed string; "v" is tested first,
                    // so a title containing both letters counts as video.
                    if ((line = dataInputStream.readUTF()).indexOf("v") != -1 || line.indexOf("s") != -1) {
                        if (line.indexOf("v") != -1) {
                            this.icons.addElement(LessonList.loadImage("/movie-icon.png"));
                        } else if (line.indexOf("s") != -1) {
                            this.icons.addElement(LessonList.loadImage("/Audio-icon.png"));
                        }
                        String type = line.indexOf("v") != -1 ? "v" : "s";
                        this.types.addElement(type);
                        // Removes the trailing marker letter, so "Lesson 1v" is shown as "Lesson 1".
                        line = new StringBuffer(line).deleteCharAt(line.lastIndexOf(type)).toString();
                    } else {
                        // An unmarked title still takes its row in icons and types (no icon, an
                        // empty type), so later rows stay in step with the 1-based selection.
                        this.icons.addElement(null);
                        this.types.addElement("");
                    }
                    // The "*" line has neither letter, so it also passes the unmarked branch and
                    // leaves icons and types with one extra entry past the last title.
                    lessonTitles.addElement(line);
                } while (!line.equals(String.valueOf('*')));
            }
        }
        catch (SecurityException securityException) {
            Quran.instance.pressLock = false;
            Quran.instance.display.setCurrent(this);
            try {
                Thread.sleep(500);
            }
            catch (InterruptedException interruptedException) {}
            Quran.instance.showErrorAlert();
            Quran.instance.pressLock = true;
            return null;
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
        finally {
            try {
                if (dataInputStream != null) {
                    dataInputStream.close();
                }
                if (fileConnection != null) {
                    fileConnection.close();
                }
            }
            catch (IOException iOException) {
                iOException.printStackTrace();
            }
        }
        // Removes the first element equal to "*", the terminator the loop appended.
        lessonTitles.removeElement("*");
        return lessonTitles;
    }

    /**
     * Fills the background, the 42-pixel header bar and the footer bar, then draws the header,
     * items, footer label and scrollbar, with the pop-up menu last so it sits on top.
     */
    public final void paint(Graphics graphics) {
        graphics.setColor(243, 243, 209);
        graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
        graphics.setColor(94, 89, 4);
        graphics.fillRect(0, 0, this.getWidth(), 42);
        graphics.fillRect(0, this.getHeight() - this.footerHeight, this.getWidth(), this.footerHeight);
        this.paintHeader(graphics);
        int direction = this.getDirection();
        // Items are always drawn right-aligned here; the saved direction is restored after the
        // scrollbar.
        this.setDirection(2);
        this.paintItems(graphics);
        graphics.setColor(243, 243, 209);
        graphics.setFont(this.textFont);
        if (this.getItems() != null && this.getItems().size() > 0) {
            graphics.drawString(Quran.instance.language.getString(32), 5, this.getHeight() - this.footerHeight + (this.footerHeight / 2 - graphics.getFont().getHeight() / 2), Graphics.TOP | Graphics.LEFT);
        }
        if (this.getItems() != null && this.getItems().size() > this.getVisibleCount()) {
            this.paintScrollbar(graphics);
        }
        this.setDirection(direction);
        // Re-enables key input after each repaint that a key handler requested.
        Quran.instance.pressLock = true;
        if (this.menuOpen) {
            this.menu.paint(graphics);
        }
    }

    protected final void onLeftSoftKey() {
        if (this.getItems() != null && this.getItems().size() > 0) {
            // The left soft key opens the options menu, but only when there is something to
            // choose.
            this.onStateChanged(true);
        }
    }

    protected final void onRightSoftKey() {
        // Frees the list's images before returning to the screen this list was opened from.
        this.releaseImages();
        Quran.instance.display.setCurrent(this.parent);
    }

    private void startDownload() {
        // getCurrentIndex is 1-based, so element index-1 holds the selected title and type.
        System.out.println("lesson name:  " + this.titles.elementAt(this.getCurrentIndex() - 1).toString());
        // The loader gets the lesson id, the 1-based row number as text, this screen and the row's
        // type letter.
        ScreenLoader screenLoader = new ScreenLoader(this.lessonId, Integer.toString(this.getCurrentIndex()), this, this.types.elementAt(this.getCurrentIndex() - 1).toString());
        FileConnection fileConnection = null;
        try {
            // Only "s" selects audio; "v" and the empty type of an unmarked title both select
            // ".mp4".
            if (screenLoader.info.equals("s")) {
                screenLoader.tag = ".mp3";
            } else {
                screenLoader.tag = ".mp4";
            }
            String path = System.getProperty("fileconn.dir.memorycard") + "ASGAQuran/Rules/EX/" + screenLoader.surahNumber + "/" + screenLoader.surahName + screenLoader.tag;
            fileConnection = (FileConnection)Connector.open(path, Connector.READ);
            if (!fileConnection.exists()) {
                // The free space is asked of the app's folder, which exists, not of the new file.
                FileConnection folder = (FileConnection)Connector.open(System.getProperty("fileconn.dir.memorycard") + "ASGAQuran/", Connector.READ);
                long free = folder.availableSize();
                folder.close();
                // With free space reported, CheckSuitablesize decides between offering the
                // download and a not-enough-memory alert shown over the previous screen.
                if (free > 0) {
                    if (Quran.instance.CheckSuitablesize() == 1) {
                        new FileDownloader(screenLoader.previousScreen, screenLoader.surahNumber, screenLoader.surahName, screenLoader.tag).showDownloadPrompt();
                    } else {
                        try {
                            Quran.instance.display.setCurrent(screenLoader.previousScreen);
                            Quran.instance.pressLock = false;
                            Thread.sleep(100);
                            Quran.instance.showErrorAlert(LanguageStore.language == LanguageStore.ARABIC ? "\u0644\u0627 \u064a\u0648\u062d\u062f \u0645\u0633\u0627\u062d\u0629 \u0643\u0627\u0641\u064a\u0629" : "Not enough memory");
                            Quran.instance.display.setCurrent(screenLoader.previousScreen);
                        }
                        catch (InterruptedException interruptedException) {
                            interruptedException.printStackTrace();
                        }
                    }
                } else {
                    // When the folder reports no free space, delete is called on the connection
                    // for the file that was found missing.
                    fileConnection.delete();
                }
            } else {
                // An existing media file is handed straight to the loader on its own thread.
                screenLoader.thread = new Thread(screenLoader);
                screenLoader.thread.start();
            }
        }
        catch (SecurityException securityException) {
            Quran.instance.pressLock = false;
            Quran.instance.display.setCurrent(screenLoader.previousScreen);
            try {
                Thread.sleep(500);
            }
            catch (InterruptedException interruptedException) {
                // empty catch block
            }
            Quran.instance.showErrorAlert();
            Quran.instance.pressLock = true;
        }
        catch (IOException iOException) {
            Quran.instance.pressLock = false;
            Quran.instance.display.setCurrent(screenLoader.previousScreen);
            try {
                Thread.sleep(500);
            }
            catch (InterruptedException interruptedException) {
                // empty catch block
            }
            Quran.instance.showErrorAlert();
            Quran.instance.pressLock = true;
        }
        finally {
            try {
                if (fileConnection != null) {
                    fileConnection.close();
                }
            }
            catch (IOException iOException) {
                iOException.printStackTrace();
            }
        }
    }

    protected final void onFirePressed() {
        this.startDownload();
    }

    protected final void keyPressed(int keyCode) {
        // A key is dropped while the lock is false; otherwise the lock is cleared and stays clear
        // until the next paint or until a branch below resets it.
        if (Quran.instance.pressLock) {
            Quran.instance.pressLock = false;
        } else {
            return;
        }
        if (!this.menuOpen) {
            switch (keyCode) {
                // -7 goes back to the parent, -6 opens the menu, -4 and -3 open the details screen
                // depending on language, and -2 and -1 scroll.
                case -7: {
                    this.onRightSoftKey();
                    this.repaint();
                    break;
                }
                case -6: {
                    this.onLeftSoftKey();
                    this.repaint();
                    break;
                }
                case -4: {
                    this.onOptionTwo();
                    this.repaint();
                    break;
                }
                case -3: {
                    this.onOptionOne();
                    this.repaint();
                    break;
                }
                case -2: {
                    if (this.getItems() != null && this.getItems().size() > 0) {
                        this.moveDown();
                        break;
                    }
                    // With nothing to scroll no repaint follows, so the lock is restored here; the
                    // default branch does the same for unhandled keys.
                    Quran.instance.pressLock = true;
                    break;
                }
                case -1: {
                    if (this.getItems() != null && this.getItems().size() > 0) {
                        this.moveUp();
                        break;
                    }
                    Quran.instance.pressLock = true;
                    break;
                }
                default: {
                    Quran.instance.pressLock = true;
                }
            }
            return;
        }
        if (this.menuOpen) {
            // While the menu is open every key goes to it, and the menu reports a choice through
            // onUpdate.
            this.menu.keyPressed(keyCode);
            this.repaint();
        } else if (keyCode == -6) {
            this.onStateChanged(true);
        } else if (keyCode == -7) {
            Quran.instance.display.setCurrent(this);
        }
    }

    public final void onUpdate() {
        // Called back by the menu; its selection index is 1-based and matches the order of the
        // labels built in the constructor.
        switch (this.menu.getSelectedIndex()) {
            case 1: {
                this.startDownload();
                break;
            }
            case 2: {
                if (LanguageStore.language == 0) {
                    Quran.instance.display.setCurrent(new HelpMenu(this));
                    break;
                }
                Quran.instance.display.setCurrent(new HelpMenu(this));
                break;
            }
            case 3: {
                Display display = Quran.instance.display;
                // The confirmation stays up until a command is chosen; setting pressLock to true
                // lets commandAction accept that first command.
                Alert alert = new Alert(Quran.instance.language.getString(4), Quran.instance.language.getString(1), null, AlertType.CONFIRMATION);
                alert.setTimeout(Alert.FOREVER);
                this.exitCommand = new Command(Quran.instance.language.getString(2), Command.OK, 1);
                this.backCommand = new Command(Quran.instance.language.getString(3), Command.CANCEL, 1);
                alert.addCommand(this.exitCommand);
                alert.addCommand(this.backCommand);
                alert.setCommandListener(this);
                Quran.instance.pressLock = true;
                display.setCurrent(alert);
            }
        }
    }

    public final void onStateChanged(boolean open) {
        this.menuOpen = open;
        this.repaint();
    }

    public final void commandAction(Command command, Displayable displayable) {
        // Uses the same lock as keyPressed, so a command is ignored until the lock has been set
        // again.
        if (Quran.instance.pressLock) {
            Quran.instance.pressLock = false;
        } else {
            return;
        }
        if (command == this.exitCommand) {
            // destroyApp runs before notifyDestroyed so the application cleans up before it
            // reports itself ended.
            Quran.instance.destroyApp(false);
            Quran.instance.notifyDestroyed();
        } else if (command == this.backCommand) {
            Quran.instance.display.setCurrent(this);
        }
    }

    public final void onOptionOne() {
        // Only for non-Arabic text does this key open the details screen; onOptionTwo handles
        // Arabic, so the key that opens details swaps with the language. The details screen
        // returns to this list's parent, not to the list.
        if (LanguageStore.language != LanguageStore.ARABIC) {
            Quran.instance.display.setCurrent(new TajweedDetailsScreen(this.parent, 1, Integer.toString(this.lessonId), true));
        }
    }

    public final void onOptionTwo() {
        if (LanguageStore.language == LanguageStore.ARABIC) {
            Quran.instance.display.setCurrent(new TajweedDetailsScreen(this.parent, 1, Integer.toString(this.lessonId), true));
        }
    }
}
