/*
 * Draws a grid of up to six item images on fixed screen slots, with a marker image over the slot
 * chosen by position, which ranges over 1 to 6 once items are set. keyPressed moves position and
 * sets the forward and flipping flags, then calls repaint; paint runs drawPage, which draws the
 * marker and the items and clears the flags. Quran.instance.pressLock couples the two: paint sets
 * it, and keyPressed acts only while it is set and clears it, so at most one handled key is served
 * between paints. setPageImage and setItems must both run before the first paint, since drawPage
 * reads the marker image's size and the item vector. Soft keys go to the subclass through
 * onRightSoftKey and onLeftSoftKey.
 */
package main;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class PageCanvas extends Canvas
{
    /**
     * Marker image drawn over the selected slot; its width and height also set the spacing of
     * items, so it must be non-null when drawPage runs.
     */
    private Image pageImage;
    private int scale=1;
    private int pageStep;
    /**
     * column and row are 1-based and shift the marker by whole image sizes; at column 1 with row
     * equal to offset the shift is zero.
     */
    private int column;
    private int row;
    /**
     * Selected slot, 1 to 6 after setItems, 0 before it.
     */
    private int position;
    private int perRow = 2;
    private int rowCount;
    /**
     * 1-based first visible row; drawPage starts the item range at (offset - 1) * perRow.
     */
    private int offset;
    /**
     * Images drawn by drawPage; each element is cast to Image there.
     */
    private Vector items;
    /**
     * forward and flipping pick which branch of drawPage draws the marker; drawPage clears both
     * after running the forward or the flipping branch.
     */
    private boolean forward;
    private boolean flipping;

    public PageCanvas()
    {
        this.forward = true;
        this.flipping = false;
        this.pageStep = 2;
        Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    }
    
    /**
     * Only widths 240 and 128 set perRow. Any other width leaves it at its previous value, which
     * is 2 on a fresh instance, the same two items a row.
     */
    protected final void adjustLayout(final int width) {
        if (width == 240 || width == 128) {
			this.perRow = 2;
        }
        // rowCount is 3 for every width, so with perRow 2 drawPage covers six items.
        this.rowCount = 3;
    }
    
    /**
     * Setting the lock after drawing opens keyPressed for the next key; a key that arrives before
     * this paint is dropped.
     */
    protected void paint(final Graphics graphics) {
        this.drawPage(graphics);
        Quran.instance.pressLock = true;
    }
    
    protected void keyPressed(final int keyCode) {
        if (!Quran.instance.pressLock) {
            return;
        }
        Quran.instance.pressLock = false;
        // Each movement case ends in repaint, whose paint sets the lock again; after a soft-key
        // hook the lock stays clear until this canvas paints, as paint is the only place here that
        // sets it.
        switch (keyCode) {
            case -3: {
                // Steps back one slot and wraps: position 1 or 0 becomes 6, position 4 becomes 3.
                if (this.position <= 6 && this.position > 1) {
                    --this.position;
                }
                else {
                    this.position = 6;
                }
                this.forward = false;
                this.flipping = false;
                this.repaint();
                return;
            }
            case -4: {
                // Steps forward one slot and wraps: position 6 or 0 becomes 1, position 2 becomes
                // 3.
                if (this.position > 0 && this.position < 6) {
                    ++this.position;
                }
                else {
                    this.position = 1;
                }
                this.flipping = false;
                this.forward = true;
                this.repaint();
                return;
            }
            case -6: {
                this.onRightSoftKey();
                return;
            }
            case -7: {
                this.onLeftSoftKey();
                return;
            }
            case -1: {
                // Swaps between the upper slots 1 to 3 and the lower slots 4 to 6: 5 becomes 2 and
                // 2 becomes 5.
                if (this.position > 3) {
                    this.position -= 3;
                }
                else {
                    this.position += 3;
                }
                this.flipping = false;
                this.forward = false;
                this.repaint();
                return;
            }
            case -2: {
                // Same swap as the previous case but with flipping set: 1 becomes 4, and 6 becomes
                // 3 through the subtraction.
                if (this.position > 0 && this.position <= 3) {
                    this.position += 3;
                    this.flipping = true;
                    this.forward = false;
                    this.repaint();
                    return;
                }
                this.position -= 3;
				this.flipping = true;
                this.forward = false;
                this.repaint();
                return;
            }
            default: {
                // Unhandled keys restore the lock at once, as no repaint follows to set it.
                Quran.instance.pressLock = true;
            }
        }

    }
    
    /**
     * Only IOException, thrown when the resource is missing or cannot be decoded, turns into null;
     * a null path still throws.
     */
    public static Image loadImage(final String path) {
        try {
            return Image.createImage(path);
        }
        catch (IOException ex) {
            return null;
        }
    }
    
    public abstract void onRightSoftKey();
    
    public final void drawPage(final Graphics graphics) {
        // With offset 1, perRow 2 and rowCount 3, first is 0 and end is 6, so items 0 to 5 are
        // considered.
        final int first = (this.offset - 1) * this.perRow;
        final int end = first + this.rowCount * this.perRow;
        // Every branch places the marker at the same spot for a given position, for example slot 1
        // at (5, 97) when column is 1 and row equals offset; the flags only choose which branch
        // runs and whether it clears them.
        if (this.forward) {
            if (this.position == 1) {
                graphics.drawImage(this.pageImage, 5 + (this.column - 1) * this.pageImage.getWidth(), 97 + (this.row - this.offset) * this.pageImage.getHeight(), Graphics.TOP | Graphics.LEFT);
            }
            else if (this.position == 2) {
                graphics.drawImage(this.pageImage, 79 + (this.column - 1) * this.pageImage.getWidth(), 29 + (this.row - this.offset) * this.pageImage.getHeight(), Graphics.TOP | Graphics.LEFT);
            }
            else if (this.position == 3) {
                graphics.drawImage(this.pageImage, 154 + (this.column - 1) * this.pageImage.getWidth(), 92 + (this.row - this.offset) * this.pageImage.getHeight(), Graphics.TOP | Graphics.LEFT);
            }
            else if (this.position == 4) {
                graphics.drawImage(this.pageImage, 5 + (this.column - 1) * this.pageImage.getWidth(), 212 + (this.row - this.offset) * this.pageImage.getHeight(), Graphics.TOP | Graphics.LEFT);
            }
            else if (this.position == 5) {
                graphics.drawImage(this.pageImage, 81 + (this.column - 1) * this.pageImage.getWidth(), 150 + (this.row - this.offset) * this.pageImage.getHeight(), Graphics.TOP | Graphics.LEFT);
            }
            else if (this.position == 6) {
                graphics.drawImage(this.pageImage, 154 + (this.column - 1) * this.pageImage.getWidth(), 212 + (this.row - this.offset) * this.pageImage.getHeight(), Graphics.TOP | Graphics.LEFT);
            }
            // Clearing here means a later paint with no key between, such as a system repaint,
            // takes the branch for neither flag.
            this.forward = false;
            this.flipping = false;
        }
        else if (!this.forward && !this.flipping) {
            if (this.position == 6) {
                graphics.drawImage(this.pageImage, 154 + (this.column - 1) * this.pageImage.getWidth(), 212 + (this.row - this.offset) * this.pageImage.getHeight(), Graphics.TOP | Graphics.LEFT);
            }
            else if (this.position == 5) {
                graphics.drawImage(this.pageImage, 81 + (this.column - 1) * this.pageImage.getWidth(), 150 + (this.row - this.offset) * this.pageImage.getHeight(), Graphics.TOP | Graphics.LEFT);
            }
            else if (this.position == 4) {
                graphics.drawImage(this.pageImage, 5 + (this.column - 1) * this.pageImage.getWidth(), 212 + (this.row - this.offset) * this.pageImage.getHeight(), Graphics.TOP | Graphics.LEFT);
            }
            else if (this.position == 3) {
                graphics.drawImage(this.pageImage, 154 + (this.column - 1) * this.pageImage.getWidth(), 92 + (this.row - this.offset) * this.pageImage.getHeight(), Graphics.TOP | Graphics.LEFT);
            }
            else if (this.position == 2) {
                graphics.drawImage(this.pageImage, 79 + (this.column - 1) * this.pageImage.getWidth(), 29 + (this.row - this.offset) * this.pageImage.getHeight(), Graphics.TOP | Graphics.LEFT);
            }
            else if (this.position == 1) {
                graphics.drawImage(this.pageImage, 5 + (this.column - 1) * this.pageImage.getWidth(), 97 + (this.row - this.offset) * this.pageImage.getHeight(), Graphics.TOP | Graphics.LEFT);
            }
        }
        // flipping is still set here only when forward was not, which keyPressed arranges only for
        // key code -2.
        if (this.flipping) {
            if (this.position == 4) {
                graphics.drawImage(this.pageImage, 5 + (this.column - 1) * this.pageImage.getWidth(), 212 + (this.row - this.offset) * this.pageImage.getHeight(), Graphics.TOP | Graphics.LEFT);
            }
            else if (this.position == 1) {
                graphics.drawImage(this.pageImage, 5 + (this.column - 1) * this.pageImage.getWidth(), 97 + (this.row - this.offset) * this.pageImage.getHeight(), Graphics.TOP | Graphics.LEFT);
            }
            else if (this.position == 5) {
                graphics.drawImage(this.pageImage, 81 + (this.column - 1) * this.pageImage.getWidth(), 150 + (this.row - this.offset) * this.pageImage.getHeight(), Graphics.TOP | Graphics.LEFT);
            }
            else if (this.position == 2) {
                graphics.drawImage(this.pageImage, 79 + (this.column - 1) * this.pageImage.getWidth(), 29 + (this.row - this.offset) * this.pageImage.getHeight(), Graphics.TOP | Graphics.LEFT);
            }
            else if (this.position == 6) {
                graphics.drawImage(this.pageImage, 154 + (this.column - 1) * this.pageImage.getWidth(), 212 + (this.row - this.offset) * this.pageImage.getHeight(), Graphics.TOP | Graphics.LEFT);
            }
            else if (this.position == 3) {
                graphics.drawImage(this.pageImage, 154 + (this.column - 1) * this.pageImage.getWidth(), 92 + (this.row - this.offset) * this.pageImage.getHeight(), Graphics.TOP | Graphics.LEFT);
            }
            this.forward = false;
            this.flipping = false;
        }
        else if (!this.flipping) {
            if (this.position == 1) {
                graphics.drawImage(this.pageImage, 5 + (this.column - 1) * this.pageImage.getWidth(), 97 + (this.row - this.offset) * this.pageImage.getHeight(), Graphics.TOP | Graphics.LEFT);
            }
            else if (this.position == 2) {
                graphics.drawImage(this.pageImage, 79 + (this.column - 1) * this.pageImage.getWidth(), 29 + (this.row - this.offset) * this.pageImage.getHeight(), Graphics.TOP | Graphics.LEFT);
            }
            else if (this.position == 3) {
                graphics.drawImage(this.pageImage, 154 + (this.column - 1) * this.pageImage.getWidth(), 92 + (this.row - this.offset) * this.pageImage.getHeight(), Graphics.TOP | Graphics.LEFT);
            }
            else if (this.position == 6) {
                graphics.drawImage(this.pageImage, 154 + (this.column - 1) * this.pageImage.getWidth(), 212 + (this.row - this.offset) * this.pageImage.getHeight(), Graphics.TOP | Graphics.LEFT);
            }
        }
        // Stops at the end of the vector, so fewer than six items draw fewer images; indices above
        // 5 match no branch and draw nothing.
        for (int i = first; i < end; ++i) {
            if (i == this.items.size()) {
                break;
            }
            if (this.items.size() != 0) {
                if (i == 0) {
                    // Each index has its own base offsets; x adds (i % perRow) image widths and y
                    // adds one image height per row counted from first, so i = 3 with first 0
                    // lands at x = 75 + w and y = 25 + h - 12.
                    graphics.drawImage((Image)this.items.elementAt(i), 81 + i % this.perRow * this.pageImage.getWidth(), 25 + this.pageImage.getHeight() * ((i - first) / this.perRow) + 126, Graphics.TOP | Graphics.LEFT);
                }
                else if (i == 4) {
                    graphics.drawImage((Image)this.items.elementAt(i), 5 + i % this.perRow * this.pageImage.getWidth(), 25 + this.pageImage.getHeight() * ((i - first) / this.perRow) + 28, Graphics.TOP | Graphics.LEFT);
                }
                else if (i == 1) {
                    graphics.drawImage((Image)this.items.elementAt(i), -2 + i % this.perRow * this.pageImage.getWidth(), 25 + this.pageImage.getHeight() * ((i - first) / this.perRow) + 5, Graphics.TOP | Graphics.LEFT);
                }
                else if (i == 3) {
                    graphics.drawImage((Image)this.items.elementAt(i), 75 + i % this.perRow * this.pageImage.getWidth(), 25 + this.pageImage.getHeight() * ((i - first) / this.perRow) - 12, Graphics.TOP | Graphics.LEFT);
                }
                else if (i == 5) {
                    graphics.drawImage((Image)this.items.elementAt(i), 75 + i % this.perRow * this.pageImage.getWidth(), 25 + this.pageImage.getHeight() * ((i - first) / this.perRow) + 28, Graphics.TOP | Graphics.LEFT);
                }
                else if (i == 2) {
                    graphics.drawImage((Image)this.items.elementAt(i), 5 + i % this.perRow * this.pageImage.getWidth(), 25 + this.pageImage.getHeight() * ((i - first) / this.perRow) - 8, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
    }
    
    public abstract void onLeftSoftKey();
    
    /**
     * Replaces the marker image; on a failed load the field becomes null, and drawPage needs it
     * non-null.
     */
    public final void setPageImage(final String path) {
        this.pageImage = loadImage(path);
    }
    
    public final int getPosition() {
        return this.position;
    }
    
    /**
     * Resets the view to the first column, row and offset, and starts the selection at slot 5.
     * perRow starts at 2, the value adjustLayout sets.
     */
    public final void setItems(final Vector items) {
        // Resets the view; items must be non-null, as its size is read below, and hold only Image
        // elements for drawPage.
        this.column = 1;
        this.row = 1;
        this.offset = 1;
        this.position = 5;
        this.items = items;
        if (this.items.size() / this.perRow < this.rowCount) {
            this.rowCount = 3;
        }
    }
}
