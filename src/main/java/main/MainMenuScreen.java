/*
 * Runs the start screen: a paged grid of tiles over a background image, with a pop-up list menu
 * drawn on top when it is shown. Keys go to the list while it is visible and to the grid
 * otherwise. onUpdate then opens the screen for the chosen list entry, or for the highlighted grid
 * tile when entry 1 is chosen. Exit and send confirmations are alerts that report back to
 * commandAction, which acts only while Quran.instance.pressLock is set and clears it first, so
 * each alert handles one choice. The send path depends on scanSearchFolder having filled
 * searchFiles just before.
 */
package main;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.AboutScreen;
import unnamed.DownloadStarter;
import unnamed.FeedbackForm2;
import unnamed.HelpMenu;
import unnamed.HelpMenu2;
import unnamed.LearnRulesScreen;
import unnamed.MenuCanvas;
import unnamed.OptionsMenu;
import unnamed.PlaybackSettingsForm;
import unnamed.SearchCanvas;
import unnamed.SupportForm;
import unnamed.SurahAudioInfo;

public final class MainMenuScreen extends PageCanvas
  implements CommandListener, ListStateListener
{
  private Command exitCommand;
  private Command cancelCommand;
  private Command sendCommand;
  private Command cancelSendCommand;
  /**
   * List menu overlaid on the grid; menuVisible decides whether it is painted and whether it
   * receives keys.
   */
  private VerseListCanvas menu = null;
  private boolean menuVisible = false;
  private String highlightPath = "/hightlight1.png";
  private Image backgroundImage = null;
  private Image softKeysImage = null;
  /**
   * Entries for the settings menu opened from list entry 3.
   */
  private String[] settingsItems = { 
    Quran.instance.language.getString(17), 
    Quran.instance.language.getString(60), 
    Quran.instance.language.getString(77), 
    Quran.instance.language.getString(45), 
    Quran.instance.language.getString(53), 
    Quran.instance.language.getString(61), 
    Quran.instance.language.getString(69), 
    Quran.instance.language.getString(70) };

  /**
   * Labels handed to the list menu; four are fixed strings chosen by language rather than read
   * from the language table.
   */
  private String[] menuItems = { 
    Quran.instance.language.getString(31), 
    LanguageStore.language == LanguageStore.ARABIC ? "معاني الكلمات" : "Word  meanings", 
    Quran.instance.language.getString(44), 
    LanguageStore.language == LanguageStore.ARABIC ? "تحديث الإصدار" : "Update Version", 
    LanguageStore.language == LanguageStore.ARABIC ? "الدعم" : "Support", 
    LanguageStore.language == LanguageStore.ARABIC ? "التعليقات" : "FeedBack", 
    Quran.instance.language.getString(18), 
    Quran.instance.language.getString(19), 
    Quran.instance.language.getString(33) };

  /**
   * Last result of scanSearchFolder: -1 error, 0 empty, 1 some files, 2 fifty or more.
   */
  private int searchStatus = 0;

  /**
   * Names listed in the search folder by the last scan, passed to the downloader when sending.
   */
  private Vector searchFiles;

  public MainMenuScreen()
  {
    new Hashtable();

    Quran.instance.language.getString(28);

    Quran.instance.language.getString(33);

    Quran.instance.language.getString(35);

    Quran.instance.language.getString(32);

    setFullScreenMode(true);
    setPageImage(this.highlightPath);
    int w = getWidth();
    getHeight();
    adjustLayout(w);
    this.menu = new VerseListCanvas(this.menuItems, this);
    // From here menuItems is null, so no later code in this class may read it.
    this.menuItems = null;
    loadImages();
  }

  private void loadImages()
  {
    Vector items = new Vector();
    // Tries six tile images from the folder for the current language and skips missing ones.
    // Languages other than Arabic or 0 load none, so the grid may have fewer than six items.
    for (int i = 0; i < 6; i++) {
      Image item = null;
      if (LanguageStore.language == LanguageStore.ARABIC) {
        item = loadImage(new StringBuffer().append("/grid/Ar/item").append(i + 1).append(".png").toString());
      }
      else if (LanguageStore.language == 0) {
        item = loadImage(new StringBuffer().append("/grid/En/item").append(i + 1).append(".png").toString());
      }

      if (item != null) {
        items.addElement(item);
      }
    }
    this.backgroundImage = loadImage("/background.png");

    setItems(items);
  }

  /**
   * Also called by onRightSoftKey to show the menu; repaint makes the overlay appear or vanish at
   * once.
   */
  public final void onStateChanged(boolean visible) {
    this.menuVisible = visible;
    repaint();
  }

  public final void paint(Graphics g) {
    g.drawImage(this.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
    drawPage(g);
    // The soft key strip is loaded again on every paint and drawn over the bottom 25 px, only for
    // language 0.
    if (LanguageStore.language == 0) {
      this.softKeysImage = loadImage("/english-soft-keys.png");
      g.drawImage(this.softKeysImage, 0, getHeight() - 25, Graphics.TOP | Graphics.LEFT);
    }
    if (this.menuVisible) {
      this.menu.paint(g);
    }
    // Setting the lock on each paint re-arms commandAction after it has cleared it.
    Quran.instance.pressLock = true;
  }

  public final void onRightSoftKey() {
    onStateChanged(true);
  }

  protected final void keyPressed(int keyCode) {
    if (this.menuVisible) {
      this.menu.keyPressed(keyCode);
      repaint();
    }
    else {
      super.keyPressed(keyCode);
    }
  }

  private static boolean isNetworkAllowed()
  {
    // MIDlet.checkPermission returns 0 when the permission is denied, so this is true on denial;
    // the network options proceed only when it is false.
    return Quran.instance.checkPermission("javax.microedition.io.Connector.http") == 0;
  }

  public final void onUpdate()
  {
    // Index 0 does nothing; index 1 opens whatever the highlighted grid tile stands for, and the
    // other indexes map to list entries.
    switch (this.menu.getSelectedIndex()) {
    case 0:
    default:
      break;
    case 1:
      // Tiles 1 and 3, and tiles 4 and 6, swap targets between Arabic and other languages.
      switch (getPosition()) {
      case 1:
        if (LanguageStore.language == LanguageStore.ARABIC)
          Quran.instance.display.setCurrent(new HelpMenu2(this));
        else
          Quran.instance.display.setCurrent(new LearnRulesScreen(this, Quran.instance.language.getString(58), 1));
        break;
      case 2:
        // Keeps each narrator whose download status has at least one byte equal to 1; the inner
        // break adds it only once.
        Vector audios = Quran.instance.manager.getNarrators();
        Vector suratList = new Vector();

        if (audios.size() != 0) {
          for (int i = 0; i < audios.size(); i++) {
            byte[] downloadStatus = ((SurahAudioInfo)audios.elementAt(i)).getDownloadStatus();

            for (int j = 0; j < downloadStatus.length; j++) {
              if (downloadStatus[j] == 1) {
                suratList.addElement(audios.elementAt(i));
                break;
              }
            }
          }
        }

        // With nothing downloaded, a one-second alert is shown instead of the settings form.
        if (suratList.size() != 0)
        {
          Quran.instance.display.setCurrent(new PlaybackSettingsForm(this, suratList));
        }
        else {
          String text = Quran.instance.language.getString(62);
          Alert alert = new Alert(Quran.instance.language.getString(59), text, null, AlertType.INFO);
          alert.setTimeout(1000);
          Quran.instance.display.setCurrent(alert);
        }
        break;
      case 3:
        if (LanguageStore.language == LanguageStore.ARABIC)
          Quran.instance.display.setCurrent(new LearnRulesScreen(this, Quran.instance.language.getString(58), 1));
        else {
          Quran.instance.display.setCurrent(new HelpMenu2(this));
        }
        break;
      case 4:
        if (LanguageStore.language == LanguageStore.ARABIC) {
          try {
            this.searchStatus = scanSearchFolder();
            Quran.instance.pressLock = true;

            // Results 0 and 1 both ask to send the folder contents, and 2 (fifty files or more)
            // opens the search screen instead. -1 returns to this screen, pauses 100 ms and shows
            // the error alert.
            switch (this.searchStatus) {
            case 1:
              Quran.instance.pressLock = false;
              Quran.instance.display.setCurrent(buildSendAlert(), this);
              break;
            case 0:
              Quran.instance.pressLock = false;
              Quran.instance.display.setCurrent(buildSendAlert(), this);
              break;
            case 2:
              Quran.instance.display.setCurrent(new SearchCanvas(this));
              break;
            case -1:
              Quran.instance.display.setCurrent(this);
              Quran.instance.pressLock = false;
              Thread.sleep(100L);

              Quran.instance.showErrorAlert(this);
            default:
              break;
            }
            // This break leaves the tile switch, so Arabic never reaches the bookmarks code below.
            break;
          }
          catch (InterruptedException e) {
            e.printStackTrace(); break;
          }
        }

        // Opens the bookmark list, or shows a two-second notice that returns to this screen when
        // there are none.
        if (Quran.instance.bookmarks_obj.getBookmarks().size() > 0) {
          MenuCanvas menu = new MenuCanvas(Quran.instance.bookmarks_obj.getBookmarks(), this, 
            Quran.instance.language.getString(63), "bookmarks");
          menu.setMode("bookmarks");
          Quran.instance.display.setCurrent(menu);
        } else {
          Alert alert = new Alert(Quran.instance.language.getString(11), Quran.instance.language.getString(25), null, AlertType.INFO);
          alert.setTimeout(2000);
          Quran.instance.display.setCurrent(alert, this);
        }break;
      case 5:
        Quran.instance.display.setCurrent(new SuraNames(this));
        break;
      case 6:
        if (LanguageStore.language == LanguageStore.ARABIC)
        {
          if (Quran.instance.bookmarks_obj.getBookmarks().size() > 0) {
            MenuCanvas menu = new MenuCanvas(Quran.instance.bookmarks_obj.getBookmarks(), this, 
              Quran.instance.language.getString(63), "bookmarks");
            menu.setMode("bookmarks");
            Quran.instance.display.setCurrent(menu);
          } else {
            Alert alert = new Alert(Quran.instance.language.getString(11), Quran.instance.language.getString(25), null, AlertType.INFO);
            alert.setTimeout(2000);
            Quran.instance.display.setCurrent(alert, this);
          }
        }
        else if (Quran.instance.isDeniedReadAccess()) {
          Quran.instance.display.setCurrent(this);
          Quran.instance.pressLock = false;
          try {
            Thread.sleep(100L);
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
          Quran.instance.showErrorAlert(this);
        } else {
          try {
            this.searchStatus = scanSearchFolder();
            Quran.instance.pressLock = true;

            switch (this.searchStatus) {
            case 1:
              Quran.instance.pressLock = false;
              Quran.instance.display.setCurrent(buildSendAlert(), this);
              break;
            case 0:
              Quran.instance.pressLock = false;
              Quran.instance.display.setCurrent(buildSendAlert(), this);
              break;
            case 2:
              Quran.instance.display.setCurrent(new SearchCanvas(this));
              break;
            case -1:
              Quran.instance.display.setCurrent(this);
              Quran.instance.pressLock = false;
              Thread.sleep(100L);

              Quran.instance.showErrorAlert(this);
            default:
              break;
            }
            break;
          }
          catch (InterruptedException e) {
            e.printStackTrace();
          }
        }
        break;
      }
      break;
    case 2:
      Quran.instance.display.setCurrent(new OptionsMenu(this));
      break;
    case 3:
      MenuCanvas menu = new MenuCanvas(this.settingsItems, this, Quran.instance.language.getString(44));
      menu.setMode("settings");
      Quran.instance.display.setCurrent(menu);
      break;
    case 4:
      // Entries 4 to 6 need the HTTP permission not to be denied; otherwise an error alert is
      // shown.
      if (!isNetworkAllowed())
        new UpdateChecker(this);
      else Quran.instance.showErrorAlert();

      break;
    case 5:
      if (!isNetworkAllowed())
        Quran.instance.display.setCurrent(new SupportForm(this));
      else
        Quran.instance.showErrorAlert();
      break;
    case 6:
      if (!isNetworkAllowed())
        Quran.instance.display.setCurrent(new FeedbackForm2(this, false));
      else
        Quran.instance.showErrorAlert();
      break;
    case 7:
      Quran.instance.display.setCurrent(new AboutScreen(this));
      break;
    case 8:
      if (LanguageStore.language == 0) {
        Quran.instance.display.setCurrent(new HelpMenu(this));
      } else {
        Quran.instance.display.setCurrent(new HelpMenu(this));
      }break;
    case 9:
      Quran.instance.display.setCurrent(buildExitAlert());
    }
  }

  public final void onLeftSoftKey()
  {
    // The left soft key asks to exit through the same confirmation as list entry 9.
    Quran.instance.display.setCurrent(buildExitAlert());
  }

  private Displayable buildExitAlert()
  {
    Alert alert = new Alert(Quran.instance.language.getString(4), 
      Quran.instance.language.getString(1), null, AlertType.CONFIRMATION);
    // Alert.FOREVER keeps the alert until a command is chosen.
    alert.setTimeout(Alert.FOREVER);
    // Commands are made anew on each call, and commandAction matches them by identity, so only the
    // latest alert's commands are recognised.
    this.exitCommand = new Command(Quran.instance.language.getString(2), Command.OK, 1);
    this.cancelCommand = new Command(Quran.instance.language.getString(3), Command.CANCEL, 1);

    alert.addCommand(this.exitCommand);
    alert.addCommand(this.cancelCommand);
    alert.setCommandListener(this);
    // Arms the lock so commandAction will act on the choice.
    Quran.instance.pressLock = true;
    return alert;
  }

  public final void commandAction(Command c, Displayable d)
  {
    // Ignores commands unless the lock is set, and clears it before acting, so a repeat press does
    // nothing until something sets it again.
    if (Quran.instance.pressLock) {
      Quran.instance.pressLock = false;
      if (c == this.exitCommand) {
        Quran.instance.destroyApp(false);
        Quran.instance.notifyDestroyed();
      }
      else if (c == this.cancelCommand) {
        Quran.instance.display.setCurrent(this);
      } else if (c == this.sendCommand) {
        try {
          // Returns to this screen and pauses 100 ms, then re-arms the lock before the download of
          // the files found by the last scan starts.
          Quran.instance.display.setCurrent(this);
          Quran.instance.pressLock = false;
          Thread.sleep(100L);
          Quran.instance.pressLock = true;

          DownloadStarter downloader = new DownloadStarter(this, "");

          downloader.startDownload(this.searchFiles);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      } else if (c == this.cancelSendCommand)
        Quran.instance.display.setCurrent(this);
    }
  }

  private int scanSearchFolder()
  {
    FileConnection connection = null;

    int count = 0;
    // searchFiles is reset on each scan, so a failed scan leaves it empty or partly filled.
    this.searchFiles = new Vector();

    if (!Quran.instance.isDeniedReadAccess()) {
      try {
        // Opens ASGAQuran/search/ for reading, under the memory card root given by the
        // fileconn.dir.memorycard property.
        connection = (FileConnection)Connector.open(new 
          StringBuffer().append(System.getProperty("fileconn.dir.memorycard"))
          .append("ASGAQuran/search/").toString(), 
          Connector.READ);
        if (connection.exists()) {
          Enumeration e = connection.list();
          while (e.hasMoreElements()) {
            this.searchFiles.addElement(e.nextElement());
            count++;
          }
          // Counts every entry: 50 or more returns 2, 1 to 49 returns 1, and an empty or missing
          // folder returns 0; for example, 12 files give 1.
          if (count >= 50)
            return 2;
          if (count > 0) {
            return 1;
          }
          return 0;
        }
        return 0;
      } catch (SecurityException se) {  try {
          Quran.instance.display.setCurrent(this);
          Quran.instance.pressLock = false;
          Thread.sleep(100L);
          Quran.instance.showErrorAlert(this);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }
      catch (IOException e)
      {
        try
        {
          Quran.instance.display.setCurrent(this);
          Quran.instance.pressLock = false;
          Thread.sleep(100L);
          Quran.instance.showErrorAlert(this);
        } catch (InterruptedException ie) {
          ie.printStackTrace();
        }
      } catch (Exception e) {
        try {
          Quran.instance.display.setCurrent(this);
          Quran.instance.pressLock = false;
          Thread.sleep(100L);
          Quran.instance.showErrorAlert(this);
        }
        catch (InterruptedException ie) {
          ie.printStackTrace();
        }
      }
      finally
      {
        // Runs on every path out of the try, including the early returns, so the connection is
        // closed once it has been opened.
        try {
          if (connection != null)
            connection.close();
        }
        catch (IOException ignored)
        {
        }
      }
    }
    else {
      try {
        Quran.instance.display.setCurrent(this);
        Quran.instance.pressLock = false;
        Thread.sleep(100L);
        Quran.instance.showErrorAlert(this);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
    // Reached only after a failure or denied read access.
    return -1;
  }

  private Alert buildSendAlert()
  {
    // Same pattern as the exit alert but with sendCommand and cancelSendCommand, so commandAction
    // can tell the two alerts apart.
    Alert alert = new Alert(Quran.instance.language.getString(4), 
      Quran.instance.language.getString(90), null, 
      AlertType.CONFIRMATION);
    alert.setTimeout(Alert.FOREVER);
    this.sendCommand = new Command(Quran.instance.language.getString(2), Command.OK, 1);
    this.cancelSendCommand = new Command(Quran.instance.language.getString(3), 
      Command.CANCEL, 1);

    alert.addCommand(this.sendCommand);
    alert.addCommand(this.cancelSendCommand);
    alert.setCommandListener(this);
    Quran.instance.pressLock = true;
    return alert;
  }
}
