/*
 * Full-screen Canvas that shows Quran page images and can play a narrator's MP3 of the surah while
 * turning the pages in step with it. Pages come in .ast files, each holding up to imagesPerFile
 * images. A page is addressed by fileIndex (1-based) plus imageIndex inside that file, or by the
 * global index (fileIndex-1)*imagesPerFile+imageIndex. The file after the current one is always
 * decoded ahead into nextPageImages. During playback, AudioIndexReader gives per-entry timings,
 * and the Scheduler calls execute() when the next entry begins; execute advances the page, handles
 * the stop index and repeats, and on a file change prefetches the next file through run() on a
 * worker thread. The playing, paused and busy flags are shared by key input, menu callbacks and
 * player events to decide what each action does.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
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

import main.Quran;

public final class ReadingScreen extends Canvas implements Runnable, PlayerListener, main.ListStateListener, Callback {
    public Displayable returnScreen = null;

    // Current page data.
    private int surahNumber = 1;
    /**
     * Number of .ast files in the current surah, from SuraNames.pagesPerSurah; refreshed when
     * execute moves into another surah.
     */
    private int pageCount = 1;
    private int imageIndex = 0;
    private int fileIndex = 1;
    /**
     * run() decodes the next file only when this is -2, which execute sets just before starting
     * the worker thread.
     */
    private int loadState = 0;
    /**
     * Pixel height of the bottom strip in which paint vertically centres the two labels.
     */
    private int bottomBarHeight = 26;
    /**
     * Zero-based global indexes: playback starts again at targetIndex on each repeat and ends or
     * repeats on reaching stopIndex.
     */
    private int targetIndex;
    private int stopIndex;
    /**
     * Extra passes still to play; 0 means the next arrival at stopIndex exits.
     */
    private int repeatCount;
    private int delaySeconds;
    /**
     * 0 starts audio at the start of the previous entry (or at 0 for the first page); 1 may move
     * the page to the index given by getFlag first.
     */
    private int seekMode;
    private int narratorId;
    /**
     * Player position captured on pause or device loss; it is handed to scheduleProgress on
     * resume, so the next page turn is timed from where the audio stopped.
     */
    private long savedPosition;

    /**
     * Input gate: keyPressed sets it before acting, and paint or the handlers clear it. Keys that
     * arrive while it is set are dropped.
     */
    private boolean busy = false;
    private boolean menuVisible = false;
    private boolean securityError = false;
    private boolean loadError = false;
    private boolean playing = false;
    private boolean paused = false;

    /**
     * Overwritten on every loadPages call from the Tajweed setting, which picks between the two
     * image sets.
     */
    private static String folderPrefix = "Quran";
    private static String audioDirectory = "ASGAQuran/Audio/";

    private Vector pageImages = null;
    /**
     * Holds the file after the current one, already decoded, so a page turn at the end of a file
     * can swap it in without waiting.
     */
    private Vector nextPageImages = null;

    private Font pageFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

    private main.VerseListCanvas optionsMenu = null;

    // Audio playback.
    private MediaPlayerHelper audioPlayer;
    private AudioIndexReader ayahIndex;
    /**
     * Calls back execute() after each delay given to schedule().
     */
    private Scheduler progressTracker;
    /**
     * Runs UpdateTask every second after an 8 s delay while audio plays. Every pause or stop path
     * cancels it and sets it to null.
     */
    private Timer playbackTimer;

    public ReadingScreen(int surahNumber, Displayable returnScreen, int target, int stop, int repeat, int delay,
            int seek, int narrator) {
        // busy starts true here and is cleared by the first paint, so keys pressed before the
        // first frame are ignored.
        setFullScreenMode(true);
        this.surahNumber = surahNumber;
        this.returnScreen = returnScreen;
        this.pageCount = main.SuraNames.pagesPerSurah[surahNumber - 1];

        // Init menu
        String[] menuItems = {Quran.instance.language.getString(65), Quran.instance.language.getString(67)};
        optionsMenu = new main.VerseListCanvas(menuItems, this);

        try {
            Image.createImage("/frame.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
        progressTracker = new Scheduler(this);
        busy = true;

        // Assign remaining params
        this.targetIndex = target - 1;
        // Splits the 1-based target into a file and a slot. For example, with imagesPerFile 4 and
        // target 10: targetIndex 9 gives imageIndex 1 and fileIndex 3.
        this.imageIndex = this.targetIndex % Quran.instance.imagesPerFile;
        this.fileIndex = this.targetIndex / Quran.instance.imagesPerFile + 1;

        this.stopIndex = stop - 1;
        // repeat 1 leaves repeatCount at 0, so the range plays once with no repeat.
        this.repeatCount = repeat - 1;
        this.delaySeconds = delay;
        this.seekMode = seek;
        this.narratorId = narrator;
        loadCurrentPages();
    }

    // ---- Menu management ----

    public final void updateMenu() {
        // The first menu item toggles play or pause and the second stops. onUpdate acts on
        // selected index 1 or 2 only while playing or paused, so in the idle labels neither choice
        // is handled here.
        if (playing) {
            String[] items = {Quran.instance.language.getString(65), Quran.instance.language.getString(67)};
            optionsMenu.setItems(items);
        } else if (paused) {
            String[] items = {Quran.instance.language.getString(66), Quran.instance.language.getString(67)};
            optionsMenu.setItems(items);
        } else {
            String[] items = {Quran.instance.language.getString(64), Quran.instance.language.getString(21)};
            optionsMenu.setItems(items);
        }
        System.gc();
    }

    // ---- Page loading ----

    private void loadCurrentPages() {
        // Builds names like "/2_3.ast" for surah 2, file 3; loadPages adds the image-set folder in
        // front.
        pageImages = loadPages("/" + surahNumber + "_" + fileIndex + ".ast");
        if (pageImages != null) {
            // When saving is enabled, records surah, file and image as strings so the reading
            // position can be restored.
            if (Quran.instance.is_saved == 1) {
                main.QuranPageCanvas.savedState = new Vector();
                main.QuranPageCanvas.savedState.addElement(surahNumber + "");
                main.QuranPageCanvas.savedState.addElement(fileIndex + "");
                main.QuranPageCanvas.savedState.addElement(imageIndex + "");
            }
            // Pre-load next page.
            nextPageImages = loadPages(buildPagePath(surahNumber, fileIndex));
            if (nextPageImages == null) {
                Quran.instance.showErrorAlert(returnScreen);
                return;
            }
        } else {
            Quran.instance.showErrorAlert(returnScreen);
        }
    }

    /**
     * Works out the file after the given one. If the file is before the last one (pageCount), it
     * moves one file ahead in the same surah; otherwise it goes to file 1 of the next surah, or of
     * surah 1 after the last surah. For example, surah 5 with pageCount 3 and file 3 gives
     * "/6_1.ast". pageCount is the field for the current surah, not the surah argument.
     */
    private String buildPagePath(int surah, int file) {
        int nextFile;
        int nextSurah;

        if (file < pageCount) {
            nextSurah = surah;
            nextFile = file + 1;
        } else if (surah < main.SuraNames.pagesPerSurah.length) {
            nextSurah = surah + 1;
            nextFile = 1;
        } else {
            nextSurah = 1;
            nextFile = 1;
        }
        return "/" + nextSurah + "_" + nextFile + ".ast";
    }

    // ---- Rendering ----

    protected final void paint(Graphics g) {
        Image currentImage = null;
        if (pageImages != null) {
            // A null image list leaves currentImage null, and the blank branch below is drawn.
            currentImage = (Image) pageImages.elementAt(imageIndex);
        }

        if (currentImage != null) {
            g.drawImage(currentImage, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
            g.setColor(109, 123, 74);
            g.setFont(pageFont);

            // Bottom bar text
            if (main.LanguageStore.language == 0) {
                // The y value centres the font inside the bottom bar. For example, height 320, bar
                // 26 and font height 14 give 320-26+(13-7) = 300.
                g.drawString(Quran.instance.language.getString(32), 10,
                        getHeight() - bottomBarHeight + (bottomBarHeight / 2 - g.getFont().getHeight() / 2),
                        Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawString(Quran.instance.language.getString(32), 3,
                        getHeight() - bottomBarHeight + (bottomBarHeight / 2 - g.getFont().getHeight() / 2),
                        Graphics.TOP | Graphics.LEFT);
            }
            g.drawString(Quran.instance.language.getString(34), getWidth() - 5,
                    getHeight() - bottomBarHeight + (bottomBarHeight / 2 - g.getFont().getHeight() / 2),
                    Graphics.TOP | Graphics.RIGHT);

            // The menu is drawn last so it lies over the page and the labels.
            if (menuVisible) {
                optionsMenu.paint(g);
            }
            // Clearing busy here unlocks key input once a frame is on screen; this is how -6 and
            // the first frame after construction release the gate.
            busy = false;
            main.SuraNames.keyState = 0;
        } else {
            // With no image, the screen is filled white so a failed load leaves no stale frame.
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setColor(0, 0, 0);
            g.drawString("", 10, 10, Graphics.TOP | Graphics.LEFT);
            busy = false;
            main.SuraNames.keyState = 0;
        }
    }

    // ---- Input ----

    protected final void keyPressed(int keyCode) {
        // The loop exists so that KEY_NUM8 can be handled again as the exit key -7 in the next
        // pass.
        while (true) {
            // While the menu is open, every key goes to it and the gate below is not touched.
            if (menuVisible) {
                optionsMenu.keyPressed(keyCode);
                repaint();
                return;
            }

            if (busy) {
                return;
            }
            busy = true;

            switch (keyCode) {
                case -7: // Exit reading.
                    // Timers and the player are stopped before the pages are cleared, so no
                    // scheduled page turn runs against cleared images.
                    if (playing || paused) {
                        progressTracker.cancelTimer();
                        if (playbackTimer != null) {
                            playbackTimer.cancel();
                            playbackTimer = null;
                        }
                        audioPlayer.stop();
                    }
                    clearPages();
                    // After a permission failure, the error alert is shown instead of simply going
                    // back to returnScreen.
                    if (securityError) {
                        Quran.instance.showErrorAlert(returnScreen);
                    } else {
                        Quran.instance.display.setCurrent(returnScreen);
                    }
                    Quran.instance.pressLock = true;
                    if (Quran.instance.Backlight == 1) {
                        Quran.instance.display.flashBacklight(100);
                    }
                    if (Quran.instance.is_saved == 1) {
                        main.QuranPageCanvas.savedState = new Vector();
                        main.QuranPageCanvas.savedState.addElement(surahNumber + "");
                        main.QuranPageCanvas.savedState.addElement(fileIndex + "");
                        main.QuranPageCanvas.savedState.addElement(imageIndex + "");
                    }
                    return;
                case -6: // Open the options menu.
                    // busy stays set; the repaint from onStateChanged clears it through paint.
                    onStateChanged(true);
                    return;

                case -5:
                case Canvas.KEY_NUM5: // Toggle play/pause.
                    // When neither playing nor paused, neither branch runs, so this key does not
                    // start playback.
                    if (playing) {
                        // The tracker is cancelled before the position is read, so no page turn
                        // fires while paused.
                        progressTracker.cancelTimer();
                        if (playbackTimer != null) {
                            playbackTimer.cancel();
                            playbackTimer = null;
                        }
                        audioPlayer.pause();
                        savedPosition = audioPlayer.getPosition();
                        playing = false;
                        paused = true;
                    } else if (paused) {
                        playbackTimer = new Timer();
                        playbackTimer.schedule(new UpdateTask(this), 8000L, 1000L);
                        audioPlayer.resume();
                        playing = true;
                        paused = false;
                        // Times the next page turn from the saved position rather than from the
                        // start of an entry.
                        scheduleProgress(savedPosition);
                    }
                    updateMenu();
                    busy = false;
                    return;
                case Canvas.KEY_NUM8: // Key_8: stop recitation, handled as exit.
                    // Does nothing when nothing is playing, and clears busy so later keys still
                    // get through.
                    if (!playing && !paused) {
                        busy = false;
                        return;
                    }
                    // Cleared before continuing because the -7 pass checks busy again and would
                    // otherwise return at once.
                    busy = false;
                    keyCode = -7;
                    continue;

                default:
                    busy = false;
                    return;
            }
        }
    }

    // ---- Image loading ----

    private Vector loadPages(String fileName) {
        // The image set is looked up first as a bundled resource and then as
        // ASGAQuran/<set><fileName> on the memory card.
        DataInputStream dis = null;
        InputStream is;
        folderPrefix = Quran.instance.Tajweed == 1 ? "Mogawed" : "NotMogawed";
        FileConnection fc = null;

        try {
            if ((is = getClass().getResourceAsStream("/" + folderPrefix + fileName)) != null) {
                dis = new DataInputStream(is);
            } else {
                String quranDir = "ASGAQuran/" + folderPrefix;
                fc = (FileConnection) Connector.open(System.getProperty("fileconn.dir.memorycard") + quranDir + fileName,
                        Connector.READ);
                // A missing card file sets loadError, and the caller shows the error alert when it
                // gets null.
                if (!fc.exists()) {
                    loadError = true;
                    return null;
                }
                dis = fc.openDataInputStream();
            }

            if (dis != null) {
                // File layout: a UTF header that must match, an int count, that many int byte
                // sizes, then each image's bytes in the same order. A header mismatch returns null
                // without setting loadError.
                String header = dis.readUTF();
                if (header.equals("ASGATECH-2008-By-JAVA-Team")) {
                    Vector sizes = new Vector();
                    Vector images = new Vector();
                    int imageCount = dis.readInt();
                    for (int i = 0; i < imageCount; i++) {
                        // Sizes are kept as strings and parsed back below. A corrupt size makes
                        // readFully or createImage throw IOException, and the read ends with
                        // loadError.
                        sizes.addElement(dis.readInt() + "");
                    }
                    for (int i = 0; i < sizes.size(); i++) {
                        byte[] imageData = new byte[Integer.parseInt(sizes.elementAt(i).toString())];
                        dis.readFully(imageData);
                        images.addElement(Image.createImage(imageData, 0, imageData.length));
                    }
                    System.gc();
                    return images;
                }
                return null;
            }
        } catch (IOException e) {
            loadError = true;
            return null;
        } catch (SecurityException se) {
            // A permission refusal tears down the page data and goes straight to the error alert.
            // securityError then routes later exits to the alert as well.
            securityError = true;
            busy = false;
            main.SuraNames.keyState = 0;
            clearPages();
            Quran.instance.showErrorAlert(returnScreen);
            if (Quran.instance.Backlight == 1) {
                Quran.instance.display.flashBacklight(100);
            }
            return null;
        } finally {
            // A return in finally replaces any earlier result, so a failure to close the file
            // discards an image list that was already decoded.
            if (fc != null) {
                try {
                    fc.close();
                } catch (IOException e0) {
                    return null;
                }
            }
            if (dis != null) {
                try {
                    dis.close();
                } catch (Exception e) {
                    return null;
                }
            }
        }
        return null;
    }

    public final void clearPages() {
        pageImages = null;
        nextPageImages = null;
        // Drops the menu too; this runs on exit and on load failures.
        optionsMenu = null;
        System.gc();
    }

    // ---- ListStateListener implementation ----

    public final void onStateChanged(boolean visible) {
        // Called both by the -6 key and, through ListStateListener, by the menu itself.
        this.menuVisible = visible;
        repaint();
    }

    public final void onUpdate() {
        // busy is cleared in each branch because menu actions do not pass through the key gate's
        // own reset. Stop is routed through the KEY_NUM8 key path, so stopping and exiting share
        // one teardown.
        if (playing) {
            switch (optionsMenu.getSelectedIndex()) {
                case 1:
                    progressTracker.cancelTimer();
                    if (playbackTimer != null) {
                        playbackTimer.cancel();
                        playbackTimer = null;
                    }
                    audioPlayer.pause();
                    savedPosition = audioPlayer.getPosition();
                    playing = false;
                    paused = true;
                    busy = false;
                    updateMenu();
                    break;
                case 2:
                    keyPressed(Canvas.KEY_NUM8);
                    break;
            }
        } else if (paused) {
            switch (optionsMenu.getSelectedIndex()) {
                case 1:
                    playbackTimer = new Timer();
                    playbackTimer.schedule(new UpdateTask(this), 8000L, 1000L);
                    audioPlayer.resume();
                    playing = true;
                    paused = false;
                    scheduleProgress(savedPosition);
                    busy = false;
                    updateMenu();
                    break;
                case 2:
                    keyPressed(Canvas.KEY_NUM8);
                    break;
            }
        }
    }

    // ---- PlayerListener implementation ----

    public final void playerUpdate(Player player, String event, Object eventData) {
        // End of media stops the timers and the player, then returns to the previous screen.
        // Device loss does the same but also keeps the position so a later DEVICE_AVAILABLE can
        // resume from it. ERROR only stops the timers and the player.
        if (event.equals(PlayerListener.END_OF_MEDIA)) {
            progressTracker.cancelTimer();
            if (playbackTimer != null) {
                playbackTimer.cancel();
                playbackTimer = null;
            }
            audioPlayer.stop();
            paused = false;
            playing = false;
            Quran.instance.display.setCurrent(returnScreen);
            Quran.instance.pressLock = true;
        } else if (event.equals(PlayerListener.DEVICE_UNAVAILABLE)) {
            progressTracker.cancelTimer();
            if (playbackTimer != null) {
                playbackTimer.cancel();
                playbackTimer = null;
            }
            audioPlayer.stop();
            savedPosition = audioPlayer.getPosition();
            paused = false;
            playing = false;
            Quran.instance.pressLock = true;
            Quran.instance.display.setCurrent(returnScreen);
            updateMenu();
        } else if (event.equals(PlayerListener.DEVICE_AVAILABLE)) {
            playbackTimer = new Timer();
            playbackTimer.schedule(new UpdateTask(this), 8000L, 1000L);
            audioPlayer.resume();
            playing = true;
            paused = false;
            updateMenu();
            scheduleProgress(savedPosition);
        } else if (event.equals(PlayerListener.ERROR)) {
            progressTracker.cancelTimer();
            if (playbackTimer != null) {
                playbackTimer.cancel();
                playbackTimer = null;
            }
            audioPlayer.stop();
        }
    }

    // ---- Runnable: async page pre-loading ----

    public final void run() {
        // Locks this object, as startPlayback does, so a prefetch and a playback start cannot run
        // at the same time. It uses the fileIndex that execute has already advanced.
        synchronized (this) {
            if (loadState == -2) {
                nextPageImages = loadPages(buildPagePath(surahNumber, fileIndex));
                if (nextPageImages == null) {
                    Quran.instance.showErrorAlert(returnScreen);
                    return;
                }
            }
            notify();
        }
    }

    public final boolean isHealthy() {
        // False after any permission failure or failed load; execute stops a repeat when this is
        // false.
        return !securityError && !loadError;
    }

    // ---- Audio playback ----

    public final synchronized void startPlayback() {
        // A second start while audio is active or paused only releases the key gate.
        if (playing || paused) {
            busy = false;
            return;
        }

        int currentNarrator = narratorId;
        ayahIndex = new AudioIndexReader(surahNumber);

        // Without timings for this narrator and surah, it goes back to the previous screen and,
        // after a 100 ms pause, shows the error alert there.
        if (!ayahIndex.loadIndex(currentNarrator)) {
            try {
                Quran.instance.display.setCurrent(returnScreen);
                Thread.sleep(100L);
                Quran.instance.showErrorAlert(returnScreen);
                busy = false;
                return;
            } catch (InterruptedException e) {
                e.printStackTrace();
                busy = false;
                return;
            }
        }

        // For example, fileIndex 3 and imageIndex 1 with imagesPerFile 4 give global index 9.
        int globalIndex = (fileIndex - 1) * Quran.instance.imagesPerFile + imageIndex;
        // Modes other than 0 start at the end of the current entry. Mode 0 starts at the start of
        // the previous entry, or at 0 when on the first page.
        long startPos = ayahIndex.getEnd(globalIndex);

        // Pick the start position from the seek mode.
        if (seekMode == 0 && globalIndex != 0) {
            startPos = ayahIndex.getStart(globalIndex - 1);
        } else if (seekMode == 0 && globalIndex == 0) {
            startPos = 0L;
        }

        // Path is <memory card>ASGAQuran/Audio/<narrator>/<surah>.mp3; for example, narrator 7 and
        // surah 2 give .../Audio/7/2.mp3.
        audioPlayer = new MediaPlayerHelper(System.getProperty("fileconn.dir.memorycard") + audioDirectory + currentNarrator
                + "/" + surahNumber + ".mp3", this);
        if (!audioPlayer.hasFailed()) {
            if (seekMode == 1) {
                // getFlag can name a different page for this index. The view jumps there, and a
                // different file is reloaded first. startPos is still the one worked out from the
                // original index.
                short newGlobalIndex = ayahIndex.getFlag(globalIndex);
                if (newGlobalIndex != globalIndex) {
                    int newFileIndex = newGlobalIndex / Quran.instance.imagesPerFile + 1;
                    imageIndex = newGlobalIndex % Quran.instance.imagesPerFile;

                    if (newFileIndex != fileIndex) {
                        pageImages = null;
                        nextPageImages = null;
                        fileIndex = newFileIndex;
                        loadCurrentPages();
                        // A permission failure during the reload ends the start without playing.
                        if (securityError) {
                            busy = false;
                            return;
                        }
                    }
                    repaint();
                }
            }

            // The position is set before play so audio begins at the chosen entry.
            audioPlayer.setPosition(startPos);
            playbackTimer = new Timer();
            playbackTimer.schedule(new UpdateTask(this), 8000L, 1000L);
            audioPlayer.play();
            playing = true;
            paused = false;
            updateMenu();
            scheduleProgress(startPos);
        }

        busy = false;
    }

    /**
     * The delay is the start of the current entry minus the starting point. The starting point is
     * resumePos when it is positive, otherwise the start of the previous entry, or 0 on the first
     * page. For example, a previous start of 40000 and a current start of 52000 give a delay of
     * 12000. A resumePos of exactly 0 is treated as a fresh start.
     */
    private void scheduleProgress(long resumePos) {
        try {
            int globalIndex = (fileIndex - 1) * Quran.instance.imagesPerFile + imageIndex;
            long startFrom;

            if (resumePos > 0L) {
                startFrom = resumePos;
            } else if (globalIndex - 1 < 0) {
                startFrom = 0L;
            } else {
                startFrom = ayahIndex.getStart(globalIndex - 1);
            }

            long delay = ayahIndex.getStart(globalIndex) - startFrom;
            progressTracker.schedule(delay);
        } catch (Exception e) {
        }
    }

    // ---- Callback: page progression during audio playback ----

    public final void execute() {
        // Runs when the current entry's time is reached and does nothing unless playing.
        if (playing) {
            if ((fileIndex - 1) * Quran.instance.imagesPerFile + imageIndex == stopIndex) {
                // busy is cleared first so the -7 key is not dropped by the gate.
                if (repeatCount == 0) {
                    busy = false;
                    keyPressed(-7);
                    return;
                }

                // Both flags are cleared because startPlayback below returns at once while playing
                // or paused. For example, repeat 3 gives repeatCount 2, so the range plays three
                // times in total.
                playing = false;
                paused = false;
                updateMenu();
                if (playbackTimer != null) {
                    playbackTimer.cancel();
                    playbackTimer = null;
                }
                audioPlayer.restart();

                // Delay between repeats.
                if (delaySeconds > 0) {
                    try {
                        // Sleeps on the thread that called execute, so nothing else scheduled
                        // there runs during the pause between repeats.
                        Thread.sleep(delaySeconds * 1000);
                    } catch (InterruptedException e) {
                        return;
                    }
                }

                repeatCount--;
                progressTracker.cancelTimer();
                imageIndex = targetIndex % Quran.instance.imagesPerFile;
                fileIndex = targetIndex / Quran.instance.imagesPerFile + 1;
                pageImages = null;
                nextPageImages = null;
                loadCurrentPages();
                if (!isHealthy()) {
                    return;
                }

                playing = false;
                paused = false;
                updateMenu();
                repaint();
                startPlayback();
                return;
            }

            progressTracker.cancelTimer();

            // With no current images, it flags a load error and schedules again from a fresh start
            // instead of turning the page.
            if (pageImages == null) {
                clearPages();
                loadError = true;
                main.SuraNames.keyState = 0;
                if (Quran.instance.Backlight == 1) {
                    Quran.instance.display.flashBacklight(100);
                }
                scheduleProgress(0L);
                return;
            }

            // Moves to the next image in the file; at the end of a file it moves to the next file,
            // then to the next surah, wrapping to surah 1 after the last.
            if (imageIndex < pageImages.size() - 1) {
                imageIndex += 1;
            } else {
                if (fileIndex < pageCount) {
                    fileIndex += 1;
                } else {
                    if (surahNumber < main.SuraNames.pagesPerSurah.length) {
                        surahNumber += 1;
                    } else {
                        surahNumber = 1;
                    }
                    pageCount = main.SuraNames.pagesPerSurah[surahNumber - 1];
                    fileIndex = 1;
                }
                // The prefetched file becomes the current one, and the worker thread then decodes
                // the file after it.
                Vector nextImages = nextPageImages;
                pageImages = null;
                nextPageImages = null;
                pageImages = nextImages;
                imageIndex = 0;
                loadState = -2;
                Thread thread = new Thread(this);
                thread.start();
                // Blocks until the loader has ended.
                synchronized (thread) {
                    try {
                        // join waits for the worker to finish, so execute returns only after the
                        // prefetch completes or fails.
                        thread.join();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            repaint();
            // A fresh start: the delay runs from the start of the previous entry to the start of
            // the new current one.
            scheduleProgress(0L);
        }
    }

    // ---- Static accessors for the playback state ----

    static MediaPlayerHelper getAudioPlayer(ReadingScreen screen) {
        // Give other classes in the package access to the playback state. The clear methods ignore
        // their value argument, always store false or null, and return it.
        return screen.audioPlayer;
    }

    static boolean clearPaused(ReadingScreen screen, boolean value) {
        screen.paused = false;
        return false;
    }

    static boolean clearPlaying(ReadingScreen screen, boolean value) {
        screen.playing = false;
        return false;
    }

    static Timer getPlaybackTimer(ReadingScreen screen) {
        return screen.playbackTimer;
    }

    static Timer clearPlaybackTimer(ReadingScreen screen, Timer timer) {
        screen.playbackTimer = null;
        return null;
    }
}
