package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;

import main.LanguageStore;
import main.Quran;
import main.ScrollListCanvas;

public final class HelpMenu2 extends ScrollListCanvas {
    
    private Displayable backScreen;
  
    public HelpMenu2(Displayable backScreen) {
        super ();
        this.backScreen = backScreen;
        // VIEW_MODE_ANSI is passed to the base list as is.
        this.setViewMode(VIEW_MODE_ANSI);
        this.setHeaderText(Quran.instance.language.getString(59));
        this.setCenterText(Quran.instance.language.getString(35));
        this.setFooterRightText(Quran.instance.language.getString(34));
        Vector v = new Vector();
        v.addElement(Quran.instance.language.getString(71));
        // The second item appears only when reciters exist, so index 2 in onFirePressed can only
        // be chosen then.
        if (Quran.instance.manager.getNarrators().size() != 0) {
            v.addElement(Quran.instance.language.getString(72));
        }
        this.setItems(v);
        System.gc();
    }
    
    /**
     * Called when the user hits the left soft key. Does nothing here.
     */
    protected void onLeftSoftKey() {
        
    }
    
    /**
     * Called when the user hits the right soft key. Releases the images
     * and goes back to the previous screen.
     */
    protected void onRightSoftKey() {
        releaseImages();
        Quran.instance.display.setCurrent(backScreen);
    }
    
    protected void onFirePressed() {
        switch(this.getCurrentIndex()) {
        case 1:
            // When the size check fails and network access is denied, the narrator list is not
            // opened.
            if (Quran.instance.CheckSuitablesize() != 1) {
                if(Quran.instance.isDeniedNetworkAccess()) {
                    try {
                        // The lock is cleared and a short pause lets any pending alert become
                        // current before deciding whether to show the memory error.
                        Quran.instance.pressLock = false;
                        Thread.sleep(100);
                        // An alert already on screen is left alone so two alerts are not stacked.
                        if(Quran.instance.display.getCurrent() instanceof Alert) {
                        } else {     
                            Quran.instance.showErrorAlert((LanguageStore.language == LanguageStore.ARABIC ? "لا يوجد مساحة كافية" : "Not enough memory"));
                        }
                    }catch (InterruptedException ie) {
                        ie.printStackTrace();
                    }
                    return;
                }
            }
            new NarratorList2(this);
            break;
        case 2:
            Quran.instance.display.setCurrent(new AudioDownloadScreen(this));
            break;
        default:
            break;
        }
    }
}
