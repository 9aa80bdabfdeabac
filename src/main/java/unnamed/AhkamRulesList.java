/*
 * Shows a scrollable list of rule titles from the resource /Rules/Ahkam/titles and opens an
 * ArticleScreen for the chosen row. The constructor loads the titles through loadTitles and
 * attaches a 30-entry icon list whose positions match the item positions. It puts the screen on
 * display only when titles were found. paint first draws the 42-pixel header bar and the 26-pixel
 * footer bar that paintItems lays its rows between, then draws the rows right-aligned. The right
 * soft key goes back, and the two option callbacks open LearnRulesScreen, each in one language
 * only.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.BottomBarScreen;
import main.LanguageStore;
import main.Quran;

public final class AhkamRulesList extends BottomBarScreen {
    /**
     * The loaded titles, kept so onFirePressed can find a title's position with indexOf.
     */
    private Vector titles;
    /**
     * Shown again by the right soft key, and handed to LearnRulesScreen in place of this screen.
     */
    private Displayable previousScreen;

    public AhkamRulesList(Displayable displayable, String title, int i) {
        super(Quran.instance.language.getString(60), 2, 1);
        this.previousScreen = displayable;
        setViewMode(VIEW_MODE_ANSI);
        // Holds null when the resource is missing, and the check before setCurrent at the end of
        // the constructor relies on that.
        this.titles = loadTitles("/Rules/Ahkam/titles");
        setItems(this.titles);
        // Icon i belongs to item i, so the two leading nulls leave rows 0 and 1 without an icon,
        // just as paintItems gives those rows no text offset.
        Vector icons = new Vector();
        icons.addElement(null);
        icons.addElement(null);
        icons.addElement(loadImage("/ListIcones/01.png"));
        icons.addElement(loadImage("/ListIcones/01.png"));
        icons.addElement(loadImage("/ListIcones/02.png"));
        icons.addElement(loadImage("/ListIcones/02.png"));
        icons.addElement(loadImage("/ListIcones/02.png"));
        icons.addElement(loadImage("/ListIcones/03.png"));
        icons.addElement(loadImage("/ListIcones/04.png"));
        icons.addElement(loadImage("/ListIcones/04.png"));
        icons.addElement(loadImage("/ListIcones/05.png"));
        icons.addElement(loadImage("/ListIcones/05.png"));
        icons.addElement(loadImage("/ListIcones/06.png"));
        icons.addElement(loadImage("/ListIcones/06.png"));
        icons.addElement(loadImage("/ListIcones/05.png"));
        icons.addElement(loadImage("/ListIcones/05.png"));
        icons.addElement(loadImage("/ListIcones/04.png"));
        icons.addElement(loadImage("/ListIcones/07.png"));
        icons.addElement(loadImage("/ListIcones/07.png"));
        icons.addElement(loadImage("/ListIcones/07.png"));
        icons.addElement(loadImage("/ListIcones/07.png"));
        icons.addElement(loadImage("/ListIcones/07.png"));
        icons.addElement(loadImage("/ListIcones/07.png"));
        icons.addElement(loadImage("/ListIcones/07.png"));
        icons.addElement(loadImage("/ListIcones/09.png"));
        icons.addElement(loadImage("/ListIcones/09.png"));
        icons.addElement(loadImage("/ListIcones/09.png"));
        icons.addElement(loadImage("/ListIcones/09.png"));
        icons.addElement(loadImage("/ListIcones/09.png"));
        icons.addElement(loadImage("/ListIcones/09.png"));
        setItemIcons(icons);
        // Current indices are 1-based, since onFirePressed reads item getCurrentIndex() - 1, so 1
        // selects the first row.
        setCurrentIndex(1);
        setHeaderText(title);
        setFooterRightText(Quran.instance.language.getString(34));
        setCenterText(Quran.instance.language.getString(35));
        if (getItems() != null) {
            Quran.instance.display.setCurrent(this);
        }
    }

    public final void paintItems(Graphics graphics) {
        graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        int topY = 0;
        int centerX = 5;
        if (getViewMode() == VIEW_MODE_ICON) {
            // Centres a block of four images between the bars: with a height of 320 and a first
            // image 50 high, topY = 42 + (320 - 68 - 200) / 2 = 68.
            topY = 42 + (getHeight() - 42 - 26 - (((Image) getItems().elementAt(0)).getHeight() << 2)) / 2;
            centerX = getWidth() / 2;
        }
        if (getViewMode() == VIEW_MODE_ANSI) {
            // Centres the text in the first row: with an item height of 30 and a font height of
            // 14, topY = 42 + 8 = 50.
            topY = 42 + (getItemHeight() - graphics.getFont().getHeight()) / 2;
        }
        graphics.setColor(231, 225, 132);
        // The shaded band sits at the current index relative to the first visible one, e.g.
        // current 5 with first visible 3 shades the band two rows below the header.
        fillShade(graphics, 0, 42 + (getCurrentIndex() - getFirstVisible()) * getItemHeight(), getWidth(),
                getItemHeight());
        if (getItems() == null) {
            return;
        }

        // The visible bounds are 1-based, so items firstVisible-1 through lastVisible-1 are drawn.
        // The i >= 0 test ends the loop at once when firstVisible is 0.
        for (int i = getFirstVisible() - 1; i < getLastVisible() && i >= 0; i++) {
            if (getItems().elementAt(i) != null) {
                if (getViewMode() == VIEW_MODE_ICON) {
                    graphics.drawImage((Image) getItems().elementAt(i), centerX, topY, Graphics.TOP | Graphics.HCENTER);
                    if (getItemIcons() != null) {
                        if (getDirection() == 1) {
                            graphics.drawImage((Image) getItemIcons().elementAt(i), 0, topY,
                                    Graphics.TOP | Graphics.LEFT);
                        } else {
                            graphics.drawImage((Image) getItemIcons().elementAt(i), getWidth(), topY,
                                    Graphics.TOP | Graphics.RIGHT);
                        }
                    }
                    // Image rows advance by the image's own height, not by the item height.
                    topY += ((Image) getItems().elementAt(i)).getHeight();
                } else if (getViewMode() == VIEW_MODE_ANSI) {
                    graphics.setColor(47, 57, 7);
                    String title = getItems().elementAt(i).toString();
                    if (getDirection() == 1) {
                        // The first two rows are drawn flush; later rows are indented 30 pixels
                        // to leave room for their icon.
                        if (i < 2) {
                            setTextOffset(0);
                        } else {
                            setTextOffset(30);
                        }
                        // For a later row the offset is 30, so the text starts at x = 35, clear of
                        // the icon drawn at x = 0.
                        graphics.drawString(title, getTextOffset() + 5, topY, Graphics.TOP | Graphics.LEFT);
                    } else {
                        if (i < 2) {
                            setTextOffset(0);
                        } else {
                            setTextOffset(30);
                        }
                        // The same offset is measured from the right edge, so with a width of 240
                        // the text ends at 240 - 30 - 5 = 205.
                        graphics.drawString(title, getWidth() - getTextOffset() - 5, topY,
                                Graphics.TOP | Graphics.RIGHT);
                    }
                    Image icon;
                    // The icon is fetched only from a non-empty list, null slots are skipped, and
                    // the icon is drawn 6 pixels above the text top.
                    if (getItemIcons() != null && getItemIcons().size() != 0
                            && (icon = (Image) getItemIcons().elementAt(i)) != null) {
                        if (getDirection() == 1) {
                            graphics.drawImage(icon, 0, topY - 6, Graphics.TOP | Graphics.LEFT);
                        } else {
                            graphics.drawImage(icon, getWidth(), topY - 6, Graphics.TOP | Graphics.RIGHT);
                        }
                    }
                    // A row whose item is null does not advance topY, so the next row is drawn in
                    // its place.
                    topY += getItemHeight();
                }
            }
        }
    }

    /**
     * Reads entries until one contains '#' and trims each one. Paths ending in .txt are read as
     * UTF-16 little-endian lines after two leading bytes; any other path is read as a run of
     * readUTF strings. Returns null only when the resource is missing.
     */
    private Vector loadTitles(String path) {
        byte[] bom = new byte[2];
        Vector entries = new Vector();
        InputStream inputStream = null;
        try {
            inputStream = getClass().getResourceAsStream(path);
            if (inputStream == null) {
                return null;
            }
            DataInputStream dataInputStream = new DataInputStream(inputStream);
            if (path.endsWith(".txt")) {
                // Skips the two leading bytes, read into bom, before the first line.
                inputStream.read(bom);
            }

            String line;
            do {
                line = path.endsWith(".txt") ? readLine(inputStream) : dataInputStream.readUTF();
                // The marker line is stored whole and removed after the loop, so any text before
                // '#' on that line is lost.
                entries.addElement(line.trim());
            } while (line.indexOf("#") == -1);
        } catch (Exception e) {
            // An exception, such as the end of the stream before any marker, ends reading, and the
            // entries gathered so far still go through the removal below.
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // the last entry is the "#" end marker
        entries.removeElement(entries.lastElement());
        return entries;
    }

    // reads one line of UTF-16 little-endian text, swapping each byte pair for readChar
    private static String readLine(InputStream inputStream) {
        String line = "";
        DataInputStream dataInputStream;
        try {
            byte[] pair = new byte[2];
            do {
                // For the bytes 0x41 0x00 the swap gives 0x00 0x41, which readChar decodes as 'A'.
                inputStream.read(pair);
                byte b = pair[0];
                pair[0] = pair[1];
                pair[1] = b;
                dataInputStream = new DataInputStream(new ByteArrayInputStream(pair));
                char readChar = dataInputStream.readChar();
                dataInputStream.reset();
                // A CR that is not followed by LF is dropped and the character after it is kept.
                // Only CR followed by LF ends the line, and neither of them is returned.
                if (readChar != '\r') {
                    line = line + readChar;
                } else if (readChar == '\r') {
                    inputStream.read(pair);
                    byte b2 = pair[0];
                    pair[0] = pair[1];
                    pair[1] = b2;
                    dataInputStream = new DataInputStream(new ByteArrayInputStream(pair));
                    char readChar2 = dataInputStream.readChar();
                    if (readChar2 != '\n') {
                        line = line + readChar2;
                    } else if (readChar2 == '\n') {
                        break;
                    }
                }
            } while (inputStream.available() > 0);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return line;
    }

    public final void paint(Graphics graphics) {
        graphics.setColor(243, 243, 209);
        graphics.fillRect(0, 0, getWidth(), getHeight());
        graphics.setColor(94, 89, 4);
        graphics.fillRect(0, 0, getWidth(), 42);
        graphics.fillRect(0, getHeight() - 26, getWidth(), 26);
        paintHeader(graphics);
        int direction = getDirection();
        // Forcing direction 2 sends paintItems down its right-aligned branches. The saved
        // direction is restored afterwards, so only drawing is affected.
        setDirection(2);
        paintItems(graphics);
        // The scrollbar is drawn only when there are more items than fit on screen.
        if (getItems().size() > getVisibleCount()) {
            paintScrollbar(graphics);
        }
        setDirection(direction);
        Quran.instance.pressLock = true;

    }

    protected final void onLeftSoftKey() {
    }

    protected final void onRightSoftKey() {
        releaseImages();
        Quran.instance.display.setCurrent(this.previousScreen);
    }

    protected final void onFirePressed() {
        int currentIndex = getCurrentIndex();
        // Rows 3 and later (1-based) pass true for titleVisible, and rows 1 and 2 pass false.
        boolean titleVisible = currentIndex >= 3;
        Quran.showOptionMenuInTextDisplayer = true;
        // The resource is named by the 1-based row, so row 4 reads /Rules/Ahkam/4. The sixth
        // argument is the title's first position in titles minus one, which is 2 for row 4 when
        // the titles are unique.
        ArticleScreen textDisplayer = new ArticleScreen(new StringBuffer().append("/Rules/Ahkam/").append(currentIndex).toString(),
                this, getItems().elementAt(getCurrentIndex() - 1).toString(), false, titleVisible
                , this.titles.indexOf(getItems().elementAt(getCurrentIndex() - 1).toString()) - 1, getItems().elementAt(
                getCurrentIndex() - 1).toString());
        Quran.instance.display.setCurrent(textDisplayer);
    }

    public final void onOptionOne() {
        if (LanguageStore.language != LanguageStore.ARABIC) {
            // Option one opens this only outside Arabic mode and option two only in Arabic mode.
            // Both pass on this screen's previous screen rather than this one.
            Quran.instance.display.setCurrent(new LearnRulesScreen(this.previousScreen, "Learn", 1));
        }
    }


    public final void onOptionTwo() {
        if (LanguageStore.language == LanguageStore.ARABIC) {
            Quran.instance.display.setCurrent(new LearnRulesScreen(this.previousScreen, "Learn", 1));
        }
    }
}
