package main;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * 
 * Abstract scrolling list canvas with a header, a footer and a scrollbar.
 * Supports two view modes:
 * 
 * <ul>
 *   <li>VIEW_MODE_ICON – shows only icons</li>
 *   <li>VIEW_MODE_ANSI – shows a name and an optional icon</li>
 * </ul>
 * 
 */
public abstract class ScrollListCanvas extends Canvas {

  	private Image headerImage;

   	private Image footerImage;

    private Image menuImage;

   	private Image gutterImage;

   	private Image panelImage;

	/** list Items */
    private Vector items = null;

	/** Optional per-item icons */
	private Vector itemIcons = null;

    /** 1-based display index */
	private int currentIndex = 1;

	/** Text shift that reserves space for item icons */
    private int textOffset = 0;

	/** Row height in text mode */
    private int itemHeight = 36;

    /** First visible item index */
    private int firstVisible;

	/** Last visible item index */
    private int lastVisible;

    /** Header text */
    private String headerText = "";

    /** Footer left text */
   	private String footerLeftText = "";

	/** Footer right text */
	private String footerRightText = "";

	/** Footer center text (bottom center)*/
	private String centerText = "";

    /** View mode: VIEW_MODE_ICON or VIEW_MODE_ANSI */
	private int viewMode = VIEW_MODE_ICON;

	/** <ul>
 	*   <li>1 = left-to-right</li>
	*   <li>2 = right-to-left</li>
	*   </ul>
	*/
	private int direction = 1;

	private Image scrollBackground;
	private Image scrollIndicator;
   	private double scale;
    /** Number of visible rows */
	private int visibleCount;

	/** When not -1, each name in text mode is drawn a second time 15 pixels lower */
	private int selectedIndex = -1;

	/** Font used for header and footer text. */
	protected Font textFont;

	/** Font used for item rows. */
	protected Font titleFont;

    public ScrollListCanvas() {
        initDirection();

		titleFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);

        textFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

		scrollBackground = loadImage("/az_scroll_bg.png");
		scrollIndicator = loadImage("/az_scroll_indicator.png");

    }

    /** Returns the currently selected index (1-based). */
    public final int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Sets the items and updates the visible range.
     */
    public final void setItems(Vector items) {
        this.items = items;
		if (this.items != null) {
			firstVisible = 1;
			// firstVisible is set before the current index so the repaint this triggers sees a
			// consistent range.
			setCurrentIndex(1);
			setFullScreenMode(true);
			computeLayout();
			lastVisible = this.visibleCount;

			// Short lists shrink visibleCount to the item count, so wrap and scrollbar logic never
			// address rows past the end.
			if (lastVisible > this.items.size()) {
				lastVisible = this.items.size();
				visibleCount = lastVisible;
			}
		}
    }

    /** Switches to text mode; the argument is not used. */
    public final void setViewMode(int viewMode) {
       this.viewMode = VIEW_MODE_ANSI;
    }

    /**
     * Draws a translucent fill using drawRGB.
     *
     * @param g      graphics instance
     * @param x      not used; the fill always starts at x = 0
     * @param y      y position
     * @param width  width
     * @param height height
     */
	protected static void fillShade(Graphics g, int x, int y, int width, int height) {
	    // One ARGB value per pixel; alpha 0xCC makes the fill partly transparent. Large sizes
	    // allocate width*height ints on each paint.
	    int[] data = new int[width * height];
        for (int i = 0; i < data.length; i++) {
            data[i] = 0xCC999900;
        }

		g.drawRGB(data, 0, width, 0, y, width, height, true);
	}

    /**
     * Releases images and item lists and requests garbage collection.
     */
	public void releaseImages() {
		headerImage = null;
		footerImage = null;
		menuImage = null;
		gutterImage = null;
		panelImage = null;

		items = null;
		itemIcons = null;

		scrollBackground = null;
		scrollIndicator = null;

		items = null;
		itemIcons = null;
		System.gc();
	}

    /**Determines scroll list orientation from the current language. */
	public final void initDirection() {
		// Language 2 selects right-to-left; every other value is left-to-right.
		direction = (LanguageStore.language == LanguageStore.ARABIC) ? 2 : 1;
    }

    /** Loads an image from resources; returns null on error. */
    protected static Image loadImage(String path) {
    	try {
            return Image.createImage(path);
        } catch (IOException e) {
        	// Callers such as paintScrollbar check for null, but computeLayout uses the images
        	// directly.
        	return null;
        }
    }

    /**
     * Handles UP key: moves selection up, scrolls the visible range
     * and wraps to the last item when at the first one.
     */
    public final void moveUp() {
        if (currentIndex > 1) {
            setCurrentIndex(currentIndex - 1);
            if (currentIndex < firstVisible) {
                firstVisible--;
                lastVisible--;
            }
        } else if (currentIndex == 1) {
            setCurrentIndex(items.size());
            // Wrapping to the end shows the last full page. This assumes the list holds at least
            // visibleCount items, which setItems enforces.
            firstVisible = items.size() - visibleCount + 1;
            lastVisible = items.size();
        }
        this.repaint();
    }

	/**
	 * Handles DOWN key: moves selection down, scrolls the visible range
	 * and wraps to the first item when at the last one.
	 */
    public final void moveDown() {
        if (currentIndex < items.size()) {
            setCurrentIndex(currentIndex + 1);
            if (currentIndex > lastVisible) {
                firstVisible++;
                lastVisible++;
            }
        } else if (currentIndex == items.size()) {
            setCurrentIndex(1);
            firstVisible = 1;
            lastVisible = visibleCount;
        }
        this.repaint();
    }

    /**
     * Re-dispatches repeated UP/DOWN keys as initial key presses (causes continuous scrolling).
     *
     * @param keyCode key code
     */
	protected void keyRepeated(int keyCode) {
		if (keyCode == KEY_UP || keyCode == KEY_DOWN) {
       		// Repeats go through the same lock, so scrolling speed is bounded by paint rate.
       		keyPressed(keyCode);
   		}
   	}

    /**
     * Dispatches a key press while the press lock is open. For handled keys
     * the lock stays closed until the next paint.
     *
     * @param keyCode key code
     */
	protected void keyPressed(int keyCode) {
    	// pressLock is reopened only at the end of paint, so a handled key is ignored until its
    	// effect has been drawn.
    	if(!Quran.instance.pressLock) return;
		Quran.instance.pressLock = false;

   		switch (keyCode) {
			case KEY_RIGHT_SOFT:
   	    		onRightSoftKey();
       			break;

       		case KEY_LEFT_SOFT:
       			onLeftSoftKey();
       			this.repaint();
       			break;

       		case KEY_FIRE:
       			onFirePressed();
       			break;

   			case KEY_RIGHT:
   	    		onOptionOne();
   	    		this.repaint();
   	    		break;

   			case KEY_LEFT:
   	    		onOptionTwo();
   	    		this.repaint();
   	    		break;

            case KEY_DOWN:
       			moveDown();
       			break;

       		case KEY_UP:
       			moveUp();
       			break;

       		default:
       			// Unhandled keys reopen the lock at once, since no repaint is pending to reopen
       			// it.
       			Quran.instance.pressLock = true;
       			break;
       	}
    }

    /**
     * Paints item rows.
     *
     * @param g graphics instance
     */
	public void paintItems(Graphics g) {
		g.setFont(titleFont);

		int itemY = 0;
		int textX = 5;
		int textWidth = 0;
		int textHeight = 0;

		if (viewMode == VIEW_MODE_ICON && items != null && items.size() != 0) {
    		// Icon mode centres a block four icons high between the 42-pixel header and the
    		// 26-pixel footer. The height is taken from the first item, so items must be non-empty
    		// Images here.
    		itemY = 42
    	    	+ (getHeight() - 42 - 26 - (((Image)items.elementAt(0)).getHeight()<<2)) / 2;
    		textX =  getWidth()/2;
    	}

		if (viewMode == VIEW_MODE_ANSI && selectedIndex == -1) {
    		itemY = 42 + (itemHeight - g.getFont().getHeight()) / 2;
    	}

		g.setColor(0xE7E184);
    	// The highlight goes on the row of the current index relative to the first visible one. It
    	// is drawn before the null check, so it appears even with no items. Example: current 7,
    	// first 5, row height 36 gives y = 42 + 2*36 = 114.
    	fillShade(g, 0, 42 + (currentIndex - firstVisible) * itemHeight, getWidth(), itemHeight);

		if (items == null) {
    		return;
    	}

		// Rows are stored 0-based while firstVisible and lastVisible are 1-based, so the loop runs
		// from firstVisible - 1 up to, but not including, lastVisible.
		for (int i = firstVisible - 1; i < lastVisible; i++) {

                // Item row
    			if (i < 0) {
					break;
    			}

    			if(items.elementAt(i) == null) {
					continue;
    			}

				Image itemImage;
    			if (viewMode == VIEW_MODE_ICON) {
    				g.drawImage((Image) items.elementAt(i), textX,
    		    		itemY, Graphics.HCENTER|Graphics.TOP);

    				if(itemIcons != null) {
                        if(direction == 1) {
                            g.drawImage((Image) itemIcons.elementAt(i), 0,
                                itemY, Graphics.LEFT|Graphics.TOP);
                        } else {
                            g.drawImage((Image) itemIcons.elementAt(i), getWidth(),
                                itemY, Graphics.RIGHT|Graphics.TOP);
                        }
    				}

					itemY += ((Image) items.elementAt(i)).getHeight();
    			} else if (viewMode == VIEW_MODE_ANSI) {
					g.setColor(0x282F00);
					String name = items.elementAt(i).toString();

					if(direction == 1) {
						g.drawString(name, textX + textOffset, itemY, Graphics.LEFT | Graphics.TOP);

                        if (selectedIndex != -1) {
                            g.drawString(name, textX + textOffset, (itemY + 15), Graphics.LEFT | Graphics.TOP);
                        }
                     } else {
                    	 g.drawString(name, getWidth() - textOffset - textX, itemY, Graphics.RIGHT | Graphics.TOP);

                          if (selectedIndex != -1) {
                        	  g.drawString(name, getWidth() - textOffset - textX, (itemY + 15), Graphics.RIGHT | Graphics.TOP);
                          }
                     }

                     if(itemIcons != null && itemIcons.size() != 0 && (itemImage = (Image)itemIcons.elementAt(i)) != null) {
                         // Item icon
                         if(direction == 1) {
                             g.drawImage(itemImage, 0, itemY - 6, Graphics.LEFT | Graphics.TOP);
                         } else {
                              g.drawImage(itemImage, getWidth(), itemY - 6, Graphics.RIGHT | Graphics.TOP);
                         }
                     }

                     itemY += itemHeight;
    			}
 		}
    }


	protected void paintHeader(Graphics g) {

        g.setColor(0x5E5904);
		// New images are built from the image store on every paint.
		final Image background = Image.createImage(Quran.instance.imageStore.getBgImage());
		final Image header = Image.createImage(Quran.instance.imageStore.getHeaderImage());
		final Image footer = Image.createImage(Quran.instance.imageStore.getFooterImage());
			g.drawImage(background, 0, 42, Graphics.LEFT | Graphics.TOP);
			g.drawImage(header, 0, 0, Graphics.LEFT | Graphics.TOP);
			g.drawImage(footer, 0, this.getHeight() - 26, Graphics.LEFT | Graphics.TOP);
			g.setColor(243, 243, 209);
    		g.setFont(textFont);

    		if (direction == 1) {
    	    	g.drawString(headerText, 5, 21 - (g.getFont().getHeight() / 2),
    	 	   		Graphics.LEFT | Graphics.TOP);
    		} else {
    	    	g.drawString(headerText, getWidth() - 5, 21 - (g.getFont().getHeight() / 2),
    	            	Graphics.RIGHT | Graphics.TOP);
    		}

    		g.drawString(footerLeftText, 5,
    	    	(getHeight() - 13) - (g.getFont().getHeight() / 2),
    	    	Graphics.LEFT | Graphics.TOP);

    		g.drawString(footerRightText, getWidth() - 5,
    	    	(getHeight() - 13) - (g.getFont().getHeight() / 2),
    	    	Graphics.RIGHT | Graphics.TOP);

		// Centred by hand with a left anchor, from half the measured text width.
		g.drawString(centerText,
		    	getWidth() / 2 - g.getFont().stringWidth(centerText) / 2,
		    	(getHeight() - 13) - (g.getFont().getHeight() / 2),
		    	Graphics.LEFT | Graphics.TOP);
    }

	protected void paint(Graphics g) {
		paintHeader(g);
		paintItems(g);

		// The scrollbar appears only when items exceed the rows that fit.
		if ((items != null) && (items.size() > visibleCount)) {
    		paintScrollbar(g);
		}

		// Reopens key handling only after a full frame has been drawn.
		Quran.instance.pressLock = true;
    }

    public final void setCurrentIndex(final int currentIndex) {
		this.currentIndex = currentIndex;
		this.repaint();
    }

    public final int getViewMode() {
        return viewMode;
    }

    protected abstract void onLeftSoftKey();

    protected abstract void onRightSoftKey();

    protected abstract void onFirePressed();

    public void onOptionOne() {
    }

    public void onOptionTwo() {
    }

    public final int getDirection() {
    	return direction;
    }

    public final void setDirection(int direction) {
    	this.direction = direction;
    }

    public final Vector getItemIcons() {
    	return itemIcons;
    }

    public final void setItemIcons(final Vector itemIcons) {
    	this.itemIcons = itemIcons;
		// Non-empty icons reserve 30 pixels for text. Null or empty icons leave the previous
		// offset in place.
		if (itemIcons != null && itemIcons.size() != 0) {
			textOffset = 30;
		}
    }

    public final void setHeaderText(final String headerText) {
    	this.headerText = headerText;
    }

    public final String getFooterLeftText() {
    	return footerLeftText;
    }

    public final String getFooterRightText() {
    	return footerRightText;
    }

    public final void setFooterRightText(final String footerRightText) {
    	this.footerRightText = footerRightText;
    }

    public final String getCenterText() {
    	return centerText;
    }

    public final void setCenterText(final String centerText) {
    	this.centerText = centerText;
    }

    public final int getTextOffset() {
    	return textOffset;
    }

    public final void setTextOffset(int textOffset) {
    	this.textOffset = textOffset;
    }

    public final int getItemHeight() {
    	return itemHeight;
    }

    public final int getVisibleCount() {
        return visibleCount;
    }

    protected final void setVisibleCount(final int visibleCount) {
    	this.visibleCount = visibleCount;
    }

    public final int getFirstVisible() {
    	return firstVisible;
    }

    public final int getLastVisible() {
    	return lastVisible;
    }

    public final Vector getItems() {
    	return items;
    }

    public final Image getIndicatorImage() {
    	return scrollIndicator;
    }

    public final double getScale() {
    	return scale;
    }

    /**Scrollbar on the trailing side; background + indicator. */
	protected void paintScrollbar(Graphics g) {
    	// The indicator moves one indicator height per item, divided by scale. After computeLayout
    	// the scale is 1.0, so index 3 with a 10-pixel indicator draws at 44 + 20 = 64.
    	final double currPos = (currentIndex-1) * scrollIndicator.getHeight()/ scale;
    	int drawY = (int) (44.0 + currPos);
        if (direction == 2) {
            if (scrollBackground != null) {
                g.drawImage(scrollBackground, 0, 42, Graphics.LEFT | Graphics.TOP);
            }
            if (scrollIndicator != null) {
                g.drawImage(scrollIndicator, 1, drawY, Graphics.LEFT | Graphics.TOP);
            }
        } else {
            if (scrollBackground != null) {
                g.drawImage(scrollBackground, this.getWidth(), 42, Graphics.RIGHT | Graphics.TOP);
            }
            if (scrollIndicator != null) {
                g.drawImage(scrollIndicator, getWidth() - 1, drawY, Graphics.RIGHT | Graphics.TOP);
            }
        }
    }

    protected void computeLayout() {
		int contentHeight = getHeight() - 42 - 26;
		// Rows that fit between the 42-pixel header and the 26-pixel footer, e.g. (320 - 68) / 36
		// = 7.
		visibleCount = contentHeight / itemHeight;

        // With no items visibleCount stays at its full value and the indicator is not cropped.
        if(items.size() == 0) {
            return;
		}

		// Each layout crops the full indicator image, not the one an earlier layout cropped.
		this.scrollIndicator = loadImage("/az_scroll_indicator.png");
		int scrollHeight = this.scrollIndicator.getHeight();
		// The full indicator image height is split evenly across items. Integer division gives 0
		// once items outnumber its pixels, and createImage rejects a zero height.
		int fullIndicatorHeight = scrollHeight / items.size();

        if(items.size() == 1) {
            // A single item gets the whole track, less 15 pixels.
            fullIndicatorHeight = this.scrollBackground.getHeight() - 15;
		} else {
			fullIndicatorHeight = Math.max(1, scrollIndicator.getHeight() / items.size());
        }

        setScale(1);
		Image newScrollIndicator = Image.createImage(this.scrollIndicator,
                0, 0, this.scrollIndicator.getWidth(), fullIndicatorHeight,
                Sprite.TRANS_NONE);
		this.scrollIndicator = newScrollIndicator;
	}

    public final void setIndicatorImage(Image indicatorImage) {
    	this.scrollIndicator = indicatorImage;
    }

    /**
     * Sets the scale rounded to one decimal; the value is always derived
     * from 1.0 and the argument is not used.
     */
    public final void setScale(double scale) {
        // Always rounds the literal 1.0, giving a scale of 1.0.
        String dString = 1.0 + "";
        int pos = dString.indexOf(".");
        String newD  = dString.substring(0, pos);
        if(pos != -1) {
            // Select first decimal
            char firstF, secondF;
            firstF = dString.charAt(pos + 1);
            // Check for second decimal
            if(dString.length() > pos + 2) {
                secondF = dString.charAt(pos + 2);

                int secondFI = Integer.parseInt(secondF + "");
                // Only a second decimal above 5 rounds up the first decimal.
                if(secondFI > 5) {
                    char[] digitD = ((Integer.parseInt(firstF + "") + 1) + "").toCharArray();

                    firstF = digitD[0];
                    // Now check if incremented digit goes more than 5
                    int newIntDigit = Integer.parseInt(firstF + "");
                    if(newIntDigit > 5) {
                        newD = (Integer.parseInt(newD) + 1) + "";
                    }
                }

            }

            dString = newD + "." + firstF;

            this.scale = Double.parseDouble(dString);
        }
    }

    public final Image getScrollBackgroundImage() {
    	return scrollBackground;
    }


    // View modes
    /** Icon based mode */
    public static final int VIEW_MODE_ICON = 1;

    /** Text based mode */
    public static final int VIEW_MODE_ANSI = 2;

    // Raw key codes
    private static final int KEY_UP = -1;
    private static final int KEY_DOWN = -2;
    private static final int KEY_LEFT = -3;
    private static final int KEY_RIGHT = -4;
    private static final int KEY_FIRE = -5;
    private static final int KEY_LEFT_SOFT = -6;
    private static final int KEY_RIGHT_SOFT = -7;
}
