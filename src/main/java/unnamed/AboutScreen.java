/*
 * Shows a full-screen about page. The constructor loads two images and the text lines for the
 * current language. paint draws the header, footer, images and lines, and the right soft key
 * returns to the screen that opened this one. paint sets the shared Quran.instance.pressLock, and
 * keyPressed acts only while it is set, so keys are ignored until the first paint has finished.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.LanguageStore;
import main.Quran;

public final class AboutScreen extends Canvas
{
	/**
	 * One catch covers both loads, so both stay null if either fails; paint then skips them, and
	 * the text starts at 42 + 25 = 67.
	 */
	private Image icon, logo;
	private Font headingFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM),
			textFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	private Vector lines;
	private Displayable parent;
    
	public AboutScreen (Displayable parent) {
		this.parent = parent;
	
		try
		{
			icon = Image.createImage("/qur_icon.png");
			logo = Image.createImage("/AsgaLogo.png");
		}
		catch (IOException e)
		{
			icon = null;
			logo = null;
		}

		setFullScreenMode(true);
		loadLines();
	}

	/**
	 * Reads readUTF strings until one equals "eof", ignoring case, and does not keep that marker.
	 * Language 0 reads /EAbout, while languages 1 and 2 both read /About. If reading fails before
	 * the marker, lines keeps the entries read so far.
	 */
	private void loadLines()
	{
		switch (LanguageStore.language)
		{
		case 0:
			lines = new Vector();
			InputStream stream = getClass().getResourceAsStream("/EAbout");
			DataInputStream dis = new DataInputStream(stream);
			String line = null;

			try
			{
				line = dis.readUTF();

				while (!(line.equalsIgnoreCase("eof")))
				{
			      lines.addElement(line);
				  line = dis.readUTF();
				}
			 }
				catch (IOException e)
			 {
				e.printStackTrace();
			 }
			 finally
			 {
				try
				{
					dis.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			 }
			 
			 break;

		case 1:
			lines = new Vector();
			stream = getClass().getResourceAsStream("/About");
			dis = new DataInputStream(stream);
			line = null;

			try
			{
				line = dis.readUTF();

				while (!(line.equalsIgnoreCase("eof")))
				{
			      lines.addElement(line);
				  line = dis.readUTF();
				}
			 }
				catch (IOException e)
			 {
				e.printStackTrace();
			 }
			 finally
			 {
				try
				{
					dis.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			 }
			 
			 break;

		case 2:
			lines = new Vector();
			stream = getClass().getResourceAsStream("/About");
			dis = new DataInputStream(stream);
			line = null;

			try
			{
				line = dis.readUTF();

				while (!(line.equalsIgnoreCase("eof")))
				{
			      lines.addElement(line);
				  line = dis.readUTF();
				}
			 }
				catch (IOException e)
			 {
				e.printStackTrace();
			 }
			 finally
			 {
				try
				{
					dis.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			 }
			 
			 break;
		}
	} 
   
	public final void paint (Graphics g)
	{
		Image temp = Image.createImage(Quran.instance.imageStore.getBgImage());
		g.drawImage(temp, 0, 42, Graphics.TOP | Graphics.LEFT);

		temp = Image.createImage(Quran.instance.imageStore.getHeaderImage());	
		g.drawImage(temp, 0, 0, Graphics.TOP | Graphics.LEFT);
		
		temp = Image.createImage(Quran.instance.imageStore.getFooterImage());
		g.drawImage(temp, 0, getHeight() - 26, Graphics.TOP | Graphics.LEFT);

		// Paint the heading in white
		g.setColor(0xFFFFFF);
		g.setFont(headingFont);

		// The heading is centred on y 21, the middle of the 42-pixel header, so a 16-pixel font
		// starts at 21 - 8 = 13. Arabic places it 5 pixels from the right edge, other languages 5
		// pixels from the left.
		if (isArabic())
			g.drawString(Quran.instance.language.getString(18), getWidth() - 5, (21-headingFont.getHeight()/2), Graphics.RIGHT | Graphics.TOP);
		else
			g.drawString(Quran.instance.language.getString(18), 5, (21-headingFont.getHeight()/2), Graphics.LEFT | Graphics.TOP);

		// The footer label is right-aligned in every language and centred 13 pixels above the
		// bottom, the middle of the 26-pixel footer.
		g.drawString(Quran.instance.language.getString(34), getWidth() - 5, getHeight() - 13 - g.getFont().getHeight()/2,
				                                      Graphics.RIGHT | Graphics.TOP);

		// Logo and icon are drawn only when they were loaded
		if (logo != null)
			g.drawImage(logo, (getWidth()/2) + 30, 57, Graphics.RIGHT | Graphics.TOP);

		 if (icon != null)
			g.drawImage(icon, (getWidth()/2) + 25, 57, Graphics.TOP | Graphics.LEFT);

		
		// Write the text now
		int textTop = 42 + (icon != null ? icon.getHeight() : 0);
		textTop += 25;

		g.setColor(0x011F52);
		g.setFont(textFont);

		for(int i=0; i<lines.size(); i++)
		{
			if (isArabic())
				g.drawString(lines.elementAt(i).toString(), getWidth() - 5, textTop + i*g.getFont().getHeight()+10,
						                                                     Graphics.RIGHT | Graphics.TOP);
			else
				g.drawString(lines.elementAt(i).toString(), 5, textTop + i*g.getFont().getHeight()+10,
						                                                     Graphics.LEFT | Graphics.TOP);
		}
      
		// Setting the lock here is what lets keyPressed respond.
		Quran.instance.pressLock = true;
	}

	private static boolean isArabic()
	{
		if (LanguageStore.language == LanguageStore.ARABIC)
			return true;
		else
			return false;
	}

	protected final void keyPressed (int keyCode)
	{
		// Only the right soft key is handled. It drops the images and lines for collection, clears
		// the lock and shows parent again.
		if (Quran.instance.pressLock)
		{
			switch (keyCode)
			{
				case -7: // right soft key
					icon = null;
					logo = null;
					lines = null;
					System.gc();
					Quran.instance.pressLock = false;
					Quran.instance.display.setCurrent(parent);
					break;
			}
		}
	}
}
