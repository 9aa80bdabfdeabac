/*
 * Loads the interface's images from the application resources once, in the constructor, and hands
 * out the same Image objects through getters. A file that fails to load leaves its field null, so
 * callers of a getter must handle null.
 */
package main;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class UiImages
{	
	private Image headerImage;
	private Image footerImage;
	private Image backgroundImage;
	private Image tapHeaderImage;
	private Image submenuImage;
	private Image bgImage;
	
	private Image tapOnImage;
	private Image tapOffImage;	
	private Image leftOnImage;
	private Image leftOffImage;
	private Image rightOnImage;
	private Image rightOffImage;
	
	/**
	 * Main menu item images in load order, index 0 for the first item and 1 for the second; a
	 * failed load stores null.
	 */
	private Vector menuItems = new Vector();
	
	public final Image getBackgroundImage()
	{
		return backgroundImage;
	}
	
	public final Image getFooterImage()
	{
		return footerImage;
	}
	
	public final Image getHeaderImage()
	{
		return headerImage;
	}
	
	public final Image getTapHeaderImage()
	{
		return tapHeaderImage;
	}
	
	public final Image getSubmenuImage()
	{
		return submenuImage;
	}
	
	private void initSubmenuImage()
	{
		submenuImage = loadImage("/submenu.png");
	}
	
	// Returns null when the image cannot be loaded
	private static Image loadImage(String path)
	{
		Image sImage = null;
		
		try 
		{
			// Only IOException is caught; other exceptions from createImage reach the caller.
			sImage = Image.createImage(path);
		} 
		catch (IOException e) 
		{
		}
		
		return sImage;
		
	}
	
	/**
	 * Images are loaded one after another with no checks in between, so one missing file does not
	 * stop the rest from loading.
	 */
	public UiImages()
	{
		headerImage = loadImage("/hedar.png");
		footerImage = loadImage("/footer.png");
		
		backgroundImage = loadImage("/background.png");
		tapHeaderImage = loadImage("/tapheadar.png");
		
		initSubmenuImage();
		
		bgImage = loadImage("/bg.png");
		tapOnImage = loadImage("/tap_on.png");
		tapOffImage = loadImage("/tap_off.png");
		
		initSubmenuImage();
		rightOnImage = loadImage("/right_on.png");
		rightOffImage = loadImage("/right_off.png");
		leftOnImage = loadImage("/left_on.png");
		leftOffImage = loadImage("/left_off.png");
		
		menuItems.addElement(loadImage("/main_item1.png"));
		menuItems.addElement(loadImage("/main_item2.png"));
	}
	
	public final Image getBgImage()
	{
		return bgImage;
	}
	
	public final Image getLeftOffImage()
	{
		return leftOffImage;
	}
	
	public final Image getLeftOnImage()
	{
		return leftOnImage;
	}
	
	public final Image getRightOffImage()
	{
		return rightOffImage;
	}
	
	public final Image getRightOnImage()
	{
		return rightOnImage;
	}
	
	public final Image getTapOffImage()
	{
		return tapOffImage;
	}
	
	public final Image getTapOnImage()
	{
		return tapOnImage;
	}
}
