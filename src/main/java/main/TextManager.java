package main;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * Tells whether a sura's page files are held, in the jar or on the memory card, for the current
 * Tajweed set, and gives the text that names a sura in a page download request. It is created
 * before Quran.instance is set, so only its methods read Quran.instance.
 */
public final class TextManager
{
	/** Pages held, in the jar or on the card. */
	private static final int HELD = 1;
	/** Pages neither in the jar nor on the card: the reader offers the download. */
	private static final int NOT_HELD = 2;
	/** The card could not be read: the reader offers the download as for NOT_HELD. */
	private static final int UNKNOWN = 3;

	/** Type found per sura (index 0 is sura 1); 0 means not looked up yet. */
	private int[] types = new int[114];

	/**
	 * Returns HELD when the sura's first page file is in the jar or on the card, NOT_HELD when it
	 * is in neither, and UNKNOWN when the card cannot be read.
	 */
	public final int getTextType(int sura)
	{
		// Sura is 1-based; a value outside 1..114 throws ArrayIndexOutOfBoundsException. Only HELD
		// and NOT_HELD are cached; UNKNOWN is returned uncached, so the card is tried again on the
		// next call.
		if (types[sura - 1] == 0)
		{
			// Tajweed 1 picks the Mogawed set, any other value NotMogawed: sura 2 with Tajweed 1
			// checks "Mogawed/2_1.ast".
			String file = ((Quran.instance.Tajweed == 1) ? "Mogawed" : "NotMogawed") + "/" + sura + "_1.ast";
			// The jar is tried first; the card is opened only when the jar lacks the file.
			InputStream is = getClass().getResourceAsStream("/" + file);
			if (is != null)
			{
				try
				{
					// The stream only proves the file is there; a failed close still counts as
					// HELD.
					is.close();
				}
				catch (IOException e)
				{
				}
				types[sura - 1] = HELD;
			}
			else
			{
				FileConnection fc = null;
				try
				{
					fc = (FileConnection) Connector.open(System.getProperty("fileconn.dir.memorycard") + "ASGAQuran/" + file, Connector.READ);
					types[sura - 1] = fc.exists() ? HELD : NOT_HELD;
				}
				catch (IOException e)
				{
					return UNKNOWN;
				}
				catch (SecurityException e)
				{
					return UNKNOWN;
				}
				finally
				{
					try
					{
						if (fc != null)
						{
							fc.close();
						}
					}
					catch (IOException e)
					{
					}
				}
			}
		}
		return types[sura - 1];
	}

	/**
	 * The req_data value of a page list request: the sura number.
	 */
	public final String getText(int sura)
	{
		return String.valueOf(sura);
	}

	/**
	 * Called when the Tajweed set changes: the types found are for the other page set.
	 */
	public final void reload()
	{
		clear();
	}

	/**
	 * Forgets the types found, after a download ends or is cancelled, so that files saved since
	 * are seen.
	 */
	public final void clear()
	{
		// A fresh zeroed array marks every sura as not looked up.
		types = new int[114];
	}
}
