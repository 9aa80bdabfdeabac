/*
 * Lists the two backlight choices and keeps the choice in Quran.instance.Backlight, saved to the
 * "BackLight" record store. The constructor fills the list, selects the stored value and makes
 * itself current. Fire saves the choice and shows a two-second alert that leads back to the
 * previous screen; the right soft key goes back without saving.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

import main.Quran;
import main.ScrollListCanvas;

public final class BacklightMenu extends ScrollListCanvas
{
	private Displayable previous;
	
	public BacklightMenu(Displayable previous)
	{
		setHeaderText(Quran.instance.language.getString(70));
		
		setViewMode(VIEW_MODE_ANSI);
		this.previous = previous;
		
		String[] labels = { Quran.instance.language.getString(46),
				Quran.instance.language.getString(47), } ;
		Vector itemsVector = new Vector();
		itemsVector.addElement(labels[0]);
		itemsVector.addElement(labels[1]);
		setViewMode(VIEW_MODE_ANSI);
		setItems(itemsVector);
		// The stored Backlight value is used directly as the list index.
		setCurrentIndex(Quran.instance.Backlight);
		setFooterRightText(Quran.instance.language.getString(34));
		setCenterText(Quran.instance.language.getString(35));
		Quran.instance.display.setCurrent(this);
	}
	
	/**
	 * Leaves previous null and the list empty.
	 */
	public BacklightMenu()
	{
		
	}

	/**
	 * Writes Backlight as a 4-byte big-endian int, creating the store if needed. The first save
	 * adds the record and later saves overwrite record 1. A failed store close returns before
	 * dos.close, which only wraps an in-memory buffer.
	 */
	private static void saveBacklight()
	{
		RecordStore rms = null;
		DataOutputStream dos = null;
		try
		{
			rms = RecordStore.openRecordStore("BackLight", true);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			dos = new DataOutputStream(baos);
			dos.writeInt(Quran.instance.Backlight);
			byte[] data = baos.toByteArray();
			if (rms.getNumRecords() == 0)
				rms.addRecord(data, 0, data.length);
			else
				rms.setRecord(1, data, 0, data.length);
		}

		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (RecordStoreException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (rms != null)
				try
				{
					rms.closeRecordStore();
				}
			catch (RecordStoreNotOpenException e)
			{
				return;
			}
			catch (RecordStoreException e)
			{
				return;
			}
			if (dos != null)
				try
				{
					dos.close();
				}
			catch (IOException e)
			{
			}
		}
	}
	protected final void onLeftSoftKey()
	{
	}

	protected final void onRightSoftKey()
	{
		releaseImages();
		Quran.instance.display.setCurrent(previous);
	}

	protected final void onFirePressed()
	{
		// Indices 1 and 2 set Backlight to the same number; any other index saves nothing.
		switch(getCurrentIndex())
		{
		case 1:
			
			Quran.instance.Backlight = 1;
			saveBacklight();
			break;
		case 2:
			
			Quran.instance.Backlight = 2;
			saveBacklight();
			break;
		}
		releaseImages();
		Alert alert;
		// Index 1 shows string 92 and index 2 shows string 93. Any other index shows no alert and
		// switches no screen.
		if ((getCurrentIndex()-1) == 0)
		{
			alert = new Alert(Quran.instance.language
				.getString(4),
				Quran.instance.language
				.getString(70)+" "+Quran.instance.language
				.getString(92),
				null,
				AlertType.INFO);
		alert.setTimeout(2000);
		Quran.instance.display.setCurrent(alert, this.previous);
		}
		
		else if ((getCurrentIndex()-1) == 1)
		{
			alert = new Alert(Quran.instance.language
				.getString(4),
				Quran.instance.language
				.getString(70)+" "+Quran.instance.language
				.getString(93),
				null,
				AlertType.INFO);
		alert.setTimeout(2000);
		Quran.instance.display.setCurrent(alert, this.previous);
		}
		
	}
}
