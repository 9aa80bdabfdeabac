/*
 * Draws a full-screen pick list of strings anchored to the bottom edge, on top of a submenu image
 * with a footer bar below it, and moves a highlighted selection with the keys. Selection and the
 * visible window use 1-based indices into items. selectedIndex stays between firstIndex and
 * lastIndex, and refreshVisibleItems copies that window into visibleItems, which paint draws. Key
 * handling shifts the indices, refreshes the window when it slides or wraps, and reports closing
 * to the parent screen, which must implement ListStateListener. Rows are right-aligned for Arabic
 * and left-aligned otherwise.
 */
package main;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class VerseListCanvas extends Canvas {

    private int selectedIndex;
    private int firstIndex;
    private int lastIndex;
    /**
     * The number of rows shown at once: as many as fit in usableHeight, capped at the item count.
     */
    private int visibleCount;
    private int originX;
    private int originY;
    private int canvasWidth;
    private int canvasHeight;
    /**
     * The full list; item n is items[n - 1].
     */
    private String[] items;
    private String[] visibleItems;
    private Font font;
    private int fontHeight;
    private int rowHeight;
    private Displayable parentScreen;
    private int itemCount;
    // 0: rows are right-aligned, 1: rows are left-aligned
    private int alignLeft;
    /**
     * Height left for rows after the footer and bottom margin: 240 - 26 - 42 = 172.
     */
    private int usableHeight;
    private int listHeight;
    private int scrollOffset=0;
    private int hiddenCount;
    private int listAreaHeight;
    private int thumbHeight;
    private int bottomMargin=42;
    private int footerHeight=26;

    /**
     * Layout uses a fixed height of 240 but the real canvas width. For example, a font 16 pixels
     * high gives rowHeight 20, visibleCount 172 / 20 = 8 and listHeight 4 + 160 + 4 = 168; with
     * only 5 items, visibleCount drops to 5.
     */
    public VerseListCanvas(String[] items, Displayable parentScreen) {

        super();
        this.setFullScreenMode(true);
        this.items = items;
        this.itemCount = items.length;
        this.parentScreen = parentScreen;
        this.canvasHeight = 240;
        this.canvasWidth = this.getWidth();
        this.font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        this.fontHeight = this.font.getHeight();
        this.rowHeight = 2 + this.fontHeight + 2;
        this.usableHeight = (canvasHeight - footerHeight - bottomMargin);
        
        this.visibleCount = this.usableHeight / this.rowHeight;
        if (this.itemCount <= this.visibleCount) {
            this.visibleCount = itemCount;
        }

        this.listHeight = 4 + this.visibleCount * this.rowHeight + 4;
        if (LanguageStore.language == LanguageStore.ARABIC) {
            this.alignLeft = 0;
        } else {
            this.alignLeft = 1;
        }
        this.selectedIndex = 1;
        this.firstIndex = 1;
        this.lastIndex = this.visibleCount;        
        this.refreshVisibleItems();
        listAreaHeight=listHeight-4; 
        int py=0;
        if(itemCount==visibleCount)
            py=4;
        // The visible share of listAreaHeight. For example, 8 of 20 items with listAreaHeight 164
        // gives (int)(0.4 * 164) = 65; 4 is subtracted when every item fits.
        thumbHeight=(int)((visibleCount/((float)itemCount))*listAreaHeight)-py;
        hiddenCount=itemCount-visibleCount;

        this.recalculatePosition();
    }

    /**
     * Keeps the current window and itemCount. The new array must therefore hold at least lastIndex
     * entries, or the copy throws ArrayIndexOutOfBoundsException.
     */
    public final void setItems(String[] items) {

        this.items = items;
        this.refreshVisibleItems();

    }

    /**
     * Copies items firstIndex to lastIndex into a fresh array of visibleCount entries. The window
     * must be exactly visibleCount long and must end within items.
     */
    private void refreshVisibleItems() {

        this.visibleItems = new String[this.visibleCount];
        int j = 0;
        for (int i = this.firstIndex; i <= this.lastIndex; i++) {
            this.visibleItems[j] = this.items[i - 1];
            j++;
        }
    }

    /**
     * Fills a w by h block with one ARGB colour through drawRGB with alpha processing on, so the
     * 0xCC alpha lets the image below show through the highlight.
     */
    private static void fillShade(Graphics g, int x, int y, int w, int h) {
        int[] shade = new int[w * h];
        for (int i = 0; i < shade.length; i++) {
            shade[i] = 0xCC999900;
        }
        g.drawRGB(shade, 0, w, x, y, w, h, true);
    }

    /**
     * Draws in a fixed order: the submenu image at the origin, the translucent highlight, the row
     * texts, and then the footer. The highlight's row is selectedIndex - firstIndex. For example,
     * selection 9 in window 2..9 is row 7, drawn at originY + 7 * rowHeight + 4.
     */
    public final void paint(Graphics g) {

        g.setFont(this.font);
        g.setColor(0xCC999900);
        boolean onQuranPage = (this.parentScreen instanceof QuranPageCanvas);
        Image submenu = Image.createImage(Quran.instance.imageStore.getSubmenuImage());
        g.drawImage(submenu, this.originX, this.originY, Graphics.LEFT | Graphics.TOP);
        g.setColor(0xCC999900);
        // Right-aligned rows start the highlight 18 pixels in and left-aligned rows 2 pixels in;
        // both highlights are canvasWidth - 20 wide.
        if (this.alignLeft == 0) {
            fillShade(g, originX + 18, this.originY + (this.selectedIndex - this.firstIndex) * this.rowHeight + 4, this.canvasWidth - 20, this.rowHeight);
            g.drawRect(originX + 18, this.originY + (this.selectedIndex - this.firstIndex) * this.rowHeight + 4, this.canvasWidth - 20, this.rowHeight);
            g.setColor(0, 0, 0);
        } else {
            fillShade(g, originX + 2, this.originY + (this.selectedIndex - this.firstIndex) * this.rowHeight + 4, this.canvasWidth - 20, this.rowHeight);
            g.drawRect(originX + 2, this.originY + (this.selectedIndex - this.firstIndex) * this.rowHeight + 4, this.canvasWidth - 20, this.rowHeight);
        }
 

        g.setColor(0x282F00);
        if (this.alignLeft == 0) {
            // Text starts 6 pixels into each row: the 4-pixel top margin counted in listHeight
            // plus 2 pixels of row padding.
            for (int row = 0; row < this.visibleItems.length; row++) {
                g.drawString(this.visibleItems[row].toString(), this.originX + this.canvasWidth-10, this.originY + row * this.rowHeight + 2 + 4, Graphics.RIGHT | Graphics.TOP);
            }
        } else {
            for (int row = 0; row < this.visibleItems.length; row++) {
                g.drawString(this.visibleItems[row].toString(), this.originX + 10, this.originY + row * this.rowHeight + 2 + 4, Graphics.LEFT | Graphics.TOP);
            }
        }

        
              
        // The footer image sits at originY + listHeight. Both labels are centred vertically within
        // footerHeight; string 35 is centred horizontally and string 34 is right-aligned 5 pixels
        // from the edge.
        if (onQuranPage) {
            Image footer = Image.createImage(Quran.instance.imageStore.getFooterImage());
            g.drawImage(footer, 0, this.originY + this.listHeight, Graphics.LEFT | Graphics.TOP);
            g.setColor(243, 243, 209);
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
            g.drawString(Quran.instance.language.getString(35),
                    this.canvasWidth / 2 - g.getFont().stringWidth(Quran.instance.language.getString(35)) / 2,
                    this.originY + this.listHeight + footerHeight / 2 - g.getFont().getHeight() / 2, Graphics.LEFT | Graphics.TOP);
            g.drawString(Quran.instance.language.getString(34), this.canvasWidth - 5,
                    this.originY + this.listHeight + footerHeight / 2 - g.getFont().getHeight() / 2, Graphics.RIGHT | Graphics.TOP);
        } else {
            g.setColor(94, 89, 4);
            Image footer = Image.createImage(Quran.instance.imageStore.getFooterImage());
            g.drawImage(footer, 0, this.originY + this.listHeight, Graphics.LEFT | Graphics.TOP);
            g.setColor(243, 243, 209);
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
            g.drawString(Quran.instance.language.getString(35),
                    this.canvasWidth / 2 - g.getFont().stringWidth(Quran.instance.language.getString(35)) / 2,
                    this.originY + this.listHeight + footerHeight / 2 - g.getFont().getHeight() / 2, Graphics.LEFT | Graphics.TOP);
            g.drawString(Quran.instance.language.getString(34), this.canvasWidth - 5,
                    this.originY + this.listHeight + footerHeight / 2 - g.getFont().getHeight() / 2, Graphics.RIGHT | Graphics.TOP);
        }
       
    }

    /**
     * Anchors the list and footer to the bottom of the real canvas height and resets the selection
     * and window to the first item. originX is 0 while the width matches the one captured in the
     * constructor. It runs at construction and on each closing key, so the list always reopens at
     * the top.
     */
    private void recalculatePosition() {

        this.originY = this.getHeight() - this.listHeight - footerHeight;
        this.originX = this.getWidth() - this.canvasWidth;
        this.selectedIndex = 1;
        this.firstIndex = 1;
        this.lastIndex = this.visibleCount;        
        this.refreshVisibleItems();
    }

    /**
     * Handles three key codes in the switch and -7 after it; any other code is ignored. Both
     * closing paths call onStateChanged(false) and reset the list, and -5 also calls onUpdate
     * first.
     */
    public final void keyPressed(int keyCode) {

        switch (keyCode) {

            case -5:
                ((ListStateListener) this.parentScreen).onStateChanged(false);
                ((ListStateListener) this.parentScreen).onUpdate();
                this.recalculatePosition();
                break;

            // Moves the selection forward. Past lastIndex the window slides one row: with 20 items
            // and 8 visible, moving from 8 to 9 gives window 2..9. From the last item the
            // selection wraps to item 1 and the window returns to 1..visibleCount.
            case -2:
                // When the selection is at the window edge, scrollOffset steps with it and wraps
                // from hiddenCount back to 0.
                if (this.selectedIndex == lastIndex) {
                    if (scrollOffset == hiddenCount) {
                        scrollOffset = 0;
                      
                    } else {
                        scrollOffset++;
                    }                  
                }
                if (this.selectedIndex < this.itemCount) {
                    this.selectedIndex++;
                   
                    if (this.selectedIndex > this.lastIndex) {
                        this.firstIndex++;
                        this.lastIndex++;
                        this.refreshVisibleItems();
                    }
                } else if (this.selectedIndex == this.itemCount) {
                    this.selectedIndex = 1;
                    this.firstIndex = 1;
                    this.lastIndex = this.visibleCount;
                    this.refreshVisibleItems();
                }
                break;

            // Moves the selection back, sliding the window up when it passes firstIndex. From item
            // 1 it wraps to the last item: with 20 items and 8 visible, that gives window 13..20.
            case -1:
                if (this.selectedIndex == firstIndex) {
                    if (scrollOffset == 0) {
                        scrollOffset = hiddenCount;
                    } else {
                        scrollOffset--;
                    }                 
                }
                
                if (this.selectedIndex > 1) {
                    this.selectedIndex--;
                    if (this.selectedIndex < this.firstIndex) {
                        this.firstIndex--;
                        this.lastIndex--;
                        this.refreshVisibleItems();
                     
                    }
                } else if (this.selectedIndex == 1) {
                    this.selectedIndex = this.itemCount;
                    this.firstIndex = this.itemCount - this.visibleCount + 1;
                    this.lastIndex = this.itemCount;
                    this.refreshVisibleItems();
                   
                }
                break;
        }

        // When the parent is a QuranPageCanvas and autoScrollValue is positive, auto-scroll is
        // restarted before the list closes.
        if (keyCode == -7) {
            if (Quran.instance.autoScrollValue > 0 && this.parentScreen instanceof QuranPageCanvas) {
                ((QuranPageCanvas) this.parentScreen).startAutoScroll();
            }
            this.selectedIndex = 1;
            ((ListStateListener) this.parentScreen).onStateChanged(false);
            this.recalculatePosition();
        }
    }

    /**
     * The 1-based index of the highlighted entry in items.
     */
    public final int getSelectedIndex() {
        return this.selectedIndex;
    }
}
