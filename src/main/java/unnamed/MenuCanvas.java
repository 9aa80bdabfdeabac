/*
 * Full-screen list canvas that shows either a vector of Bookmark entries, each opening a Quran
 * page, or a fixed array of labels for the settings screen and its single-choice sub-screens.
 * Constructors store the data and call layout, which sizes the scrolling window of rows from the
 * screen height and, for bookmark lists, builds the options overlay; keyPressed then moves the
 * 1-based selection through setSelected, and paint draws the window, the highlight and any open
 * overlay. While the options list or number popup is shown, keys are forwarded to it, and the
 * chosen option comes back through onUpdate. The mode string decides what the fire key and option
 * choices do: open a verse, open a settings sub-screen, or save language, tajweed, keymap or
 * last-position preferences and announce them with timed alerts. Deleting one bookmark or clearing
 * all of them goes through two confirmation alerts handled in commandAction.
 */
package unnamed;

import com.nokia.mid.ui.DeviceControl;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

import main.LanguageStore;
import main.ListStateListener;
import main.QuranPageCanvas;
import main.MainMenuScreen;
import main.Quran;
import main.SuraNames;
import main.VerseListCanvas;

/**
 * List screen used for results, bookmarks and settings.
 */
public final class MenuCanvas extends Canvas implements CommandListener,
    ListStateListener {

  /**
   * Bookmark entries for result and bookmark lists; when null the screen lists itemNames instead,
   * and layout, paint and openSelected all branch on that, so at least one of the two must be set
   * before layout runs.
   */
  private Vector items = null;
  private Displayable parentScreen = null;
  /**
   * 1-based inclusive range of rows currently on screen; paint draws rows firstVisible through
   * lastVisible and places the highlight at selectedIndex minus firstVisible.
   */
  private int firstVisible, lastVisible;
  /**
   * selectedIndex is 1-based, so every lookup into items or itemNames subtracts one; visibleCount
   * is how many rows fit, capped at itemCount by layout.
   */
  private int selectedIndex = 1, itemCount, visibleCount;
  /**
   * Scratch reference: paint reuses it for each drawn row and then clears it, so it only holds the
   * chosen entry briefly inside onUpdate and openSelected.
   */
  private Bookmark selectedItem = null;
  /**
   * Pixel heights of the header band, footer band and one list row; layout divides the space
   * between header and footer by rowHeight to get visibleCount.
   */
  private int titleHeight = 42;
  private int footerHeight = 26;
  private int rowHeight = 36;
  private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
  private String[] itemNames = null;
  /**
   * Captured once at construction; the language branches reload the dictionary on this same
   * object, so later getString calls use the new language.
   */
  private LanguageStore languageStrings = Quran.instance.language;
  /**
   * Chooses what the fire key, option choices and footer labels do; compared case-insensitively
   * against values such as bookmarks, res, settings, languages, language, tajweed, keymap and
   * SavingLast, set by callers or by openSelected for sub-screens.
   */
  private String mode = "search";
  private String title = "";
  /**
   * Options overlay whose 1-based choice is read back in onUpdate; for bookmark lists layout
   * rebuilds it with two or three entries depending on how many bookmarks exist.
   */
  private VerseListCanvas optionList;
  /**
   * While true, keyPressed forwards every key to optionList and paint draws it over the list;
   * onStateChanged updates it.
   */
  private boolean optionListShown = false;
  /** to show Res or Bookmark screen */
  private String screenType = "";
  /**
   * Number-search overlay, created only by the popup constructor; while popupShown is true it
   * receives every key not taken by the options list.
   */
  private boolean popupShown = false;
  private NumberSearchCanvas popup;
  /**
   * Set whenever a key is forwarded to the options list; in bookmarks mode the fire key opens the
   * selection only if this is set and then clears it, so a fire press with no key forwarded since
   * the last open does nothing.
   */
  private boolean keyPending=false;
  
  /**
   * Two pairs of commands with the same labels but separate objects, so commandAction can tell by
   * identity which alert a Yes or No came from.
   */
  private Command confirmYesCommand;
  private Command confirmNoCommand;  
  private Command retryYesCommand;
  private Command retryNoCommand;
  
  /**
   * Yes on confirmAlert clears every bookmark; Yes on retryAlert removes only the selected one, as
   * handled in commandAction.
   */
  private Alert confirmAlert;
  private Alert retryAlert;

  /**
   * Leaves items and itemNames null and skips layout, so the row counts stay zero until setItems
   * is called.
   */
  public MenuCanvas() {
  }

  /**
   * Initialize the list with items, including the confirmation alerts used for bookmarks.
   */
  public MenuCanvas(Vector items, Displayable parentScreen, String title, String screenType) {

    // screenType is assigned before layout because layout builds the bookmark options overlay only
    // when it equals bookmarks.
    this.items = items;
    this.screenType = screenType;
    this.parentScreen = parentScreen;
    this.title = title;
    
    confirmYesCommand = new Command(languageStrings.getString(2), Command.OK, 1);
    confirmNoCommand = new Command(languageStrings.getString(3), Command.CANCEL, 1);
    
    retryYesCommand = new Command(languageStrings.getString(2), Command.OK, 1);
    retryNoCommand = new Command(languageStrings.getString(3), Command.CANCEL, 1);
    
    // Both alerts report their commands to this object's commandAction; onUpdate shows them when
    // option 2 or 3 is picked in bookmarks mode.
    confirmAlert = new Alert(languageStrings.getString(4),languageStrings.getString(54), null, AlertType.INFO);
    confirmAlert.addCommand(confirmYesCommand);
    confirmAlert.addCommand(confirmNoCommand);
    confirmAlert.setCommandListener(this);
    
    retryAlert = new Alert(languageStrings.getString(4),languageStrings.getString(55), null, AlertType.INFO);
    retryAlert.addCommand(retryYesCommand);
    retryAlert.addCommand(retryNoCommand);
    retryAlert.setCommandListener(this);

    // Full-screen mode is entered before layout so getHeight already returns the full canvas
    // height when visibleCount is computed.
    setFullScreenMode(true);
    layout();
  }

  /**
   * Initialize the list for usage in the Popup  options.
   */
  public MenuCanvas(Vector items, Displayable parentScreen, String title, String screenType, int popupFlag) {
    // Builds a two-entry options overlay and the number-search popup instead of the confirmation
    // alerts; in a mode other than bookmarks, option 2 opens that popup.
    this.screenType = screenType;
    this.selectedIndex = 1;
     
     String[] optionItems = {
      new String(this.languageStrings.getString(43)),
      new String(this.languageStrings.getString(42))
    };
     
    this.optionList = new VerseListCanvas(optionItems, this);

    
    this.items = items;
    this.parentScreen = parentScreen;
    this.title = title;

    setFullScreenMode(true);
    // The popup is created hidden; onUpdate shows it through setPopupVisible(true).
    popup = new NumberSearchCanvas(this);
    layout();
  }

  /**
   * Handle the option chosen in the options list.
   */
  public void onUpdate() {
    // Option 1 opens or applies the selection, option 2 deletes a bookmark or shows the popup,
    // option 3 asks to clear all bookmarks.
    switch (optionList.getSelectedIndex()) {
      case 1:
        if (items != null && screenType.equals("res"))
        {
          // The text after the first underscore of the name is parsed as the sura number, the
          // index is the ayah and the offset is the page; a name ending in _12 gives sura 12, and
          // a non-numeric tail makes parseInt throw NumberFormatException.
          selectedItem = (Bookmark) items.elementAt(this.selectedIndex - 1);
          String selecverse = selectedItem.getName().substring(selectedItem.getName().indexOf("_") + 1);
          int sura = Integer.parseInt(selecverse);
          int ayah = selectedItem.getIndex();
          int page = selectedItem.getOffset();
          QuranPageCanvas pageCanvas = new QuranPageCanvas(page, sura, ayah, this);
          pageCanvas.loadPages();
          // When loadPages could not prepare the page, the canvas is never shown and clearPages
          // frees what it loaded.
          if (pageCanvas.canContinue()) {
            Quran.instance.display.setCurrent(pageCanvas);
            // Backlight setting 1 forces the device lights to full brightness through the Nokia
            // DeviceControl API.
            if (Quran.instance.Backlight == 1) {
              DeviceControl.setLights(0, 100);
            }
          }
          else {
                  // the pages cannot be shown, release them
                  pageCanvas.clearPages();
          }
        } //tajweed settings...
        else if(mode.equalsIgnoreCase("tajweed")){
          // The text manager is reloaded before the comparison below, so this runs even when the
          // chosen value equals the current one.
          Quran.instance.textManger.reload();
          // Tajweed holds the chosen row number, 1 or 2; picking the current value only shows a
          // 2-second notice over this list and stores nothing.
          if(Quran.instance.Tajweed==this.selectedIndex){
              String title = languageStrings.getString(11);
              String msg = null;
               // The Arabic message uses a fixed Arabic prefix and the other language a literal
               // English sentence; both end with string 92 for row 1 or 93 for row 2.
               if (LanguageStore.language == LanguageStore.ARABIC) { 
                 msg = "التجويد بالفعل "+( (this.selectedIndex == 1) ? Quran.instance.language.getString(92) : Quran.instance.language.getString(93));
               } else {
                  msg = "Tajweed is already " + ((this.selectedIndex == 1) ? Quran.instance.language.getString(92) : Quran.instance.language.getString(93));
               }
                
              Alert alert = new Alert(title, msg, null, AlertType.INFO);
              alert.setTimeout(2000);
              Quran.instance.display.setCurrent(alert, this);
              return;
          }
          // Persist the new value, drop the list data, then show a confirmation that returns to
          // the parent screen when it times out.
          MenuCanvas.saveTajweed(this.selectedIndex);
          this.clearState();
          String title = this.languageStrings.getString(4);
          String msg = languageStrings.getString(60) + " "+ ((this.selectedIndex == 1) ? Quran.instance.language.getString(46) : Quran.instance.language.getString(47));
          Alert alert = new Alert(title, msg, null, AlertType.INFO);
          alert.setTimeout(2000);
          Quran.instance.display.setCurrent(alert, this.parentScreen);
          return;
          
      //set language....
        }else if (mode.equalsIgnoreCase("language")) {
          
          // Row 1 means Arabic and row 2 means language 0; choosing the language already in use
          // shows string 12 followed by the current language's name and changes nothing.
          if (LanguageStore.language == LanguageStore.ARABIC && this.selectedIndex == 1 ||LanguageStore.language== 0 && this.selectedIndex == 2) {
            
            String title = this.languageStrings.getString(11);
            String msg = this.languageStrings.getString(12) + " "+ ((LanguageStore.language == LanguageStore.ARABIC) ? this.languageStrings.getString(5) : this.languageStrings.getString(6));
            Alert alert = new Alert(title, msg, null, AlertType.INFO);
            alert.setTimeout(2000);
            Quran.instance.display.setCurrent(alert, this);
            
          }else{
              // Saves the choice and reloads the shared dictionary at once, so later getString
              // calls use the new language.
              this.languageStrings.saveLanguage((this.selectedIndex == 1) ? LanguageStore.ARABIC : 0);
              this.languageStrings.loadDictionary((this.selectedIndex == 1) ? LanguageStore.ARABIC : 0);
              clearState();
              Quran.instance.display.setCurrent(this.parentScreen);
          }
          
        }
      else if (mode.equalsIgnoreCase("bookmarks")) {
          // In bookmarks mode option 1 replays the fire key through keyPressed instead of opening
          // the bookmark here.
          this.keyPressed(-5);
    }
      break;
      case 2:
     // In bookmarks mode option 2 asks before removing the selected bookmark; in other modes it
     // opens the number-search popup.
     if (mode.equalsIgnoreCase("bookmarks"))
      {
       Quran.instance.display.setCurrent(this.retryAlert);
      }
      else{
          this.setPopupVisible(true);
      } break;
      
      case 3:
       // Option 3 exists only in the three-entry overlay that layout builds for more than one
       // bookmark; it asks before clearing them all.
       if (mode.equalsIgnoreCase("bookmarks")){
           Quran.instance.display.setCurrent(this.confirmAlert);
      }
        break;
    }
  }
  
  /**
   * Stores the Tajweed choice as one record in the Tajweed record store and mirrors it into
   * Quran.instance.Tajweed.
   */
  private static void saveTajweed(int selectedItem) {
    RecordStore recordStore = null;
    DataOutputStream outputStream = null;

    // Opening with create set to true makes the store on first use.
    try {
      /* Open or create the recordstore */
      recordStore = RecordStore.openRecordStore("Tajweed", true);

      ByteArrayOutputStream bout = new ByteArrayOutputStream();
      outputStream = new DataOutputStream(bout);
      
      // The in-memory value changes only after the store has opened, so a failed open leaves the
      // old setting in effect for this session.
      Quran.instance.Tajweed=selectedItem;
      // The record holds a single four-byte big-endian int written by DataOutputStream.
      outputStream.writeInt(selectedItem);
      
      byte[] array = bout.toByteArray();
      
      // A fresh store has no records, so the first save adds one, which receives record ID 1; each
      // later save overwrites record ID 1.
      if (recordStore.getNumRecords() == 0) {
        recordStore.addRecord(array, 0, array.length);
      } else {
        recordStore.setRecord(1, array, 0, array.length);
      }
      bout.reset();
      bout.close();
    } catch (IOException e) {
      e.printStackTrace();
    } catch (RecordStoreException e) {
      e.printStackTrace();
    } finally {
      // outputStream is created only after the store opened, so a non-null stream also means
      // recordStore is open and can be closed here.
      if (outputStream != null) {
        try {
          try {
            outputStream.close();
          } catch (IOException ex) {
            ex.printStackTrace();
          }
          recordStore.closeRecordStore();
        } catch (RecordStoreNotOpenException ex) {
          ex.printStackTrace();
        } catch (RecordStoreException ex) {
          ex.printStackTrace();
        }
      }
    }
  }

  /**
   * Update the list of elements currently displayed. Also, reset the item
   * selection to the first item.
   */
  public void setItems(Vector newItems) {
    // layout recounts rows and resets the window to the top, then setSelected(1) moves the
    // highlight there and repaints.
    this.items = null;
    this.items = newItems;
    layout();
    setSelected(1);
  }

  public void setMode(String mode) {
    this.mode = mode;
  }

  public String getMode() {
    return mode;
  }

  /**
   * Label list for settings and its sub-screens: items stays null and screenType empty, so layout
   * builds no options overlay and fire is handled by openSelected and the mode branches in
   * keyPressed.
   */
  public MenuCanvas(String[] itemNames, Displayable parentScreen, String title) {
    this.parentScreen = parentScreen;
    this.title = title;
    this.itemNames = itemNames;
    setFullScreenMode(true);
    layout();
  }
  
 private void layout() {
    try {
      // createImage is the only call in this block that throws IOException; if it fails, the catch
      // skips all the row arithmetic below and the counts keep their previous values.
      Image tmpHolder = Image.createImage("/submenu.png");
      
      if (screenType.equals("bookmarks")) {
        
        String[] optionItems = {
          languageStrings.getString(31),
          languageStrings.getString(38),
          languageStrings.getString(52)
        };
        
        String[] optionItems2 = {
          languageStrings.getString(31),
          languageStrings.getString(38)
        };
        
        // One bookmark gets only the first two options, more than one adds the clear-all entry; an
        // empty or null list keeps whatever overlay was already set.
        if(items != null && items.size() == 1) {
          optionList = new VerseListCanvas(optionItems2,  this );
        } else if(items != null && items.size() > 1) {
          optionList = new VerseListCanvas(optionItems,  this );
        }
        System.gc();
      }

      firstVisible = 1;
      // On a 320-pixel-high screen, (320 - 42 - 26) / 36 = 7 rows fit, so the window starts as
      // rows 1 to 7.
      visibleCount = (getHeight() - titleHeight - footerHeight) / rowHeight;
      lastVisible = visibleCount;

      itemCount = (items != null) ? items.size() : itemNames.length;

      // With fewer entries than fit, both the window and visibleCount shrink; with 3 items on that
      // screen, rows 1 to 3 are shown and visibleCount becomes 3.
      if (itemCount < visibleCount) {
        visibleCount = itemCount;
        lastVisible = itemCount;
      }

    } catch (IOException ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Converts each decimal digit to the Unicode Arabic-Indic digit by adding 1632 to its value; 12
   * becomes the characters 1633 and 1634.
   */
  private static String toArabicDigits(int number) {
    String digits = number + "";
    String arabicDigits = "";

    for (int j = 0; j < digits.length(); j++) {
      // Only 0 to 9 are kept, so the minus sign of a negative number is dropped.
      if (digits.charAt(j) <= '9' && digits.charAt(j) >= '0') {
        arabicDigits += (char) (digits.charAt(j) - '0' + 1632);
      }
    }

    return arabicDigits;
  }

  /**
   * Allow the up/down keys to repeat
   */
  protected void keyRepeated(int keyCode) {
    // Only the up (-1) and down (-2) codes repeat; other held keys are ignored.
    if (keyCode == -1 || keyCode == -2) {
      keyPressed(keyCode);
    }
  }

  /**
   * Relay the event from the VerseListCanvas back to this screen.
   */
  public void onStateChanged(boolean open) {
    // keyPressed calls this with true for -6; the repaint draws or removes the overlay.
    optionListShown = open;
    repaint();
  }

  /**
   * Handle UP and DOWN keys to navigate the list. On the Fire button, open the
   * selected verse; -7 to exit
   */
  protected void keyPressed(int keyCode) {
    
    // Overlays take every key first: the options list has priority over the popup, and neither
    // lets the key reach the list below.
    if(optionListShown) {
      this.keyPending=true;
      optionList.keyPressed(keyCode);
      repaint();

      return;
    } else if(popupShown) {
      popup.keyPressed(keyCode);
      repaint();

      return;
    }

    switch (keyCode) {
      // Leaving the list persists the in-memory is_saved flag under Saving_Last, so a SavingLast
      // choice reaches storage only here; then the list data is dropped and the parent screen
      // returns.
      case -7:
        new BookmarkStore();
        BookmarkStore.saveInt(Quran.instance.is_saved, "Saving_Last");

        clearState();
        Quran.instance.display.setCurrent(parentScreen);
        break;
      case -6:

        // Only result and bookmark lists have an options overlay; other modes ignore this key.
        if (screenType.equalsIgnoreCase("res") || mode.equalsIgnoreCase("res") ||
            mode.equalsIgnoreCase("bookmarks")) {
          onStateChanged(true);
        }
        break;

      case -5:

      // In bookmarks mode fire opens the entry only when keyPending is set; in other modes
      // openSelected always runs first and the mode branches below then apply.
      if(mode.equalsIgnoreCase("bookmarks")) 
      {
       if(keyPending) {
        keyPending=false;
        openSelected();
        }
       }else
      {
          openSelected();
      }

        // Matches the languages mode that openSelected gives the language picker; pressLock is set
        // true at the end of every paint and cleared here, so a repaint must occur between two
        // applied changes.
        if (mode.equalsIgnoreCase("languages")) {
          if (Quran.instance.pressLock) {
              Quran.instance.pressLock = false;
            
          // Row 1 is Arabic, row 2 is language 0; choosing the current one only shows the
          // already-set notice over this list.
          if (LanguageStore.language == LanguageStore.ARABIC && this.selectedIndex == 1 ||LanguageStore.language== 0 && this.selectedIndex == 2) {
            
            String title = this.languageStrings.getString(11);
            String msg = this.languageStrings.getString(12) + " "+ ((LanguageStore.language == LanguageStore.ARABIC) ? this.languageStrings.getString(5) : this.languageStrings.getString(6));
            Alert alert = new Alert(title, msg, null, AlertType.INFO);
            alert.setTimeout(2000);
            Quran.instance.display.setCurrent(alert, this);
            
            } else {
              // After saving and reloading the dictionary, a new main menu is stored in
              // Quran.instance.grid and the confirmation alert returns to it.
              Quran.instance.language.saveLanguage((this.selectedIndex == 1) ? LanguageStore.ARABIC : 0);
              Quran.instance.language.loadDictionary((this.selectedIndex == 1) ? LanguageStore.ARABIC : 0);
              clearState();
              Quran.instance.grid = new MainMenuScreen();
              Quran.instance.display.setCurrent(Quran.instance.grid);
              Quran.instance.display.setCurrent(new MainMenuScreen());
                String title = languageStrings.getString(4);
                // String 4 plus selectedIndex names the chosen language: row 1 reads string 5 and
                // row 2 string 6, the same strings used for Arabic and language 0 in the notice
                // above.
                String msg = languageStrings.getString(10) + " " + languageStrings.getString(4 + selectedIndex);
                Alert alert = new Alert(title, msg, null, AlertType.INFO);
                alert.setTimeout(2000);
                Quran.instance.display.setCurrent(alert, Quran.instance.grid);

              }
            }
        } //setting_screen(keymap)...

        else if (mode.equalsIgnoreCase("keymap")) {
          // Row 1 stores 1 and row 2 stores 0 under the keymap key; openSelected reads it back to
          // preselect row 1 for 1 and row 2 otherwise.
          if (this.selectedIndex - 1 == 0) {
            String title = languageStrings.getString(4);
            String msg = languageStrings.getString(45) + " " + languageStrings.getString(92);
            new BookmarkStore();
            BookmarkStore.saveInt(1, "keymap");
            Alert alert = new Alert(title, msg, null, AlertType.INFO);
            alert.setTimeout(2000);
            Quran.instance.display.setCurrent(alert, parentScreen);
          } else if (this.selectedIndex - 1 == 1) {
            String title = languageStrings.getString(4);
            String msg = languageStrings.getString(45) + " " + languageStrings.getString(93);
            new BookmarkStore();
            BookmarkStore.saveInt(0, "keymap");
            Alert alert = new Alert(title, msg, null, AlertType.INFO);
            alert.setTimeout(2000);
            Quran.instance.display.setCurrent(alert, parentScreen);
          }//setting... (save last)
        } else if (mode.equalsIgnoreCase("SavingLast")) {
          // Only the in-memory flag changes here; it is written when the list is left with -7. Row
          // 2 also drops QuranPageCanvas.savedState.
          if (this.selectedIndex - 1 == 0) {
            String title = languageStrings.getString(4);
            String msg = languageStrings.getString(53) + " " + languageStrings.getString(92);
            Quran.instance.is_saved = 1;
            Alert alert = new Alert(title, msg, null, AlertType.INFO);
            alert.setTimeout(2000);
            Quran.instance.display.setCurrent(alert, parentScreen);
          } else if (this.selectedIndex - 1 == 1) {
            String title = languageStrings.getString(4);
            String msg = languageStrings.getString(53) + " " + languageStrings.getString(93);
            Quran.instance.is_saved = 0;
            QuranPageCanvas.savedState = null;
            Alert alert = new Alert(title, msg, null, AlertType.INFO);
            alert.setTimeout(2000);
            Quran.instance.display.setCurrent(alert, parentScreen);
          }//setting...(Tajweed)
        } else if(mode.equalsIgnoreCase("tajweed")){
              // Same rule as in onUpdate: picking the current Tajweed value only shows a notice;
              // otherwise the value is saved and a confirmation returns to the parent.
              if(Quran.instance.Tajweed==this.selectedIndex){
                  String title = languageStrings.getString(11);
                  String msg = null;
                   if (LanguageStore.language == LanguageStore.ARABIC) { 
                     msg = "التجويد بالفعل "+( (this.selectedIndex == 1) ? Quran.instance.language.getString(46) : Quran.instance.language.getString(47));
                   } else {
                      msg = "Tajweed is already " + ((this.selectedIndex == 1) ? Quran.instance.language.getString(92) : Quran.instance.language.getString(93));
                   }
              Alert alert = new Alert(title, msg, null, AlertType.INFO);
                      alert.setTimeout(2000);
                      Quran.instance.display.setCurrent(alert, this);
                      return;
              }else{
                 MenuCanvas.saveTajweed(this.selectedIndex);
                 this.clearState();
                  // The confirmation is string 60 followed by string 92 for row 1 or 93 for row 2.
                  if (this.selectedIndex - 1 == 0){
                    String title = languageStrings.getString(4);
                    String msg = languageStrings.getString(60)+" "+ languageStrings.getString(92);
                            Alert alert = new Alert(title, msg, null, AlertType.INFO);
                            alert.setTimeout(2000);
                            Quran.instance.display.setCurrent(alert, parentScreen);
                  }else if(this.selectedIndex - 1 == 1){
                    String title = languageStrings.getString(4);
                    String msg = languageStrings.getString(60)+" "+languageStrings.getString(93);
                            Alert alert = new Alert(title, msg, null, AlertType.INFO);
                            alert.setTimeout(2000);
                            Quran.instance.display.setCurrent(alert, parentScreen);
                         }
              }
          } 
          break;

      // Down moves one row, scrolling the window through setSelected; from the last row it wraps
      // to the top.
      case -2:
        if (selectedIndex < itemCount) {
          setSelected(selectedIndex + 1);

          if (selectedIndex > lastVisible) {
            firstVisible++;
            lastVisible++;
          }
        }
        else if (selectedIndex == itemCount) {
          // jump back to top
          setSelected(1);
          // With 10 items and 7 visible rows, down on row 10 selects row 1 and the window becomes
          // rows 1 to 7.
          firstVisible = 1;
          lastVisible = visibleCount;
        }

        repaint();

        break;

      // Up moves one row, scrolling through setSelected; from row 1 it wraps to the last row.
      case -1:
        if (selectedIndex > 1) {
          setSelected(selectedIndex - 1);

          if (selectedIndex < firstVisible) {
            firstVisible--;
            lastVisible--;
          }
        }
        else if (selectedIndex == 1) {
          // jump to bottom

          setSelected(itemCount);
          // With 10 items and 7 visible rows the window becomes rows 10 - 7 + 1 = 4 through 10.
          firstVisible = (itemCount - visibleCount) + 1;
          lastVisible = itemCount;
        }

        repaint();

        break;
    }
  }

  /**
   * Open the selected item
   */
  private void openSelected() {
    // A Bookmark list opens the entry as a Quran page; a label list acts only in settings mode,
    // where the row picks a sub-screen.
    if (items != null) {
      // Same decoding as in onUpdate: sura from the name after the first underscore, ayah from the
      // index, page from the offset.
      selectedItem = (Bookmark) items.elementAt(this.selectedIndex - 1);
      String selecverse = selectedItem.getName().substring(selectedItem.getName().indexOf("_") + 1);
      int sura = Integer.parseInt(selecverse);
      int ayah = selectedItem.getIndex();
      int page = selectedItem.getOffset();
      QuranPageCanvas pageCanvas = new QuranPageCanvas(page, sura, ayah, this);
      pageCanvas.loadPages();
      if (pageCanvas.canContinue()) {
        Quran.instance.display.setCurrent(pageCanvas);
        if (Quran.instance.Backlight == 1) {
          DeviceControl.setLights(0, 100);
        }
      }
      else {
          // the pages cannot be shown, release them
          pageCanvas.clearPages();
      }
    }
    else {
          // setting screen
        if (mode.equalsIgnoreCase("settings")) {
          // Each sub-screen gets this canvas as parent, so -7 there returns to this settings list.
          if (this.selectedIndex - 1 == 0) {
            // The picker labels are fixed strings; row 1 is Arabic, matching the row-to-language
            // rule in keyPressed, and the current language's row is preselected.
            String[] itemNames = {"العربية", "English"};

            MenuCanvas langCanvas = new MenuCanvas(itemNames, this, languageStrings.getString(17));
            // Mode is set directly after construction; it only affects key handling and footer
            // drawing, not layout.
            langCanvas.mode = "languages";
            langCanvas.setSelected((LanguageStore.language == LanguageStore.ARABIC) ? 1 : 2);
            Quran.instance.display.setCurrent(langCanvas);
          }//setting...init canvas (Tajweed)
          else if(this.selectedIndex - 1 == 1){
            String[] itemNames = {languageStrings.getString(46), languageStrings.getString(47)};
              MenuCanvas tajweedCanvas = new MenuCanvas(itemNames, this, languageStrings.getString(60));
              tajweedCanvas.mode = "tajweed";
              // Tajweed holds a row number, so it is used directly as the preselected row.
              tajweedCanvas.setSelected(Quran.instance.Tajweed);
              Quran.instance.display.setCurrent(tajweedCanvas);
           }
          else if (this.selectedIndex - 1 == 2) {
            Quran.instance.display.setCurrent(new InfoScreen(this));
          } // setting screen (keymap)...
          else if (this.selectedIndex - 1 == 3) {
            String[] itemNames = {languageStrings.getString(46), languageStrings.getString(47)};

            MenuCanvas keymapCanvas = new MenuCanvas(itemNames, this, languageStrings.getString(45));
            keymapCanvas.mode = "keymap";
            new BookmarkStore();
            // A stored keymap value of 1 preselects row 1; any other value preselects row 2.
            if (BookmarkStore.readInt("keymap") == 1) {
              keymapCanvas.setSelected(1);
            }
            else {
              keymapCanvas.setSelected(2);
            }
            Quran.instance.display.setCurrent(keymapCanvas);
          } // setting screen (Saving)...
          else if (this.selectedIndex - 1 == 4) {
            String[] SavingOptions = {languageStrings.getString(46), languageStrings.getString(47)};
            MenuCanvas savingCanvas = new MenuCanvas(SavingOptions, this, languageStrings.getString(53));
            savingCanvas.mode = "SavingLast";
            new BookmarkStore();

            // The persisted Saving_Last flag, written when a list is left with -7, picks the
            // preselected row: 1 selects row 1, anything else row 2.
            int from_saving = BookmarkStore.readInt("Saving_Last");
            System.out.println("from setting == " + from_saving);
            if (from_saving == 1) {
              System.out.println("from setting == " + from_saving);
              savingCanvas.setSelected(1);
            }
            else {
              System.out.println("from setting  22== " + from_saving);
              savingCanvas.setSelected(2);
            }
            Quran.instance.display.setCurrent(savingCanvas);
          } else if (this.selectedIndex - 1 == 5) {
            Quran.instance.display.setCurrent(new ReciterScreen(this));
          } else if (this.selectedIndex - 1 == 6) {
            Quran.instance.display.setCurrent(new ContinuousPlayMenu(this));
          // theme option
          } else if (this.selectedIndex - 1 == 7) {
            Quran.instance.display.setCurrent(new BacklightMenu(this));
            }
        }
      }

    
  }

  /**
   * Clear the current state of this canvas
   */
  private void clearState() {
    // Drops the list data and hints the collector; each caller then hands the display to an alert
    // or another screen, since paint and layout read these fields.
    items = null;
    selectedItem = null;
    itemNames = null;
    System.gc();
  }

  /**
   * Paint this screen
   */
  protected void paint(Graphics g) {
    // first clear the screen
    g.setColor(243, 243, 209);

    g.setFont(font);

    g.setColor(243, 243, 209);
    // Background fill, then the background image below the header and the header image at the top;
    // images are rebuilt from imageStore data on every paint.
    g.fillRect(0, 0, this.getWidth(), this.getHeight());
    g.drawImage(Image.createImage(Quran.instance.imageStore.getBgImage()), 0,
        this.titleHeight, (Graphics.TOP | Graphics.LEFT));

    g.drawImage(Image.createImage(Quran.instance.imageStore.getHeaderImage()),
        0, 0, (Graphics.TOP | Graphics.LEFT));

    // The footer band is filled before its image, so any area the image leaves uncovered keeps the
    // fill color.
    g.fillRect(0, this.getHeight() - footerHeight, this.getWidth(), footerHeight);
    g.drawImage(Image.createImage(Quran.instance.imageStore.getFooterImage()),
        0, this.getHeight() - footerHeight,
        (Graphics.TOP | Graphics.LEFT));

    g.setColor(243, 243, 209);
    // write the title
    if (LanguageStore.isRightToLeft()) {
      // The title is right-aligned for right-to-left languages and left-aligned otherwise,
      // vertically centred in the header band.
      g.drawString(title, this.getWidth() - 5,
          this.titleHeight / 2 - g.getFont().getHeight() / 2,
          (Graphics.RIGHT | Graphics.TOP));
    }
    else {
      g.drawString(title, 5, this.titleHeight / 2 -
          g.getFont().getHeight() / 2,
          (Graphics.LEFT | Graphics.TOP));
    }

    // String 34 is drawn at the right of the footer in every mode.
    g.drawString(languageStrings.getString(34), this.getWidth() - 5,
                     this.getHeight() - footerHeight +
                     ((footerHeight / 2) - (g.getFont().getHeight() / 2)),
                     (Graphics.RIGHT | Graphics.TOP));

    if (mode.equalsIgnoreCase("language")) {
          g.drawString(languageStrings.getString(35),
                       ((this.getWidth() / 2) -
                        (g.getFont().stringWidth(languageStrings.getString(35)) /
                             2)),
                       this.getHeight() - footerHeight +
                       ((footerHeight / 2) -
                        (g.getFont().getHeight() / 2)),
                       (Graphics.LEFT | Graphics.TOP));
    }

    // paint the selection rectangle
    g.setColor(0x282F00);

    // With selectedIndex 5 and firstVisible 2 the highlight starts at 42 + 3 * 36 = 150 pixels.
    int selY = titleHeight + ((selectedIndex - firstVisible) * rowHeight);

    // A full-width row of ARGB pixels with alpha 0xCC, drawn with processAlpha true, so the
    // highlight blends over the background instead of hiding it.
    int[] rgbData = new int[this.getWidth() * rowHeight];

    for (int k = 0; k < rgbData.length; k++) {
      rgbData[k] = 0xCC999900;
    }

    g.setColor(200, 200, 200);
    g.drawRGB(rgbData, 0, this.getWidth(), 0, selY, this.getWidth(), rowHeight,
              true);

    // change to the item font for the items
    g.setFont(font);
    g.setColor(0x282F00);

    if (items != null) {
      // An empty Bookmark list, as left by clearing all bookmarks, makes paint send -7, which
      // persists Saving_Last and returns to the parent, unless an open overlay takes that key.
      if (items.size()==0) {
        this.keyPressed(-7);
      } else {
      for (int i = firstVisible; i < lastVisible + 1; i++) {
        // Each row shows the SuraNames entry at offset minus one and, in brackets, the entry's
        // length, with Arabic-Indic digits in Arabic; Arabic rows are right-aligned at width minus
        // 5, language 0 rows left-aligned at 5, and any other language value draws no text.
        selectedItem = (Bookmark) items.elementAt(i - 1);

        switch (LanguageStore.language) {
          case LanguageStore.ARABIC: {
              // getOffset() minus one indexes SuraNames.names, so a page value of 0 or one past the
              // array's end throws.
              g.drawString(SuraNames.names[selectedItem.getOffset() - 1] + ","
                  + "[" +
                  ((LanguageStore.language == LanguageStore.ARABIC) ?
                   toArabicDigits(selectedItem.getLength()) + "" :
                   selectedItem.getLength() +
                   "") + "]", this.getWidth() - 5,
                  titleHeight +
                  ((rowHeight / 2) - (g.getFont().getHeight() / 2)) +
                  ((i - firstVisible) * rowHeight),
                  (Graphics.RIGHT | Graphics.TOP));
            }
            break;

          case 0: {
              g.drawString(SuraNames.names[selectedItem.getOffset() - 1] + ","
                  + "[" +
                  ((LanguageStore.language == LanguageStore.ARABIC) ?
                   toArabicDigits(selectedItem.getLength()) :
                   (selectedItem.getLength() +
                    "")) +
                  "]", 5,
                  titleHeight +
                  ((rowHeight / 2) - (g.getFont().getHeight() / 2)) +
                  ((i - firstVisible) * rowHeight),
                  (Graphics.LEFT | Graphics.TOP));
            }
            break;
        }

        // Cleared after each row so the scratch field does not keep the last painted entry.
        selectedItem = null;
      }
      }
    }
    else {
      for (int i = firstVisible; i < (lastVisible + 1); i++) {
        // Label rows use the same placement as bookmark rows; layout caps lastVisible at itemCount
        // so the index stays inside itemNames.
        String itemName = itemNames[i - 1];

        switch (LanguageStore.language) {
          case LanguageStore.ARABIC: {
              g.drawString(itemName, this.getWidth() - 5,
                  titleHeight +
                  ((rowHeight / 2) - (g.getFont().getHeight() / 2)) +
                  ((i - firstVisible) * rowHeight),
                  (Graphics.RIGHT | Graphics.TOP));
            }
            break;

          case 0: {
              g.drawString(itemName, 5,
                  titleHeight +
                  ((rowHeight / 2) - (g.getFont().getHeight() / 2)) +
                  ((i - firstVisible) * rowHeight), (Graphics.LEFT | Graphics.TOP));
            }
            break;
        }
      }
    }

    // String 32 at the left of the footer on result and bookmark lists.
    if (screenType.equals("res") || screenType.equals("bookmarks")) {
      g.setColor(243, 243, 209);

      g.drawString(languageStrings.getString(32), 5, this.getHeight() -
                   footerHeight +
                   ((footerHeight / 2) - (g.getFont().getHeight() / 2)),
                   (Graphics.LEFT | Graphics.TOP));
    }

    //write setting options...
    if (mode.equalsIgnoreCase("settings")) {
      g.setColor(243, 243, 209);
      // String 35 centred in the footer on the settings list; the next block draws the same label
      // for its sub-screens.
      g.drawString(languageStrings.getString(35), ((this.getWidth() / 2) -
          (g.getFont().stringWidth(languageStrings.getString(35)) / 2)),
                   this.getHeight() - footerHeight +
                   ((footerHeight / 2) - (g.getFont().getHeight() / 2)),
                   (Graphics.LEFT | Graphics.TOP));
    }
    if (mode.equalsIgnoreCase("SavingLast") || mode.equalsIgnoreCase("keymap") || mode.equalsIgnoreCase("languages") || mode.equalsIgnoreCase("tajweed")) {
      g.setColor(243, 243, 209);
      g.drawString(languageStrings.getString(35), ((this.getWidth() / 2) -
          (g.getFont().stringWidth(languageStrings.getString(35)) / 2)),
                   this.getHeight() - footerHeight +
                   ((footerHeight / 2) - (g.getFont().getHeight() / 2)),
                   (Graphics.LEFT | Graphics.TOP));
    }

    // draw the options menu (it does show if needed!)
    if (optionListShown && screenType.equals("res")) {
      // Overlays are painted last so they sit above the list; the popup is painted after the
      // options list.
      optionList.paint(g);
    }

    if (optionListShown && screenType.equals("bookmarks")) {
      optionList.paint(g);
    }

    if (popupShown) {
      popup.paint(g);
    }

    // Re-arms the one-shot guard that the languages branch of keyPressed clears.
    Quran.instance.pressLock = true;
  }


  public void setPopupVisible(boolean visible) {
    // While shown, keyPressed sends every key to the popup unless the options list is open.
    this.popupShown = visible;
    repaint();
  }

  /**
           * Set the selected row to the indicated index. Adjust the display
           * so that the entire screen of rows is filled.
           *
           */
          public void setSelected(int index) {
              // With 10 items and 7 visible rows, from window 1 to 7, setSelected(9) makes the
              // window 3 to 9, and then setSelected(2) makes it 2 to 8.
              selectedIndex = index;

              if (index > lastVisible) {
                  lastVisible = index;
                  firstVisible = (lastVisible - visibleCount) + 1;
              }
              else if (index < firstVisible) {
                  firstVisible = index;
                  lastVisible = firstVisible + visibleCount - 1;
              }

              // An index beyond itemCount pins the window to the last rows but keeps selectedIndex
              // as given.
              if (index > itemCount) {
                  lastVisible = itemCount;
                  firstVisible = (lastVisible - visibleCount) + 1;
              }

              repaint();
          }

  /**
   * Return the items currently displayed in this list
   */
  public Vector getItems() {
    return items;
  }
  public void commandAction(Command cmd, Displayable disp) {
    // A null command applies the language for the current row (1 Arabic, 2 language 0), shows a
    // new main menu and announces the change over it.
    if(cmd==null){
      Quran.instance.language.saveLanguage((this.selectedIndex == 1) ? LanguageStore.ARABIC : 0);
      Quran.instance.language.loadDictionary((this.selectedIndex == 1) ? LanguageStore.ARABIC : 0);
      clearState();

      MainMenuScreen grid = new MainMenuScreen();
          Quran.instance.display.setCurrent(grid);
          String title = languageStrings.getString(4);

          // The message starts with the string whose index equals the new language value, followed
          // by string 46.
          String msg = languageStrings.getString(LanguageStore.language)+ " " + languageStrings.getString(46);
          Alert alert = new Alert(title, msg, null, AlertType.INFO);
          alert.setTimeout(2000);
          Quran.instance.display.setCurrent(alert, grid);
          return;
    }
    if (cmd == null) {

      Quran.instance.display.setCurrent(this);
      return;
    }
    // Clearing all bookmarks leaves items as an empty Vector, so if this list is painted again
    // paint sends -7 and leaves it.
    if (cmd == confirmYesCommand) {
      Quran.instance.bookmarks_obj.clearBookmarks();
      items = null;
      items = new Vector();
      System.out.println("before alert");
      Quran.instance.display.setCurrent(this);
      String title = this.languageStrings.getString(11);
      String msg = this.languageStrings.getString(25);
      Alert alert = new Alert(title, msg, null, AlertType.INFO);
      alert.setTimeout(2000);
      Quran.instance.display.setCurrent(alert, parentScreen);
      return;

    }else if(cmd==confirmNoCommand){

      // No keeps the bookmarks and brings this list back.
      Quran.instance.display.setCurrent(this);
      return;
    
    }
    else if(cmd==retryYesCommand){
      // Removes the bookmark under the highlight, recounts rows with layout and moves the
      // highlight to the top.
      if(mode.equalsIgnoreCase("bookmarks")) {
        Quran.instance.bookmarks_obj.removeBookmark(this.selectedIndex -  1 );
        layout();
        setSelected(1);
        // When nothing remains, the list data is dropped and a notice with string 25 returns to
        // the parent screen.
        if(this.items.size() == 0) {
          clearState();

          Quran.instance.display.setCurrent(this);
          String title = this.languageStrings.getString(11);
          String msg   = this.languageStrings.getString(25);
          Alert alert  = new Alert(title, msg, null, AlertType.INFO);
          alert.setTimeout(2000);
          Quran.instance.display.setCurrent(alert, parentScreen);
        } else {
          Quran.instance.display.setCurrent(this);
        }

        return;

      }
    }
    else if(cmd==retryNoCommand){
      // No returns to the list unchanged.
      Quran.instance.display.setCurrent(this);
      return;
    }
  }
}
