/*
 * Lists lesson titles read from the /Rules/Learn/titles resource and opens the chosen lesson. The
 * constructor loads the titles into the BottomBarScreen items and shows the screen only when they
 * loaded. paint draws the bars and hands the rows to paintItems. The fire key checks the memory
 * card for the lesson's folder, offering a download through DownloadStarter when it is absent and
 * opening TajweedDetailsScreen when it is present. Indices here are 1-based: the current index
 * names the lesson folder and is one more than its title's position in titles.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.BottomBarScreen;
import main.LanguageStore;
import main.Quran;

public final class LearnRulesScreen extends BottomBarScreen
{
	/**
	 * loadResource fills this with one null per entry read; it is then handed to the base as item
	 * icons and cleared from this field.
	 */
	private Vector icons = new Vector();
	private Displayable parent;
	private Vector titles;

	public LearnRulesScreen(Displayable parent, String title, int type)
	{
		super(Quran.instance.language.getString(60), 1, 1);
		this.parent = parent;
		setViewMode(VIEW_MODE_ANSI);

		titles = loadResource("/Rules/Learn/titles");

		setItemIcons(icons);
		setItems(titles);
		icons = null;
		// Starts on index 1, the first lesson, because indices on this screen are 1-based.
		setCurrentIndex(1);
		setHeaderText(title);
		setFooterRightText(Quran.instance.language.getString(34));
		setCenterText(Quran.instance.language.getString(35));

		// loadResource returns null when the resource is missing, and then the screen is never
		// shown.
		if(getItems() != null)
			Quran.instance.display.setCurrent(this);
	}

	public final void paintItems(Graphics g)
	{
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		int y = 0;

		if (getViewMode() == VIEW_MODE_ANSI)
		{
			// Centres text in the first row. With a 24-pixel row and a 14-pixel font, text starts
			// at 42 + 5 = 47.
			y = 42 + (getItemHeight() - g.getFont().getHeight()) / 2;
		}

		g.setColor(231, 225, 132);
		// The highlight is placed on the current row, counted from the first visible one; both
		// values are 1-based.
		fillShade(g, 0, 42 + (getCurrentIndex() - getFirstVisible()) * getItemHeight(), getWidth(), getItemHeight());

		// Rows run from 0-based position getFirstVisible() - 1 up to getLastVisible() - 1.
		if (getItems() != null)
			for (int j = getFirstVisible() - 1; (j < getLastVisible()) && (j >= 0); j++)
			{
				if (getItems().elementAt(j) != null)
				{
					if (getViewMode() == VIEW_MODE_ICON)
					{
						g.drawImage((Image)getItems().elementAt(j), 0, y, Graphics.TOP | Graphics.HCENTER);

						if (getItemIcons() != null)
						{
							if (getDirection() == 1)
							{
								g.drawImage((Image)getItemIcons().elementAt(j), 0, y, Graphics.TOP | Graphics.LEFT);
							}
							else
							{
								g.drawImage((Image)getItemIcons().elementAt(j), getWidth(), y, Graphics.TOP | Graphics.RIGHT);
							}
						}
						// Icon view stacks item images, so each row is as tall as its image.
						y += ((Image)getItems().elementAt(j)).getHeight();
					}
					else if (getViewMode() == VIEW_MODE_ANSI)
					{
						g.setColor(47, 57, 7);
						String title = getItems().elementAt(j).toString();

						if (getDirection() == 1)
						{
							setTextOffset(0);
							g.drawString(title, getTextOffset() + 5, y, Graphics.TOP | Graphics.LEFT);
						}
						else
						{
							setTextOffset(0);
							g.drawString(title, getWidth() - getTextOffset() - 5, y, Graphics.TOP | Graphics.RIGHT);
						}

						if ((getItemIcons() != null) && (getItemIcons().size() != 0))
						{
							Image img = (Image)getItemIcons().elementAt(j);

							if (img != null)
							{
								if (getDirection() == 1)
								{
									// Row icons are drawn 6 pixels above the text line, at the
									// same edge the text is aligned to.
									g.drawImage(img, 0, y - 6, Graphics.TOP | Graphics.LEFT);
								}
								else
								{
									g.drawImage(img, getWidth(), y - 6, Graphics.TOP | Graphics.RIGHT);
								}
							}
						}
						y += getItemHeight();
					}
				}
			}
	}

	/**
	 * Reads entries until one contains "#", then removes that marker before returning, so it never
	 * reaches the list. Names ending in .txt are two-byte little-endian text: two leading bytes
	 * are skipped and lines are read with readLine. Other names are read as readUTF strings. A
	 * missing resource gives null. An I/O or permission error shows an alert and returns the
	 * entries read before it, less the last one.
	 */
	private Vector loadResource(String fileName)
	{
		InputStream stringStream = null;
		DataInputStream textStream = null;
		String text = null;
		byte[] bom = new byte[2];
		Vector data = new Vector();

		try
		{  
			stringStream = getClass().getResourceAsStream(fileName);
      
			if (stringStream != null)
			{
				textStream = new DataInputStream(stringStream);

				// Text files start with two bytes that are skipped
				if (fileName.endsWith(".txt"))
					stringStream.read(bom);
				do
				{
					if (fileName.endsWith(".txt"))
						text = readLine(stringStream);
					else
						text = textStream.readUTF();

					data.addElement(text.trim());
					// Keeps icons the same length as data, with one null per entry, the marker
					// included.
					icons.addElement(null);
				}
				while (text.indexOf("#") == -1);
			}
			else
			{
				return null;
			}
		}
		catch (IOException e1)
		{
			try
			{
				Quran.instance.pressLock = false;
				Thread.sleep(100L);
				Quran.instance.showErrorAlert();
			}
			catch (InterruptedException e2)
			{
				e2.printStackTrace();
			}
		}
		catch (SecurityException se)
		{
			try
			{
				Quran.instance.display.setCurrent(this);
				Quran.instance.pressLock = false;
				Thread.sleep(100L);
      
				Quran.instance.showErrorAlert();
			}
			catch (InterruptedException ne)
			{
			}
		}
		finally
		{
			try
			{
				if (stringStream != null)
					stringStream.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		data.removeElement(data.lastElement());
		return data;
	}

	/**
	 * Decodes one line of two-byte little-endian characters: each byte pair is swapped and read
	 * with readChar, so bytes 0x41 0x00 give 'A'. A carriage return is dropped. If the next
	 * character is a line feed the line ends; otherwise that character is appended. The line also
	 * ends when available() reports no more bytes, so the last line needs no line break.
	 */
	private String readLine(InputStream myStream)
	{
		String line = "";
		char ch = 0;
		byte[] tempByte = new byte[2];

		try
		{
			while (true)
			{
				myStream.read(tempByte);
      
				// Swap the two bytes to read a little-endian character
				byte temp = tempByte[0];
				tempByte[0] = tempByte[1];
				tempByte[1] = temp;
				ByteArrayInputStream bIStream = new ByteArrayInputStream(tempByte);
				DataInputStream tempStream = new DataInputStream(bIStream);
				ch = tempStream.readChar();
				tempStream.reset();
				
				if (ch != '\r')
				{
					line += ch;
				}
				else
				{              
					if (ch == '\r')
					{
						myStream.read(tempByte);
						temp = tempByte[0];
						tempByte[0] = tempByte[1];
						tempByte[1] = temp;
						bIStream = new ByteArrayInputStream(tempByte);
						tempStream = new DataInputStream(bIStream);
						ch = tempStream.readChar();

						if (ch != '\n')
						{
							line += ch;
						}
						else
						{
							if (ch == '\n')
							{
								break;
							}
						}
					}
				}

				if (myStream.available() <= 0)
				{
					break;
				}
			}
		}
		catch (IOException ioe)
		{
			ioe.printStackTrace();
		}
		catch (SecurityException se)
		{
			try
			{
				Quran.instance.display.setCurrent(this);
				Quran.instance.pressLock = false;
				Thread.sleep(100L);
				Quran.instance.showErrorAlert();
			}
			catch (InterruptedException ne)
			{
			}
		}
		return line;
	}

	public final void paint(Graphics g)
	{
		g.setColor(243, 243, 209);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(94, 89, 4);
		g.fillRect(0, 0, getWidth(), 42);
		g.fillRect(0, getHeight() - 26, getWidth(), 26);
		paintHeader(g);
		int direction = getDirection();
		// Rows are always painted with direction 2, which makes paintItems right-align the titles.
		// The caller's direction is restored afterwards.
		setDirection(2);
		paintItems(g);

		if (getItems().size() > getVisibleCount())
			paintScrollbar(g);
		setDirection(direction);
		// pressLock is set only after the screen has been painted.
		Quran.instance.pressLock = true;
	}

	protected final void onLeftSoftKey()
	{
	}

	protected final void onRightSoftKey()
	{
		releaseImages();  
			Quran.instance.display.setCurrent(parent);
	}

	protected final void onFirePressed()
	{
		try
		{
			int index = getCurrentIndex();
			// The current index is the lesson's folder name on the memory card, and index - 1 is
			// its position in titles. Index 3 checks folder 3 and stores titles element 2 in
			// Quran.lessonAndEx.
			String urlConn = System.getProperty("fileconn.dir.memorycard") + "ASGAQuran/Rules/Learn/" + index;
			// The connection is opened read-only just to test whether the folder exists, and is
			// closed right away.
			FileConnection connection = (FileConnection)Connector.open(urlConn, Connector.READ);
			boolean exists = connection.exists();
			connection.close();
			System.out.println("exist: " + exists);
			System.out.println("URL:  " + urlConn);
			Quran.lessonAndEx = titles.elementAt(index - 1).toString();
      
			if (!exists)
				new DownloadStarter(this, Integer.toString(index)).confirmDownload();
			else
			{
				Quran.instance.display.setCurrent(new TajweedDetailsScreen(this, 1, Integer.toString(index), true));
			}
		}
		catch (IOException e1)
		{
			// An I/O error returns to parent with an alert. A permission error, handled below,
			// keeps this screen current.
			Quran.instance.display.setCurrent(parent);
			Quran.instance.pressLock = false;
			try
			{
				Thread.sleep(100L);
			}
			catch (InterruptedException e2)
			{
				e2.printStackTrace();
			}
			Quran.instance.showErrorAlert(parent);
		}
		catch (SecurityException se)
		{
			try
			{
				Quran.instance.display.setCurrent(this);
				Quran.instance.pressLock = false;

				Thread.sleep(100L);
				Quran.instance.showErrorAlert();
			}
			catch (InterruptedException ne)
			{
			}
		}
	}

	public final void onOptionOne()
	{
		// Option one opens the rules list only in Arabic, and option two only in other languages.
		// Both give the new list this screen's parent rather than this screen.
		if (LanguageStore.language == LanguageStore.ARABIC)
		{
			Quran.instance.display.setCurrent(new AhkamRulesList(parent, Quran.instance.language.getString(58), 2));
		}
	}

	public final void onOptionTwo()
	{
		if (LanguageStore.language != LanguageStore.ARABIC)
		{
			Quran.instance.display.setCurrent(new AhkamRulesList(parent, Quran.instance.language.getString(58), 2));
		}
	}
}
