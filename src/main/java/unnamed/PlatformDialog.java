package unnamed;

import javax.microedition.lcdui.Displayable;

import main.LanguageStore;

/**
 * Alert whose text direction follows the current language.
 */
public final class PlatformDialog extends ArticleScreen {

    public PlatformDialog(final String title, final Displayable ac, final String alert) {
        // Built without the two optional flags, with zero and an empty string for the last
        // parameters.
        super(title, ac, alert, false, false, 0, "");
        rightToLeft = LanguageStore.isRightToLeft();
    }
}
