/*
 * Draws a full-screen search form with a text field, soft-key labels and an optional key map
 * picture, and runs a word search on its own thread. Keys go to the pop-up option menu while it is
 * visible and otherwise edit the field. Picking the search action copies the field text into query
 * and starts run. run shows a waiting alert, calls QuranSearch, sorts the hits and drops
 * duplicates, then opens a MenuCanvas of results unless the cancelled flag was raised meanwhile
 * through the static helpers.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;

import main.LanguageStore;
import main.ListStateListener;
import main.Quran;
import main.VerseListCanvas;

/**
 * This class represents the search canvas which shows the search form 
 * and the option menu that appears in the center of the screen when the 
 * user hits the left soft key.
 */
public final class SearchCanvas extends Canvas 
    implements Runnable, ListStateListener {
    
    /**
     * Text typed by the user; its length decides both what key -7 does and which right soft-key
     * label paint shows.
     */
    private TextInputField searchField;
    /**
     * Pixel heights used to place the header and footer images and to center their text
     * vertically.
     */
    private int topBarHeight = 42, bottomBarHeight = 26;
    private LanguageStore language = Quran.instance.language;
    private Image searchTextImage, keymapImage;
    /**
     * Copy of the field text taken just before the search thread starts, so run reads a fixed
     * value while the user may keep typing.
     */
    private String query;
    private String titleText = language.getString(15);
    private VerseListCanvas optionMenu;
    /**
     * True while the option menu is drawn over the form; while true, keyPressed sends every key to
     * the menu instead of the field.
     */
    private boolean menuVisible = false;
    /**
     * Replaced with a new thread each time a search starts; set back to null only through
     * clearSearchThread.
     */
    private Thread searchThread;
    private Command cancelCommand;
    /**
     * Raised from outside through setCancelled and reset at the start of each run; run polls it
     * while filtering and before showing results.
     */
    private boolean cancelled = false;
    private Alert errorAlert;
    
    public Displayable returnScreen;
    
    /**
     * Constructor for the SearchCanvas. It initializes the option menu,
     * the images and the search field.
     */
    public SearchCanvas(Displayable returnScreen) {
        
        setFullScreenMode(true);
        
        //here all the menu options are set
        String[] labels = new String[3];
        labels[0] = new String(language.getString(15));
        labels[1] = new String(language.getString(19));
        labels[2] = new String(language.getString(18));
        
        // This canvas is handed to the menu as its ListStateListener.
        optionMenu = new VerseListCanvas(labels, this);
              
        // If either picture fails to load, the error is only printed and that image field stays
        // null.
        try {
            searchTextImage = Image.createImage("/az_search_text.png");
            keymapImage = Image.createImage("/keymap.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        //the search field is initialized
        searchField = new TextInputField(0, 60, 220, 25, 10, "char");
        
        this.returnScreen = returnScreen;
    }
    
    /** 
     * This method is called when an option in the option menu is selected.
     * If the option selected is the search option then it checks if the search
     * field is empty or not.
     */
    public void onUpdate() {
        // Case 1 searches, case 2 opens the help menu and case 3 the about screen; any other index
        // does nothing.
        switch (optionMenu.getSelectedIndex()) {
        case 1:
            // An empty field shows a three-second error alert instead of starting a thread, so run
            // never receives an empty query from here.
            if (searchField.getText().length() == 0) {
                errorAlert = new Alert(language.getString(11), language.getString(9), null, AlertType.ERROR);
                errorAlert.setTimeout(3000);
                Quran.instance.display.setCurrent(errorAlert);
            } else {
                query = searchField.getText();
                // Each search gets its own thread so the event thread stays free to show the
                // waiting alert and handle its cancel command.
                searchThread = new Thread(this);
                searchThread.start();
            }
            break;
        case 2:
            if(LanguageStore.language == 0) {
                Quran.instance.display.setCurrent(new HelpMenu(this));
            } else {
                Quran.instance.display.setCurrent(new HelpMenu(this));
            }
            break;
        case 3:
            Quran.instance.display.setCurrent(new AboutScreen(this));
            break;
        default:
            break;
        }
    }

    protected void keyPressed(int keyCode) {
        
        // While the menu is open every key, soft keys included, goes to the menu.
        if (menuVisible) {
            optionMenu.keyPressed(keyCode);
        } else {
            // Key code -6 opens the option menu.
            if (keyCode == -6) {
               onStateChanged(true);
            } else if (keyCode == -7) {
                // Key code -7 leaves the screen only when the field is empty, dropping the search
                // text picture before returning; otherwise it deletes one character.
                if (searchField.getText().length() == 0) {
                    searchTextImage = null;
                    System.gc();
                    Quran.instance.display.setCurrent(returnScreen);
                } else {
                    //-8 acts as backspace for the search field
                    searchField.onKey(-8);
                }
            } else {
                searchField.onKey(keyCode);
            }
        }
        // Repaint after every key so the field and the right soft-key label reflect the new text.
        repaint();
    }

    protected void paint(Graphics g) {
        
        g.setColor(243, 243, 209);

        //draw background image
        Image background = Image.createImage(Quran.instance.imageStore.getBackgroundImage());
        // The header, background and footer images are rebuilt from imageStore on every paint, and
        // the background starts just below the 42-pixel header.
        g.drawImage(background,   0, topBarHeight, Graphics.TOP | Graphics.LEFT);
                    
        //draw title bar icon
        Image titleBarDecImage = Image.createImage(Quran.instance.imageStore.getTapHeaderImage());
        g.drawImage(titleBarDecImage, 0, 0,  Graphics.TOP | Graphics.LEFT);
        
        //draw softkeys bar icon
        Image softkeysBarImage = Image.createImage(Quran.instance.imageStore.getFooterImage());
        g.drawImage(softkeysBarImage, 0, 
                    getHeight()-bottomBarHeight, 
                    Graphics.TOP | Graphics.LEFT);
        
        g.setColor(243, 243, 209); 
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));

        // The title is centered vertically in the header; with a 16-pixel font its top is at 42/2
        // - 8 = 13. It is right-aligned 5 pixels from the edge for right-to-left languages.
        if (LanguageStore.isRightToLeft()) {
            g.drawString(titleText,
                    getWidth()-5,  
                    topBarHeight/2 - (g.getFont().getHeight()/2),
                    Graphics.TOP | Graphics.RIGHT);
        } else {
            g.drawString(titleText,
                    5,  
                    topBarHeight/2 - (g.getFont().getHeight()/2),
                    Graphics.TOP | Graphics.LEFT);

        }
                        
        //show the softkeys at the bottom
        g.drawString(language.getString(32) , 5, 
                getHeight()-bottomBarHeight+(bottomBarHeight/2 - g.getFont().getHeight()/2),
                Graphics.TOP|Graphics.LEFT); 

        // This label matches keyPressed: one label while there is text, when -7 deletes, and
        // another when the field is empty, when -7 leaves.
        if (searchField.getText().length() != 0) {
            g.drawString(language.getString(37) , getWidth()-5, 
                    getHeight()-bottomBarHeight+(bottomBarHeight/2 - g.getFont().getHeight()/2),
                    Graphics.TOP|Graphics.RIGHT);
        } else {
            g.drawString(language.getString(34), getWidth()-5, 
                    getHeight()-bottomBarHeight+(bottomBarHeight/2 - g.getFont().getHeight()/2),
                    Graphics.TOP|Graphics.RIGHT);
        }

        g.drawImage(searchTextImage, 0, 60, Graphics.TOP | Graphics.LEFT);
        
        // The key map picture appears only when the integer stored under "keymap" is 1; the store
        // is read again on each paint.
        BookmarkStore bookmarkStore = new BookmarkStore();
        int keyPadEnabled = bookmarkStore.readInt("keymap");
        
        if(keyPadEnabled==1){
            g.drawImage(keymapImage, 0, 135, Graphics.TOP | Graphics.LEFT);
        }
        
        searchField.paint(g);
    
        // The menu is drawn last so it lies over the form.
        if (menuVisible) {
            optionMenu.paint(g);
        }    
    }

    public void run() {
        // Reset so a cancel from an earlier search does not stop this one.
        cancelled = false;
        Alert waitingAlert = new Alert(null);

        //create gauge indicator
        Gauge queryingGauge = new Gauge(null, false, Gauge.INDEFINITE, 
                Gauge.CONTINUOUS_RUNNING);
        queryingGauge.setLayout(ImageItem.LAYOUT_DEFAULT);
        
        //create waiting alert 
        waitingAlert.setString(Quran.instance.language.getString(14));
        waitingAlert.setIndicator(queryingGauge);    
        // The waiting alert stays until later code in run replaces it or the cancel command is
        // used.
        waitingAlert.setTimeout(Alert.FOREVER);
        
        //add cancel command to waiting alert
        this.cancelCommand = new Command(Quran.instance.language.getString(36),Command.CANCEL,1);
        waitingAlert.addCommand(cancelCommand);
        waitingAlert.setCommandListener(new CancelThreadListener(this));
        
        //display waiting alert
        Quran.instance.display.setCurrent(waitingAlert);
        
        QuranSearch quranSearch = new QuranSearch();
        Vector results = quranSearch.searchWord(query);
        
        //display the access denied alert
        if(results!=null){
            // A single result whose text is "SecurityException" marks refused access rather than a
            // hit. The form is restored first if an alert is showing, then an error alert returns
            // to this canvas and pressLock is set to true.
            if (results.size()==1){
                if(results.elementAt(0).toString().equals("SecurityException")){
                    Displayable disp = this;
                    if(Quran.instance.display.getCurrent() instanceof Alert){
                        Quran.instance.display.setCurrent(disp);
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                    }
                    Alert errorAlert;
                    String errorText;
                    if (LanguageStore.language == LanguageStore.ARABIC) {
                        errorText = "تم ضبط الوصول إلى التطبيق فى وضع غير متاح.";
                    } else {
                        errorText = "Application access is set to Not Allowed.";
                    }
                    errorAlert = new Alert(Quran.instance.language.getString(11),
                            errorText,
                            null, AlertType.ERROR);
                    errorAlert.setTimeout(2000);
                    Quran.instance.display.setCurrent(errorAlert,disp);
                    Quran.instance.pressLock = true;
                    return;
                }
            }
        }
        
        if (results != null) {
            if (results.size() > 0) {
            
                //create a Bookmark array to store the obtained search results
                Bookmark [] array = new Bookmark [results.size()];
                // copyInto needs every element to be a Bookmark; otherwise it throws
                // ArrayStoreException.
                results.copyInto (array);
                
                //sort the search results in the array according to their order in
                //the Quran. i.e. sura no. and verse no. 
                sortEntries(array);
                
                //filter the array from any repetitive results and move the unique
                //results into the destination vector
                Vector destination = new Vector();
                // Because the array is sorted by offset, then by length, equal hits are adjacent,
                // so comparing with the last kept entry is enough. For example, offset and length
                // pairs (5,3),(5,3),(5,4),(9,2) keep (5,3),(5,4),(9,2).
                for (int i=0; i<array.length; i++) {
                    // Checked on every pass so a cancelled search stops without building more
                    // results.
                    if (cancelled) {
                        return;
                    }    
                    if (destination.size() != 0) {
                        if ((array[i].getOffset() != ((Bookmark)destination.elementAt(destination.size()-1)).getOffset())) {
                            destination.addElement(array[i]);
                        } else if ((array[i].getOffset() == ((Bookmark)destination.elementAt(destination.size()-1)).getOffset()) && (array[i].getLength() != ((Bookmark)destination.elementAt(destination.size()-1)).getLength())) {
                            destination.addElement(array[i]);
                        }
                    } else {
                        destination.addElement(array[i]);
                    }
                }
                
                // A last check keeps a cancelled search from replacing the current screen;
                // otherwise the result list's header is the count, in Arabic-Indic digits under
                // Arabic, followed by a label.
                if (cancelled) {
                    return;
                }
                
                //display the results
                Quran.instance.display.setCurrent(new MenuCanvas(destination, this, (LanguageStore.language == LanguageStore.ARABIC ? SearchCanvas.toArabicDigits(destination.size()) :destination.size()+"")+" "
                        +language.getString(39), "res", 1));

                //collect garbage
                System.gc();
            } else {
                // An empty result and a null result both end in the same two-second no-results
                // alert, which returns to this canvas.
                Alert errorAlert = new Alert(language.getString(11), language.getString(26), null, AlertType.ERROR);
                errorAlert.setTimeout(2000);
                Quran.instance.display.setCurrent(errorAlert, this);
                return;
            }
        } else {
            Alert errorAlert = new Alert(language.getString(11), language.getString(26), null, AlertType.ERROR);
            errorAlert.setTimeout(2000);
            Quran.instance.display.setCurrent(errorAlert, this);
            return;
        }
    }
    
    /**
     * Keeps only the characters '0' to '9' of the decimal text and turns each into char code 1632
     * plus the digit, so 12 becomes chars 1633 and 1634; a minus sign is dropped.
     */
    private static String toArabicDigits(int number) {
      String digits = number+"";
      String arabicNumber = "";
      for(int i=0; i<digits.length(); i++) {
          if(digits.charAt(i) <= '9' &&  digits.charAt(i) >= '0') {
              int digit = digits.charAt(i)-48; 
              arabicNumber = (arabicNumber+((char)(digit+1632)));
          }
      }
      return arabicNumber;
    }

    /**
     * This method sorts a bookmark array in ascending order according 
     * to sura number then verse number using a bubble sort algorithm
     */
    private static void sortEntries (Bookmark[] x )
    {
      Bookmark hold;
      int j = x.length;

      // Each pass bubbles the greatest remaining entry up to index j, so after that pass the tail
      // from j on is final; n entries take n passes of shrinking length.
      while (--j >= 0) {
         for( int i = 0; i < j; i++ ) {
            // Entries are ordered by offset, then by length for equal offsets; equal pairs are
            // never swapped.
            if ((x[i].getOffset() > x[i+1].getOffset()) || ((x[i].getOffset() == x[i+1].getOffset()) && (x[i].getLength() > x[i+1].getLength()))) {
               hold = x[i];
               x[i] = x[i+1];
               x[i+1] = hold;
            }
         }
      }
    } 
    
    /**
     * Shows or hides the menu and redraws; keyPressed calls it with true on key -6.
     */
    public void onStateChanged(boolean state) {
        menuVisible = state;
        repaint();
    }
    
    /**
     * These static accessors give code in this package access to the private cancel state of a
     * given canvas.
     */
    static Command getCancelCommand(SearchCanvas searchCanvas) {
        return searchCanvas.cancelCommand;
    }
    
    static Thread getSearchThread(SearchCanvas searchCanvas) {
        return searchCanvas.searchThread;
    }
    
    /**
     * Nulls the canvas's thread field and returns null; the thread argument is not used.
     */
    static Thread clearSearchThread(SearchCanvas searchCanvas, Thread thread) {
        searchCanvas.searchThread=null;
        return null;
    }
    
    /**
     * Sets the flag to true whatever value is passed, and returns true; a running search sees it
     * at its next check.
     */
    static boolean setCancelled(SearchCanvas searchCanvas, boolean cancelled) {
        searchCanvas.cancelled = true;
        return true;
    }
}
