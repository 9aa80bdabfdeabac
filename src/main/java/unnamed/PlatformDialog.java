/*
 * ArticleScreen with fixed constructor options whose text direction follows whether the current
 * language reads right to left.
 */
package unnamed;

import javax.microedition.lcdui.Displayable;

import main.LanguageStore;

public final class PlatformDialog extends ArticleScreen {

    public PlatformDialog(final String path, final Displayable parent, final String title) {
        super(path, parent, title, false, false, 0, "");
        rightToLeft = LanguageStore.isRightToLeft();
    }
}
