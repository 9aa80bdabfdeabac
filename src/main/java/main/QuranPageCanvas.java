/*
 * Displays a sura as full-screen page images, one image at a time, with a bottom bar and an
 * optional three-item menu overlay, and can recite the sura while stepping through its images.
 * loadImages unpacks each page file into a Vector of Images. pageImages holds the page in view,
 * prevImages and nextImages hold its neighbours, and loadMode tells run, on a short-lived loader
 * thread that the caller joins, which neighbour to refill after a move. Key presses, advance,
 * execute and player events change the position (surah, page, imageIndex) through nextPage or the
 * previous-page branch of keyPressed, and both rotate the three buffers. The playing and paused
 * flags hold the audio state, and refreshMenu and onUpdate read them to pick the menu items and
 * what a selection does.
 */
package main;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

import unnamed.ArticleScreen;
import unnamed.AudioIndexReader;
import unnamed.Bookmark;
import unnamed.Callback;
import unnamed.FileDownloader2;
import unnamed.InfoAlert;
import unnamed.MediaPlayerHelper;
import unnamed.MenuCanvas;
import unnamed.NarratorList3;
import unnamed.QuranSearch;
import unnamed.Scheduler;
import unnamed.WordMeaningDownloader;

public final class QuranPageCanvas extends Canvas implements Runnable, PlayerListener, ListStateListener, Callback
 {
  // <editor-fold defaultstate="collapsed" desc="Fields">
    // Page & navigation
    private int surah = 1;
    /**
     * Page count of the current surah, taken from SuraNames.pagesPerSurah. Navigation compares
     * page against it to decide when to wrap into the next or previous surah.
     */
    private int surahPages = 1;
    /**
     * Index of the shown image within pageImages. paint reads pageImages.elementAt(imageIndex), so
     * it must stay below pageImages.size() whenever pageImages is set.
     */
    private int imageIndex = 0;
    /**
     * 1-based page within the current sura. With imageIndex it gives the sura-wide image number
     * (page - 1) * imagesPerFile + imageIndex, which the audio timings, bookmarks and word-meaning
     * files use.
     */
    private int page = 1;

    // State flags
    private boolean keyBusy = false;
    /**
     * While true, keyPressed hands every key to the menu and paint draws the menu over the page.
     * onStateChanged sets it.
     */
    private boolean showMenu = false;
    /**
     * Set when reading a page file throws. canContinue then stops continuous play, and the back
     * key shows an error alert instead of simply returning. Nothing in this class sets it back to
     * false.
     */
    private boolean errorFlag = false;
    /**
     * Set when a page file is absent, or when a move finds pageImages null. The back key then
     * shows the download prompt for the current sura, and canContinue returns false. Nothing in
     * this class clears it.
     */
    private boolean fileMissing = false;

    /**
     * Selects what run loads: -1 refills prevImages and -2 refills nextImages. It is written just
     * before each loader thread starts.
     */
    private int loadMode = 0;
    /**
     * Height in pixels of the bottom band where paint centres its two labels.
     */
    private int bottomBarHeight = 26;

    // Audio
    private boolean playing = false;
    /**
     * True after a pause. playing and paused are never set true together, and both false means no
     * recitation.
     */
    private boolean paused = false;
    /**
     * Path under the memory-card root for recitations, laid out as <narrator>/<sura>.mp3.
     */
    private static String audioDir = "ASGAQuran/Audio/";
    private MediaPlayerHelper audioPlayer;
    /**
     * Per-sura timing index loaded for one narrator. getStart and getEnd map a sura-wide image
     * number to audio positions, and getFlag maps it to another image number.
     */
    private AudioIndexReader ayahTimings;
    /**
     * Scheduler built with this canvas as its Callback. updateProgress schedules it with a delay,
     * and every stop, pause or end of media cancels it.
     */
    private Scheduler highlighter;
    /**
     * Player position saved on pause, reused on resume as the starting point for updateProgress.
     */
    private long resumePosition;
    /**
     * Narrator of the last playAyah call, so continuous play in playerUpdate restarts with the
     * same narrator.
     */
    private int lastNarrator;

    // Images / paging
    public Displayable returnScreen = null;
    /**
     * Images of the page in view. It is null after a failed load or after clearPages, and most
     * actions treat null as a missing file.
     */
    private Vector pageImages = null;
    private Vector nextImages = null;
    private Vector prevImages = null;
    /**
     * Shared across instances; holds surah, page and imageIndex as three strings, in that order,
     * when is_saved is 1. The constructor clears it.
     */
    public static Vector savedState = null;
    /**
     * Image folder name. loadImages rewrites it from the Tajweed setting on every call before
     * using it.
     */
    private static String tajweedDir = "Quran";
    /**
     * Set by the next-page key so nextPage cancels the running auto-scroll timer; startAutoScroll
     * then begins a fresh period.
     */
    private boolean autoScrolling;
    /**
     * Image index recorded after each nextPage.
     */
    private int lastImageIndex = 0;

    // UI / drawing
    private VerseListCanvas menu = null;
    private Font textFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    /**
     * Repeating PlayerStopTask timer that runs during recitation. It is replaced on every start or
     * resume and cancelled on stop, pause, end of media and player error.
     */
    private Timer progressTimer;
    /**
     * A cancelled java.util.Timer cannot take new tasks, so every cancel also nulls this field and
     * startAutoScroll creates a new timer.
     */
    private Timer autoScrollTimer;

    // Bookmark/search
    private String fileStatusText = "";
    /**
     * Filled by the add-bookmark menu item: the surah_page key, the sura-wide image number, and
     * the aya position returned by findBookmarkAya.
     */
    private String bookmarkKey = "";
    private int bookmarkIndex = 0;
    private int bookmarkPosition = 0;
// </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Construction & Menu">
    public QuranPageCanvas(int surah, Displayable displayable) {
        // Opens a sura at its first page and first image.
        this(surah, 1, 0, displayable);
    }

    /**
     * surah is 1-based and indexes pagesPerSurah, so it must lie between 1 and the table length.
     * No page is loaded here; paint draws nothing until loadPages has filled pageImages.
     */
    public QuranPageCanvas(int surah, int page, int pageImage, Displayable displayable) {
        setFullScreenMode(true);
        this.surah = surah;
        this.returnScreen = displayable;
        this.page = page;
        this.imageIndex = pageImage;
        QuranPageCanvas.savedState = null;
        // Cached page count of this sura. nextPage and the back key refresh it only when they
        // cross into another sura.
        surahPages = SuraNames.pagesPerSurah[surah - 1];

        // Initial items, the same three that refreshMenu picks when nothing is playing or paused.
        String[] data = {
            Quran.instance.language.getString(64),
            Quran.instance.language.getString(21),
            Quran.instance.language.getString(74)
        };
        menu = new VerseListCanvas(data, this);
        highlighter = new Scheduler(this);
        // Created here, but no task is scheduled until startAutoScroll runs.
        autoScrollTimer = new Timer();
    }

    /**
     * Item 65 (playing) or 66 (paused) replaces 64, 67 replaces 21, and 74 stays last. onUpdate
     * reads the selected index against the same three-way split.
     */
    public final void refreshMenu() {
        if (playing) {
            String[] data = {
                Quran.instance.language.getString(65),
                Quran.instance.language.getString(67),
                Quran.instance.language.getString(74)
            };
            menu.setItems(data);
        } else if (paused) {
            String[] data = {
                Quran.instance.language.getString(66),
                Quran.instance.language.getString(67),
                Quran.instance.language.getString(74)
            };
            menu.setItems(data);
        } else {
            String[] data = {
                Quran.instance.language.getString(64),
                Quran.instance.language.getString(21),
                Quran.instance.language.getString(74)
            };
            menu.setItems(data);
        }
        System.gc();
    }
// </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Auto-scroll">
    public final void startAutoScroll() {
        // Re-creates the timer after a cancel. With autoScrollValue 7 the task first runs after
        // 7000 ms and then every 7000 ms; a value of zero or less schedules nothing.
        if (autoScrollTimer == null) {
            autoScrollTimer = new Timer();
        }
        if (Quran.instance.autoScrollValue > 0) {
            autoScrollTimer.schedule(new PlaybackTask(this),
                    Quran.instance.autoScrollValue * 1000,
                    Quran.instance.autoScrollValue * 1000);
        }
    }

    /**
     * Does nothing when the timer is already null.
     */
    public final void stopAutoScroll() {
        if (autoScrollTimer != null) {
            autoScrollTimer.cancel();
            autoScrollTimer = null;
            System.gc();
        }
    }
// </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Page Loading">
   public final void loadPages() {
    // Load current page
    pageImages = loadImages("/" + surah + "_" + page + ".ast");

    // When the current page fails to load, nothing below runs: no saved state, no neighbour
    // preload and no auto-scroll.
    if (pageImages != null) {
        // Save state if needed
        if (Quran.instance.is_saved == 1) {
            QuranPageCanvas.savedState = new Vector();
            QuranPageCanvas.savedState.addElement(surah + "");
            QuranPageCanvas.savedState.addElement(page + "");
            QuranPageCanvas.savedState.addElement(imageIndex + "");
        }

        if (Quran.instance.autoScrollValue != 0) {
            // Preload based on midpoint
            if (imageIndex <= pageImages.size() / 2) {
                // In the first half of the page (imageIndex <= size / 2) the previous page is read
                // here and the loader thread reads the next one (loadMode -2); past the middle the
                // order flips. Both neighbours end up loaded either way. With 4 images, index 2
                // still counts as the first half.
                prevImages = loadImages(previousPageName(surah, page));
                if (prevImages != null) {
                    loadMode = -2;
                    Thread loader = new Thread(this);
                    loader.start();
                    // join blocks the caller until run returns, so the neighbour buffer is filled
                    // before loadPages goes on.
                    synchronized (loader) {
                        try { loader.join(); } catch (Exception e) { e.printStackTrace(); }
                    }
                } else {
                    // A missing neighbour also nulls pageImages, so the next move treats the page
                    // as missing and offers the download.
                    pageImages = null;
                }
            } else {
                nextImages = loadImages(nextPageName(surah, page));
                if (nextImages != null) {
                    loadMode = -1;
                    Thread loader = new Thread(this);
                    loader.start();
                    synchronized (loader) {
                        try { loader.join(); } catch (Exception e) { }
                    }
                } else {
                    pageImages = null;
                }
            }
            // Auto-scroll is started only on this branch, where autoScrollValue is non-zero;
            // startAutoScroll itself still requires it to be above zero.
            startAutoScroll();
        } else {
            // Preload based on midpoint (no autoscroll)
            if (imageIndex <= pageImages.size() / 2) {
                // Same preload as the branch above, without starting auto-scroll.
                prevImages = loadImages(previousPageName(surah, page));
                if (prevImages != null) {
                    loadMode = -2;
                    Thread loader = new Thread(this);
                    loader.start();
                    synchronized (loader) {
                        try { loader.join(); } catch (Exception e) { e.printStackTrace(); }
                    }
                } else {
                    pageImages = null;
                }
            } else {
                nextImages = loadImages(nextPageName(surah, page));
                if (nextImages != null) {
                    loadMode = -1;
                    Thread loader = new Thread(this);
                    loader.start();
                    synchronized (loader) {
                        try { loader.join(); } catch (Exception e) { }
                    }
                } else {
                    pageImages = null;
                }
            }
        }
    }
}

/**
 * Builds the resource name of the page after (surah, page), moving to the next sura and wrapping
 * from the last sura to the first. It compares page with surahPages, the page count of the sura in
 * view. Example with surahPages 3: (5, 2) gives "/5_3.ast" and (5, 3) gives "/6_1.ast".
 */
private String nextPageName(int surah, int page) {
    if (page < surahPages) {
        page++;
    } else {
        if (surah < SuraNames.pagesPerSurah.length) {
            surah++;
        } else {
            surah = 1;
        }
        page = 1;
    }
    return "/" + surah + "_" + page + ".ast";
}

/**
 * Name of the page before (surah, page). Page 1 steps to the last page of the previous sura, read
 * from pagesPerSurah, and sura 1 wraps to the last sura. The parameters are local copies, so the
 * fields do not change; (1, 1) gives the last page of the last sura.
 */
private static String previousPageName(int surah, int page) {
    if (page > 1) {
        page--;
    } else {
        if (surah > 1) {
            surah--;
        } else {
            surah = SuraNames.pagesPerSurah.length;
        }
        page = SuraNames.pagesPerSurah[surah - 1];
    }
    return "/" + surah + "_" + page + ".ast";
}

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Drawing">
   protected final void paint(Graphics g) {
    Image currentImage = null;

    // Select the current image safely
    if (pageImages != null) {
        // imageIndex must be within pageImages here, because elementAt throws for an index past
        // the end.
        currentImage = (Image) pageImages.elementAt(imageIndex);
    }

    if (currentImage != null) {
        // The image is centred on the screen, so an image larger than the screen is clipped evenly
        // on each side.
        int centerX = getWidth() / 2;
        int centerY = getHeight() / 2;

        // Draw the current page image
        g.drawImage(currentImage, centerX, centerY, Graphics.VCENTER | Graphics.HCENTER);

        // Draw bottom bar
        g.setColor(109, 123, 74);
        g.setFont(textFont);

        // Left label
        if (LanguageStore.language == 0) {
            // The y value centres the text in the bottom band: with screen height 320, bar 26 and
            // font height 14 it is 320 - 26 + (13 - 7) = 300. Language 0 gets a left margin of 10,
            // and other languages get 3.
            g.drawString(Quran.instance.language.getString(32),
                    10,
                    getHeight() - bottomBarHeight + (bottomBarHeight / 2 - g.getFont().getHeight() / 2),
                    Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawString(Quran.instance.language.getString(32),
                    3,
                    getHeight() - bottomBarHeight + (bottomBarHeight / 2 - g.getFont().getHeight() / 2),
                    Graphics.TOP | Graphics.LEFT);
        }

        // Right label
        g.drawString(Quran.instance.language.getString(34),
                getWidth() - 5,
                getHeight() - bottomBarHeight + (bottomBarHeight / 2 - g.getFont().getHeight() / 2),
                Graphics.TOP | Graphics.RIGHT);

        // Draw menu overlay if visible
        if (showMenu && menu != null) {
            menu.paint(g);
        }

        // Reset key state
        this.keyBusy = false;
        // Clearing keyBusy after each paint lets keyPressed accept the next navigation key; keys
        // that arrive before the repaint are dropped.
        SuraNames.keyState = 0;
        return;
    }

    // If no image, just reset key state
    this.keyBusy = false;
    // Runs even when no image is shown, so keys are not blocked for good after a failed load.
    SuraNames.keyState = 0;
}

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Key Handling">
   protected final void keyPressed(int keyCode) {
    // If menu is visible, forward keys to the canvas menu and return immediately
    if (showMenu) {
        // While the menu is open every key goes to it, the page does not move, and keyBusy is left
        // untouched.
        menu.keyPressed(keyCode);
        repaint();
        return;
    }

    // If a key is being processed, ignore new presses
    if (keyBusy) return;
    // Stays true until the next paint or an explicit reset below, which limits page moves to one
    // per repaint.
    keyBusy = true;

    switch (keyCode) {
        case -1: { // Previous page
            if (playing || paused) {
                keyBusy = false;
                return; // ignore navigation while playing/paused
            }

            // With no page loaded, the buffers are cleared, fileMissing is set and the download
            // prompt for the current sura is shown. keyBusy stays set in this case.
            if (pageImages == null) {
                // Page images missing -> show file missing prompt
                clearPages();
                fileMissing = true;
                new FileDownloader2(returnScreen, surah).showConfirmAlert();
                SuraNames.keyState = 0;
                if (Quran.instance.Backlight == 1) {
                    Quran.instance.display.flashBacklight(100);
                }
                return;
            }

            // Stop autoscroll timer if active
            if (Quran.instance.autoScrollValue > 0 && autoScrollTimer != null) {
                // Cancelled here and restarted by startAutoScroll after the move, so the next
                // timed step is a full period away.
                autoScrollTimer.cancel();
                autoScrollTimer = null;
                System.gc();
            }

            if (imageIndex > 0) {
                // Still within same page
                imageIndex--;
            } else {
                // Need to go to previous page
                if (page > 1) {
                    page--;
                } else {
                    if (surah > 1) {
                        surah--;
                    } else {
                        surah = SuraNames.pagesPerSurah.length;
                    }
                    // Entering a sura whose text type is 2 or 3 shows that sura's download prompt
                    // and returns before surahPages, page or the buffers change.
                    int type = Quran.instance.textManger.getTextType(surah);
                    if (type == 2 || type == 3) {
                        new FileDownloader2(returnScreen, surah).showConfirmAlert();
                        return;
                    }
                    // The target becomes the last page of the previous sura.
                    surahPages = SuraNames.pagesPerSurah[surah - 1];
                    page = surahPages;
                }

                // Reload previous page images
                Vector oldPage = pageImages;
                // Backward rotation: the current page becomes nextImages, the preloaded previous
                // page becomes current, and the loader thread (loadMode -1) reads the page before
                // the new one into prevImages.
                Vector oldPrev = prevImages;
                pageImages = null;
                nextImages = null;
                prevImages = null;
                nextImages = oldPage; // swap buffers
                pageImages = oldPrev;
                loadMode = -1;

                Thread loader = new Thread(this);
                loader.start();
                synchronized (loader) {
                    try { loader.join(); } catch (Exception e) { e.printStackTrace(); }
                }

                // Set index to last image of new page
                if (pageImages != null) {
                    // Moving back lands on the last image of the new page, for example index 4 for
                    // a page of 5 images.
                    imageIndex = pageImages.size() - 1;
                }
            }

            repaint();
            startAutoScroll();
            break;
        }

        // The next-page key sets autoScrolling so that nextPage cancels the running timer; a fresh
        // timer then starts.
        case -2: { // Next page
            if (!playing && !paused) {
                autoScrolling = true;
                nextPage();
                startAutoScroll();
            } else {
                keyBusy = false;
            }
            break;
        }

        case -7: { // Back: stop playback and return
            startAutoScroll();
            if (playing || paused) {
                // Recitation is halted before leaving, so the highlighter and the progress timer
                // stop running.
                highlighter.cancelTimer();
                if (progressTimer != null) {
                    progressTimer.cancel();
                    progressTimer = null;
                }
                audioPlayer.stop();
            }

            // Drops all three image buffers and the menu, so the menu field is null afterwards.
            clearPages();

            // The next screen depends on how the canvas was reached and on the failure flags. An
            // error shows an error alert, a missing file shows the download prompt, and otherwise
            // the return screen itself is shown.
            if (returnScreen instanceof MenuCanvas) {
                MenuCanvas menu = (MenuCanvas) returnScreen;
                if (menu.getMode().equalsIgnoreCase("bookmarks")) {
                    // returnScreen is cleared before the bookmark branch, so the FileDownloader2
                    // created in that branch returns to the bookmarks list.
                    returnScreen = null;
                    // Reloads the bookmark list so that bookmarks added from this canvas appear in
                    // it.
                    menu.setItems(Quran.instance.bookmarks_obj.getBookmarks());

                    if (errorFlag) {
                        Quran.instance.showErrorAlert(menu);
                    } else if (fileMissing) {
                        new FileDownloader2(menu, surah).showConfirmAlert();
                    } else {
                        Quran.instance.display.setCurrent(menu);
                    }
                } else {
                    if (errorFlag) {
                        Quran.instance.showErrorAlert(returnScreen);
                    } else if (fileMissing) {
                        SuraNames.keyState = 0;
                        new FileDownloader2(returnScreen, surah).showConfirmAlert();
                    } else {
                        Quran.instance.display.setCurrent(returnScreen);
                    }
                }
            } else {
                // For any other return screen, nothing is shown here when errorFlag is set.
                if (!errorFlag) {
                    if (fileMissing) {
                        SuraNames.keyState = 0;
                        new FileDownloader2(returnScreen, surah).showConfirmAlert();
                    } else {
                        Quran.instance.display.setCurrent(returnScreen);
                    }
                }
            }

            // The position is saved after clearPages, so the stored surah, page and image are the
            // last ones viewed.
            if (Quran.instance.is_saved == 1) {
                QuranPageCanvas.savedState = new Vector();
                QuranPageCanvas.savedState.addElement(surah + "");
                QuranPageCanvas.savedState.addElement(page + "");
                QuranPageCanvas.savedState.addElement(imageIndex + "");
            }

            if (Quran.instance.Backlight == 1) {
                Quran.instance.display.flashBacklight(100);
            }
            break;
        }

        // Only opens the menu. The auto-scroll timer is stopped here and not restarted.
        case -6: { // Show options menu
            onStateChanged(true);
            Quran.instance.optionClicked = true;
            if (Quran.instance.autoScrollValue > 0 && autoScrollTimer != null) {
                autoScrollTimer.cancel();
                autoScrollTimer = null;
                System.gc();
            }
            break;
        }

        case Canvas.KEY_NUM5:
        // One key cycles the audio. Playing goes to paused with the position kept in
        // resumePosition, paused resumes with a 1000 ms progress timer, and idle starts playAyah
        // with the default narrator.
        case -5: { // Pause/Resume
            if (playing) {
                highlighter.cancelTimer();
                if (progressTimer != null) {
                    progressTimer.cancel();
                    progressTimer = null;
                }
                if (autoScrollTimer != null) {
                    autoScrollTimer.cancel();
                    autoScrollTimer = null;
                    System.gc();
                }
                audioPlayer.pause();
                // Read after the pause so that resume and updateProgress start from where the
                // audio stopped.
                resumePosition = audioPlayer.getPosition();
                playing = false;
                paused = true;
                keyBusy = false;
            } else if (paused) {
                progressTimer = new Timer();
                progressTimer.schedule(new PlayerStopTask(this), 1000L, 1000L);
                audioPlayer.resume();
                playing = true;
                paused = false;
                // The highlight delay is measured from the resume position rather than from the
                // previous image's start.
                updateProgress(resumePosition);
            } else {
                playAyah(Quran.instance.DefaultNarrator, this);
            }
            keyBusy = false;
            refreshMenu();
            break;
        }

        // Stops recitation and restarts auto-scroll. The position stays on the current image.
        case Canvas.KEY_NUM8: { // Stop only
            if (playing || paused) {
                highlighter.cancelTimer();
                if (progressTimer != null) {
                    progressTimer.cancel();
                    progressTimer = null;
                }
                startAutoScroll();
                audioPlayer.stop();
                playing = false;
                paused = false;
                refreshMenu();
            }
            keyBusy = false;
            break;
        }

        default:
            keyBusy = false;
            break;
    }
}

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="File & Image Loading">
    private void openFile(String path) {
        // The title is chosen by interface language: the escaped string for ARABIC, otherwise an
        // English one.
        String title = LanguageStore.language == LanguageStore.ARABIC ? "\u0645\u0639\u0627\u0646\u064a \u0627\u0644\u0643\u0644\u0645\u0627\u062a" : "Word meaning";
        FileConnection fc = null;
        InputStream is = null;
        try {
            is = this.getClass().getResourceAsStream(path);
            // A bundled resource takes precedence. Only when none exists is the memory-card copy
            // under the same path tried.
            if (is != null) {
                Quran.instance.display.setCurrent(new InfoAlert(path, this, title, false));
            } else {
                // fileconn.dir.memorycard is the JSR-75 system property holding the memory-card
                // root URL. The app folder and the path are appended to it.
                String fileUrl = System.getProperty("fileconn.dir.memorycard") + "ASGAQuran" + path;
                fc = (FileConnection) Connector.open(fileUrl, Connector.READ);
                if (!fc.exists()) {
                    // CheckSuitablesize() == 1 allows the download prompt; any other value shows a
                    // space error alert over the return screen instead.
                    if (Quran.instance.CheckSuitablesize() == 1) {
                        // The download name is the file name of the path opened above.
                        new WordMeaningDownloader(this, path.substring(path.lastIndexOf('/') + 1)).showDownloadPrompt();
                    } else {
                        try {
                            Quran.instance.display.setCurrent(returnScreen);
                            Quran.instance.pressLock = false;
                            Thread.sleep(100L);
                            Quran.instance.showErrorAlert(LanguageStore.language == LanguageStore.ARABIC ? "\u0644\u0627 \u064a\u0648\u062c\u062f \u0645\u0633\u0627\u062d\u0629 \u0643\u0627\u0641\u064a\u0629" : "Not enough memory");
                            Quran.instance.display.setCurrent(returnScreen);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // An existing card file is opened through ArticleScreen with its file URL.
                    Quran.instance.display.setCurrent(new ArticleScreen(fileUrl, this, title, true, false, 0, ""));
                }
            }
        } catch (IOException e) {
            // An I/O failure returns to returnScreen and shows an error alert there, releasing
            // pressLock first.
            Quran.instance.display.setCurrent(returnScreen);
            Quran.instance.pressLock = false;
            try { Thread.sleep(100L); } catch (InterruptedException ex) { ex.printStackTrace(); }
            Quran.instance.showErrorAlert(returnScreen);
        } catch (SecurityException e) {
            // A refused file access also resets keyBusy and the key state, so the canvas accepts
            // keys again.
            Quran.instance.display.setCurrent(returnScreen);
            Quran.instance.pressLock = false;
            try { Thread.sleep(100L); } catch (InterruptedException ex) { ex.printStackTrace(); }
            Quran.instance.showErrorAlert(this);
            keyBusy = false;
            SuraNames.keyState = 0;
            if (Quran.instance.Backlight == 1) {
                Quran.instance.display.flashBacklight(100);
            }
        } finally {
            // Closing in finally covers every exit, including the download-prompt path.
            if (fc != null) {
                try { fc.close(); } catch (IOException e) { /* ignore */ }
            }
        }
    }

  /**
   * Reads one page file into a Vector of Images. The file starts with a UTF header that must match
   * a fixed string, then an int count, then count ints giving byte sizes, then each image's bytes
   * in the same order. For count 2 with sizes 1200 and 900, arrays of 1200 and 900 bytes are
   * decoded in turn. It returns null on a wrong header, a missing card file or any read error.
   */
  private Vector loadImages(String filePath) {
    Vector imageList = null;
    InputStream resourceStream = null;
    DataInputStream dataInput = null;
    FileConnection fileConn = null;

    // The folder follows the Tajweed setting at call time, so a changed setting takes effect on
    // the next load.
    tajweedDir = (Quran.instance.Tajweed == 1) ? "Mogawed" : "NotMogawed";

    try {
        // Try loading from resources first
        resourceStream = getClass().getResourceAsStream("/" + tajweedDir + filePath);
        if (resourceStream != null) {
            dataInput = new DataInputStream(resourceStream);
        } else {
            // Try loading from memory card
            String fileUrl = System.getProperty("fileconn.dir.memorycard") + "ASGAQuran/" + tajweedDir + filePath;
            fileConn = (FileConnection) Connector.open(fileUrl, Connector.READ);

            // A missing card file sets fileMissing, which stops continuous play through
            // canContinue, and shows the download prompt for the sura that file belongs to.
            if (!fileConn.exists()) {
                fileMissing = true;
                // filePath has the form "/12_3.ast", so the text between the leading slash and '_'
                // is the sura number, 12 in this case.
                new FileDownloader2(returnScreen, Integer.parseInt(filePath.substring(1, filePath.indexOf('_')))).showConfirmAlert();
                return null;
            }
            dataInput = fileConn.openDataInputStream();
        }

        if (dataInput == null) return null;

        String header = dataInput.readUTF();
        if (!header.equals("ASGATECH-2008-By-JAVA-Team")) {
            return null;
        }

        // Read image sizes
        Vector sizes = new Vector();
        imageList = new Vector();

        int count = dataInput.readInt();
        for (int i = 0; i < count; i++) {
            // Sizes are kept as strings and parsed back in the next loop.
            sizes.addElement(dataInput.readInt() + "");
        }

        // Load images based on sizes
        for (int i = 0; i < sizes.size(); i++) {
            int size = Integer.parseInt(sizes.elementAt(i).toString());
            byte[] buffer = new byte[size];
            // readFully either fills the whole buffer or throws, so a truncated file ends in the
            // IOException branch with no partial list returned.
            dataInput.readFully(buffer);
            imageList.addElement(Image.createImage(buffer, 0, buffer.length));
        }

        System.gc();
        return imageList;

    } catch (IOException e) {
        // A read failure sets errorFlag and offers a download for the sura in view. That can
        // differ from the sura named in filePath when a neighbour in another sura was being
        // loaded.
        errorFlag = true;
        new FileDownloader2(returnScreen, surah).showConfirmAlert();
    } catch (SecurityException e) {
        // On refused access the buffers are cleared and an error alert is shown over returnScreen.
        errorFlag = true;
        keyBusy = false;
        SuraNames.keyState = 0;
        clearPages();
        Quran.instance.showErrorAlert(returnScreen);
        if (Quran.instance.Backlight == 1) {
            Quran.instance.display.flashBacklight(100);
        }
    } finally {
        try {
            // A close failure makes the method return null even after a full read, because a
            // return in finally replaces the earlier one.
            if (fileConn != null) fileConn.close();
            if (dataInput != null) dataInput.close();
        } catch (IOException e) {
            return null;
        }
    }
    return null;
}

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Helpers & Callbacks">
    public final void clearPages() {
        // Releases the three buffers and the menu and stops auto-scroll. After this, paint draws
        // no page.
        pageImages = null;
        nextImages = null;
        prevImages = null;
        menu = null;
        if (autoScrollTimer != null) {
            autoScrollTimer.cancel();
            autoScrollTimer = null;
            System.gc();
        }
        System.gc();
    }

    /**
     * Menu callback; the repaint shows or hides the overlay.
     */
    public final void onStateChanged(boolean visible) {
        this.showMenu = visible;
        repaint();
    }

    /**
     * Acts on the selected item according to the same playing, paused and idle split that
     * refreshMenu uses to fill the menu, then rebuilds the menu for the new state.
     */
    public final void onUpdate() {
    int selectedIndex = menu.getSelectedIndex();

    if (playing) {
        switch (selectedIndex) {
            case 1: // Pause
                // Same pause steps as the -5 key, including cancelling auto-scroll.
                highlighter.cancelTimer();
                if (progressTimer != null) {
                    progressTimer.cancel();
                    progressTimer = null;
                }
                if (autoScrollTimer != null) {
                    autoScrollTimer.cancel();
                    autoScrollTimer = null;
                    System.gc();
                }
                audioPlayer.pause();
                resumePosition = audioPlayer.getPosition();
                playing = false;
                paused = true;
                keyBusy = false;
                break;

            case 2: // Stop
                // A stop while playing restarts auto-scroll, whereas the stop in the paused branch
                // below leaves it cancelled.
                if (playing || paused) {
                    highlighter.cancelTimer();
                    if (progressTimer != null) {
                        progressTimer.cancel();
                        progressTimer = null;
                    }
                    startAutoScroll();
                    audioPlayer.stop();
                    playing = false;
                    paused = false;
                }
                keyBusy = false;
                break;

            case 3: // Word meaning
                if (Quran.instance.autoScrollValue > 0 && autoScrollTimer != null) {
                    autoScrollTimer.cancel();
                    autoScrollTimer = null;
                    System.gc();
                }
                // Word-meaning files are numbered from 1 within each sura. With imagesPerFile 5,
                // page 3 image 2 gives (3 - 1) * 5 + 2 + 1 = 13, so the path ends in <sura>_13
                // under ar/ when wordMeaningSelect is 1, otherwise under ur/.
                int fileIndex = (page - 1) * Quran.instance.imagesPerFile + imageIndex + 1;
                openFile("/wMeaning/" + (Quran.instance.wordMeaningSelect == 1 ? "ar/" : "ur/") +
                        surah + "/" + surah + "_" + fileIndex);
                break;
        }

    } else if (paused) {
        switch (selectedIndex) {
            case 1: // Resume
                progressTimer = new Timer();
                // Resuming from the menu delays the first progress tick by 8000 ms, whereas the
                // key path uses 1000 ms.
                progressTimer.schedule(new PlayerStopTask(this), 8000L, 1000L);
                audioPlayer.resume();
                playing = true;
                paused = false;
                updateProgress(resumePosition);
                keyBusy = false;
                break;

            case 2: // Stop
                if (playing || paused) {
                    highlighter.cancelTimer();
                    if (progressTimer != null) {
                        progressTimer.cancel();
                        progressTimer = null;
                    }
                    // A stop from paused keeps auto-scroll off and cancels any timer still held.
                    if (autoScrollTimer != null) {
                        autoScrollTimer.cancel();
                        autoScrollTimer = null;
                        System.gc();
                    }
                    audioPlayer.stop();
                    playing = false;
                    paused = false;
                }
                keyBusy = false;
                break;

            case 3: // Word meaning
                if (Quran.instance.autoScrollValue > 0 && autoScrollTimer != null) {
                    autoScrollTimer.cancel();
                    autoScrollTimer = null;
                    System.gc();
                }
                int fileIndex = (page - 1) * Quran.instance.imagesPerFile + imageIndex + 1;
                openFile("/wMeaning/" + (Quran.instance.wordMeaningSelect == 1 ? "ar/" : "ur/") +
                        surah + "/" + surah + "_" + fileIndex);
                break;
        }

    } else {
        switch (selectedIndex) {
            case 1: // Narrator list
                // The narrator is chosen on another screen, which receives this canvas to return
                // to.
                Quran.instance.display.setCurrent(new NarratorList3(surah, this));
                keyBusy = false;
                break;

            case 2: // Add bookmark
                // Key made of sura and page, for example "2_3".
                bookmarkKey = surah + "_" + page;
                if (returnScreen instanceof SuraNames) {
                    // no-op
                } else if (returnScreen instanceof MenuCanvas) {
                    MenuCanvas menuScreen = (MenuCanvas) returnScreen;
                    if (menuScreen.getMode().equals("search")) {
                        // no-op
                    } else if (menuScreen.getMode().equals("bookmarks")) {
                        // no-op
                    }
                }
                QuranSearch quranSearch = new QuranSearch();
                bookmarkIndex = imageIndex;
                if (page > 1) {
                    // bookmarkIndex is the sura-wide image number. On page 1 it is simply
                    // imageIndex, which is also what the formula gives there. With imagesPerFile
                    // 5, page 3 image 2 gives 12, and the aya lookup for sura 2 uses "2_13".
                    bookmarkIndex = (page - 1) * Quran.instance.imagesPerFile + imageIndex;
                }
                String ayaKey = QuranSearch.findAyaKey(surah + "_" + (bookmarkIndex + 1));
                bookmarkPosition = quranSearch.findBookmarkAya(surah + "_" + (bookmarkIndex + 1), ayaKey);

                // Stored with the image index within the page, the sura, the aya position found
                // above and the sura-wide index.
                Bookmark bm = new Bookmark(bookmarkKey, imageIndex, surah, bookmarkPosition, bookmarkIndex);
                Quran.instance.bookmarks_obj.addBookmark(bm);

                System.gc();
                keyBusy = false;
                break;

            case 3: // Word meaning
                if (Quran.instance.autoScrollValue > 0 && autoScrollTimer != null) {
                    autoScrollTimer.cancel();
                    autoScrollTimer = null;
                    System.gc();
                }
                // Same word-meaning file numbering as in the playing branch.
                int fileIndex = (page - 1) * Quran.instance.imagesPerFile + imageIndex + 1;
                openFile("/wMeaning/" + (Quran.instance.wordMeaningSelect == 1 ? "ar/" : "ur/") +
                        surah + "/" + surah + "_" + fileIndex);
                break;
        }
    }
    // The audio state may have changed above, so the items are rebuilt for it.
    refreshMenu();
}

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Audio Playback">
    public final void playAyah(int narrator, Displayable screen) {
        // Needs a complete page set (checkFilesComplete == 1), a known narrator, and that
        // narrator's download flag for this sura; each failed check clears the audio flags and
        // shows an alert. At the first image of the sura the audio starts at 0; otherwise it seeks
        // to the timing for the image in view.
        lastNarrator = narrator;

        try {
            int status = checkFilesComplete();
            if (status == 1) {
                if (Quran.instance.manager.findNarratorById(narrator) != null) {
                    // getDownloadStatus is indexed by sura - 1, and a value of 1 lets playback go
                    // ahead.
                    if (Quran.instance.manager.findNarratorById(narrator).getDownloadStatus()[surah - 1] == 1) {
                        if (page == 1 && imageIndex == 0) {
                            // Auto-scroll is cancelled so that pages move only with the
                            // recitation.
                            if (autoScrollTimer != null) {
                                autoScrollTimer.cancel();
                                autoScrollTimer = null;
                                System.gc();
                            }
                            ayahTimings = new AudioIndexReader(surah);
                            boolean okIndex = ayahTimings.loadIndex(narrator);
                            if (okIndex) {
                                audioPlayer = new MediaPlayerHelper(
                                        System.getProperty("fileconn.dir.memorycard") + audioDir + narrator + "/" + surah + ".mp3",
                                        this);
                                if (!audioPlayer.hasFailed()) {
                                    progressTimer = new Timer();
                                    // First progress tick after 1000 ms, then one every 1000 ms.
                                    progressTimer.schedule(new PlayerStopTask(this), 1000L, 1000L);
                                    audioPlayer.play();
                                    playing = true;
                                    paused = false;
                                    updateProgress(0L);
                                }
                            }
                        } else {
                            if (autoScrollTimer != null) {
                                autoScrollTimer.cancel();
                                autoScrollTimer = null;
                                System.gc();
                            }
                            ayahTimings = new AudioIndexReader(surah);
                            boolean okIndex2 = ayahTimings.loadIndex(narrator);
                            if (okIndex2) {
                                // Sura-wide image number, for example 12 for page 3 image 2 with
                                // imagesPerFile 5. Playback is positioned at getEnd of this
                                // number.
                                int globalIndex = (page - 1) * Quran.instance.imagesPerFile + imageIndex;
                                long endTime = ayahTimings.getEnd(globalIndex);
                                audioPlayer = new MediaPlayerHelper(
                                        System.getProperty("fileconn.dir.memorycard") + audioDir + narrator + "/" + surah + ".mp3",
                                        this);
                                if (!audioPlayer.hasFailed()) {
                                    // getFlag can name another image, and the view jumps to it.
                                    // Flag 12 with imagesPerFile 5 gives page 12 / 5 + 1 = 3 and
                                    // index 12 % 5 = 2.
                                    short flag = ayahTimings.getFlag(globalIndex);
                                    if (flag != globalIndex) {
                                        int targetPage = (flag / Quran.instance.imagesPerFile) + 1;
                                        imageIndex = (flag % Quran.instance.imagesPerFile);
                                        if (targetPage != page) {
                                            pageImages = null;
                                            nextImages = null;
                                            prevImages = null;
                                            page = targetPage;
                                            // A page change reloads the buffers from scratch
                                            // before seeking the audio; the auto-scroll that
                                            // loadPages starts stays off while reciting.
                                            loadPages();
                                            stopAutoScroll();
                                            if (errorFlag) {
                                                // Loading failed: skip playback
                                                refreshMenu();
                                                return;
                                            }
                                        }
                                        repaint();
                                    }
                                    // The seek happens before play, and the progress timer waits
                                    // 8000 ms before its first tick on this path.
                                    audioPlayer.setPosition(endTime);
                                    progressTimer = new Timer();
                                    progressTimer.schedule(new PlayerStopTask(this), 8000L, 1000L);
                                    audioPlayer.play();
                                    playing = true;
                                    paused = false;
                                    updateProgress(endTime);
                                }
                            }
                        }
                    } else {
                        playing = false;
                        paused = false;
                        keyBusy = false;
                        Quran.instance.showErrorAlert(Quran.instance.language.getString(27));
                    }
                } else {
                    Quran.instance.showErrorAlert(Quran.instance.language.getString(62));
                    playing = false;
                    paused = false;
                    keyBusy = false;
                }
            } else if (status == 0) {
                playing = false;
                paused = false;
                keyBusy = false;
                // fileStatusText carries the file count that checkFilesComplete gathered.
                Quran.instance.showErrorAlert("Files Not Complete  " + fileStatusText);
            } else if (status == -1) {
                playing = false;
                paused = false;
                keyBusy = false;
                Quran.instance.showErrorAlert();
            }
        } catch (SecurityException e) {
            // A refused file access while preparing playback leaves the canvas idle and shows the
            // alert over the given screen.
            playing = false;
            paused = false;
            keyBusy = false;
            Quran.instance.showErrorAlert(screen);
        }
        refreshMenu();
    }

    /**
     * Checks that the card holds the page files needed to recite the current sura. It returns 1
     * when ready, 0 when files are short or the folder cannot be read, and -1 when access is
     * refused. Suras 1 and 114 always pass. Sura 113 needs exactly pagesPerSurah files. Other
     * suras need at least that many (one fewer for sura 2) plus the next sura's first page.
     */
    private int checkFilesComplete() {
        String dirUrl = System.getProperty("fileconn.dir.memorycard") + "ASGAQuran/" +
                (Quran.instance.Tajweed == 1 ? "Mogawed/" : "NotMogawed/");
        FileConnection fc = null;
        int count = 0;

        if (surah == 1 || surah == 114) {
            return 1;
        }
        if (surah == 113) {
            try {
                fc = (FileConnection) Connector.open(dirUrl, Connector.READ);
                // list with a wildcard and includeHidden true returns matching names, and each is
                // checked again for prefix and extension before it counts.
                Enumeration entries = fc.list(surah + "_*.ast", true);
                while (entries.hasMoreElements()) {
                    String name = (String) entries.nextElement();
                    if (name.startsWith(surah + "_") && name.endsWith(".ast")) count++;
                }
                if (count != SuraNames.pagesPerSurah[surah - 1]) {
                    return 0;
                }
                return 1;
            } catch (SecurityException e) {
                // After a refused access here, execution goes on to the general check below.
                try {
                    Quran.instance.display.setCurrent(returnScreen);
                    Quran.instance.pressLock = false;
                    Thread.sleep(100L);
                    Quran.instance.showErrorAlert(returnScreen);
                } catch (InterruptedException ie) {
                    // ignore
                }
            } catch (IOException ioe) {
                return 0;
            }
        }

        try {
            fc = (FileConnection) Connector.open(dirUrl, Connector.READ);
            Enumeration entries = fc.list(surah + "_*.ast", true);
            while (entries.hasMoreElements()) {
                String name = (String) entries.nextElement();
                if (name.startsWith(surah + "_") && name.endsWith(".ast")) count++;
            }
            // The count goes into the alert text that playAyah shows when 0 is returned.
            fileStatusText = count + " ";
            // Looks for the next sura's first page file by its exact name.
            Enumeration nextSurahEntries = fc.list((surah + 1) + "_1.ast", true);
            boolean nextFound = false;
            while (nextSurahEntries.hasMoreElements()) {
                nextFound |= ((surah + 1) + "_1.ast").equals(nextSurahEntries.nextElement());
            }
            if (nextFound) {
                fileStatusText += "3_1.ast";
                if (surah == 2) {
                    if (count >= SuraNames.pagesPerSurah[surah - 1] - 1) {
                        return 1;
                    }
                } else if (count >= SuraNames.pagesPerSurah[surah - 1]) {
                    return 1;
                }
                return 0;
            }
            return 0;
        } catch (SecurityException e) {
            try {
                Quran.instance.display.setCurrent(returnScreen);
                Quran.instance.pressLock = false;
                Thread.sleep(100L);
                Quran.instance.showErrorAlert(returnScreen);
            } catch (InterruptedException ie) {
                // ignore
            }
            return -1;
        } catch (IOException ioe) {
            return 0;
        } finally {
            try {
                // A close failure returns 0, replacing any result from the try block.
                if (fc != null) fc.close();
            } catch (IOException ex) {
                return 0;
            }
        }
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Player Callbacks & Threading">
    public final void playerUpdate(Player player, String eventType, Object eventData) {
        // END_OF_MEDIA stops everything. With continiousPlay set to 1, the view then moves one
        // image on, and playAyah runs again with the same narrator unless a load error or missing
        // file has been recorded.
        if (eventType.equals(PlayerListener.END_OF_MEDIA)) {
            highlighter.cancelTimer();
            if (progressTimer != null) {
                progressTimer.cancel();
                progressTimer = null;
            }
            audioPlayer.stop();
            paused = false;
            playing = false;
            refreshMenu();
            if (Quran.instance.continiousPlay == 1) {
                // From the last image of a sura, nextPage lands on page 1 image 0 of the next
                // sura, so playAyah starts that sura's audio from the beginning.
                nextPage();
                if (canContinue()) {
                    playAyah(lastNarrator, this);
                }
            }
        } else if (eventType.equals(PlayerListener.DEVICE_UNAVAILABLE)) {
            // Losing the audio device is handled as a pause, keeping the position for
            // DEVICE_AVAILABLE.
            highlighter.cancelTimer();
            if (progressTimer != null) {
                progressTimer.cancel();
                progressTimer = null;
            }
            if (autoScrollTimer != null) {
                autoScrollTimer.cancel();
                autoScrollTimer = null;
                System.gc();
            }
            audioPlayer.pause();
            resumePosition = audioPlayer.getPosition();
            playing = false;
            paused = true;
            refreshMenu();
        } else if (eventType.equals(PlayerListener.DEVICE_AVAILABLE)) {
            // When the device returns, playback resumes from resumePosition and the highlight
            // delay restarts from there.
            progressTimer = new Timer();
            progressTimer.schedule(new PlayerStopTask(this), 1000L, 1000L);
            audioPlayer.resume();
            playing = true;
            paused = false;
            refreshMenu();
            updateProgress(resumePosition);
        } else if (eventType.equals(PlayerListener.ERROR)) {
            // A player error stops recitation and hands page turning back to auto-scroll.
            highlighter.cancelTimer();
            if (progressTimer != null) {
                progressTimer.cancel();
                progressTimer = null;
            }
            audioPlayer.stop();
            startAutoScroll();
            paused = false;
            playing = false;
            refreshMenu();
        }
    }

    /**
     * Body of the loader thread started by loadPages, nextPage and the back key. The caller joins
     * it, so the caller does not touch the buffers while it runs.
     */
    public final void run() {
        synchronized (this) {
            // The position is already updated when this runs, so -1 loads the page before the new
            // position.
            if (loadMode == -1) {
                prevImages = loadImages(previousPageName(surah, page));
            } else if (loadMode == -2) {
                // Preload the next page
                nextImages = loadImages(nextPageName(surah, page));
            }
            this.notify();
        }
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Misc Helpers">
    public final boolean canContinue() {
        // False once errorFlag or fileMissing is set, which ends continuous play.
        return (!(errorFlag || fileMissing));
    }

    /**
     * Schedules the highlighter for the time until the current image's audio starts. A startTime
     * above 0 is the starting point; otherwise the previous image's start is used, or 0 for the
     * first image. With starts of 4000 ms and 9000 ms for images 11 and 12, image 12 and startTime
     * 0 give a 5000 ms delay, and a resume at 7000 ms gives 2000 ms. Any exception skips
     * scheduling.
     */
    private void updateProgress(long startTime) {
        try {
            int globalIndex = (page - 1) * Quran.instance.imagesPerFile + imageIndex;
            long startOffset;
            if (startTime > 0L) {
                startOffset = startTime;
            } else {
                if ((globalIndex - 1) < 0) {
                    startOffset = 0L;
                } else {
                    startOffset = ayahTimings.getStart(globalIndex - 1);
                }
            }
            long endOffset = ayahTimings.getStart(globalIndex);
            long delay = endOffset - startOffset;
            highlighter.schedule(delay);
        } catch (Exception ex) {
            // ignore
        }
    }

    /**
     * Moves forward one image, or to the first image of the next page or sura. It rotates the
     * buffers so the old page becomes prevImages, the preloaded next page becomes current, and the
     * loader thread reads the following page. Callers include keys, advance, execute and
     * playerUpdate.
     */
    private void nextPage() {
    // If no images are available, ask to download the missing files
    if (pageImages == null) {
        clearPages();
        fileMissing = true;
        new FileDownloader2(returnScreen, surah).showConfirmAlert();
        SuraNames.keyState = 0;
        if (Quran.instance.Backlight == 1) {
            Quran.instance.display.flashBacklight(100);
        }
        return;
    }

    // Stop autoscroll if active
    if (autoScrolling) {
        // Calls that leave autoScrolling false, such as advance, keep the running timer.
        if (Quran.instance.autoScrollValue > 0 && autoScrollTimer != null) {
            autoScrollTimer.cancel();
            autoScrollTimer = null;
            System.gc();
        }
        autoScrolling = false;
    }

    // Navigate to next image or page
    if (imageIndex < pageImages.size() - 1) {
        imageIndex++;
    } else {
        if (page < surahPages) {
            page++;
        } else {
            // Move to next surah
            if (surah < SuraNames.pagesPerSurah.length) {
                surah++;
            } else {
                surah = 1;
            }

            // A new sura with text type 2 or 3 shows its download prompt and returns before the
            // page or the buffers change.
            int type = Quran.instance.textManger.getTextType(surah);
            if (type == 2 || type == 3) {
                new FileDownloader2(returnScreen, surah).showConfirmAlert();
                return;
            }

            surahPages = SuraNames.pagesPerSurah[surah - 1];
            page = 1;
        }
        imageIndex = 0;

        // Swap buffers: move current to prev, next to current, then load new next
        Vector oldPage = pageImages;
        Vector oldNext = nextImages;
        pageImages = null;
        prevImages = null;
        nextImages = null;
        prevImages = oldPage;
        pageImages = oldNext;

        // -2 makes run read the page after the new position into nextImages. A missing file leaves
        // it null, and the following move then treats the page as missing.
        loadMode = -2;
        Thread loader = new Thread(this);
        loader.start();
        synchronized (loader) {
            try {
                loader.join();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    lastImageIndex = imageIndex;
    repaint();
}

    /**
     * Does nothing unless playing. It moves to the next image and schedules the following
     * highlight, except at the last image of the sura's last page, where END_OF_MEDIA takes over.
     * updateProgress(0) takes the delay from the gap between the two images' start times.
     */
    public final void execute() {
        try {
            if (!playing) return;
            highlighter.cancelTimer();
            // A null pageImages still calls nextPage, which then shows the download prompt.
            if (pageImages == null || page != surahPages || imageIndex != pageImages.size() - 1) {
                nextPage();
                updateProgress(0L);
            }
        } catch (Exception ex) {
            // ignore
        }
    }

    // Static accessors used by the timer tasks
    static void advance(final QuranPageCanvas canvas) {
        // The timer thread hands the move to the UI thread, so it never runs beside a key press.
        Quran.instance.display.callSerially(new Runnable() {
            public void run() {
                canvas.nextPage();
            }
        });
    }

    /**
     * Gives the timer tasks access to the private player.
     */
    static MediaPlayerHelper getAudioPlayer(QuranPageCanvas canvas) {
        return canvas.audioPlayer;
    }

    /**
     * Sets paused to false and returns false, whatever value is passed.
     */
    static boolean clearPaused(QuranPageCanvas canvas, boolean value) {
        canvas.paused = false;
        return false;
    }

    /**
     * Sets playing to false and returns false, whatever value is passed.
     */
    static boolean clearPlaying(QuranPageCanvas canvas, boolean value) {
        canvas.playing = false;
        return false;
    }

    /**
     * Returns the current progress timer, which may be null.
     */
    static Timer getProgressTimer(QuranPageCanvas canvas) {
        return canvas.progressTimer;
    }

    /**
     * Drops the canvas's reference to the progress timer without cancelling it, and returns null.
     */
    static Timer clearProgressTimer(QuranPageCanvas canvas, Timer timer) {
        canvas.progressTimer = null;
        return null;
    }
    // </editor-fold>
}
