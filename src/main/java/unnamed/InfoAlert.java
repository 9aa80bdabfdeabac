/*
 * Opens an ArticleScreen for the path, parent and title with fixed flags, right to left when the
 * language is.
 */
package unnamed;

import javax.microedition.lcdui.Displayable;

import main.LanguageStore;

public final class InfoAlert extends ArticleScreen
{
	public InfoAlert(String path, Displayable parent,String title,boolean isTitle)
	{
		super(path, parent, title, false,false,0,"");
		this.rightToLeft=LanguageStore.isRightToLeft();
	}
}
