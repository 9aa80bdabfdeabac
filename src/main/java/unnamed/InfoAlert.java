package unnamed;

import javax.microedition.lcdui.Displayable;

import main.LanguageStore;

/**
 * Article screen whose text direction follows the current language.
 */
public final class InfoAlert extends ArticleScreen
{
	public InfoAlert(String name, Displayable prev,String textFileName,boolean isTitle)
	{
		super(name, prev, textFileName, false,false,0,"");
		// Set after the superclass constructor, overriding the direction it chose.
		this.rightToLeft=LanguageStore.isRightToLeft();
	}
}
