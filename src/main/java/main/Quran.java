/*
 * Runs as the MIDlet that gates and boots the reader, keeps its settings and last page in
 * RecordStores, and reports storage and permission problems through alerts. startApp hands control
 * to startApplication, which checks the platform string with checkAll and the time limit with
 * checkExpiration before openApplication runs. openApplication loads most settings from their own
 * one-record stores and creates the memory-card folders. It then loads narrators and shows the
 * feedback form, the restored page or the main menu. The static instance and its public fields
 * (display, grid, pressLock, the setting integers) are the state shared with the other methods,
 * and destroyApp writes bookmarks, is_saved and the page state back for the next start-up.
 */
package main;

import com.nokia.mid.ui.DeviceControl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

import unnamed.FeedbackPrompt;
import unnamed.BookmarkStore;
import unnamed.NarratorList;
import unnamed.FeedbackForm2;

public   class Quran extends MIDlet
{

	/** data members */
	public static Quran instance;
	public  final int shop = 3;
	public Display display;
	/**
	 * Created only when openApplication restores a saved page; in this file it stays null
	 * otherwise.
	 */
	public QuranPageCanvas imcanvas;
	public BookmarkStore bookmarks_obj = new BookmarkStore();
	public LanguageStore language = new LanguageStore();
	public int imagesPerFile = 5;
	/**
	 * Holds the restored page values only during openApplication and is set back to null once they
	 * have been used.
	 */
	private Vector lastSaving;
	public MainMenuScreen grid;
	/**
	 * Cleared by the memory and size error paths and set by showErrorAlert(Displayable); this file
	 * only writes it.
	 */
	public boolean pressLock = false;
	/**
	 * 1 means the last page is restored at start and written back by destroyApp; any other value
	 * skips both.
	 */
	public int is_saved;
	/**
	 * Stays 2 until openApplication replaces it with readTajweed, which gives -1 when the store
	 * cannot be read.
	 */
	public int	 Tajweed = 2;
	public NarratorList manager;
	public int DefaultNarrator;
	public int continiousPlay;
	public int Backlight;
	public int wordMeaningSelect;
	public int autoScrollValue;
	public TextManager textManger = new TextManager();
	public boolean optionClicked = false;
	public static boolean flag = false;
	public static  boolean showOptionMenuInTextDisplayer = false;
	public UiImages imageStore = new UiImages();
	public static int counterToREadWordM = 2;
	public static int i = 1;
	public static String lessonAndEx;


	public Quran()
	{

		// Assigned before anything else, so calls made through Quran.instance reach this object.
		instance = this;
		grid = new MainMenuScreen();
		display = Display.getDisplay(this);
	}
	/*******************************************************************/
	public	void Demo()
	{
		// Built in English and retitled in Arabic when that language is active; after 2000 ms the
		// display returns to the screen that was current before.
		Alert a1 = new Alert("Warning", "Demo Version", null, AlertType.WARNING);
		if(LanguageStore.language == LanguageStore.ARABIC)
		{
			a1.setTitle("تحذير");
			a1.setString("نسخة تجريبية");

		}

		a1.setTimeout(2000);
		instance.display.setCurrent(a1);
	}
	/***********************************************************/
	/*********************************************************************/
	public boolean checkAll()
	{

		// Substrings of the platform property are tested in a fixed order and the first one found
		// decides, so a string holding both X3 and C3 returns true because X3 is tested first; no
		// match returns false.
		String id = System.getProperty("microedition.platform");

		if(id.indexOf("2710") != -1)
		{
			return true;
		}
		else if(id.indexOf("X3") != -1)
		{
			return true;
		}
		else if(id.indexOf("6303i") != -1)
		{
			return true;
		}
		else if(id.indexOf("C3") != -1)
		{
			return false;
		}
		else if(id.indexOf("6267") != -1)
		{
			return false;
		}
		else if(id.indexOf("7510") != -1)
		{
			return true;
		}
		else
		{
			return false;
		}

	}

	/******************************************************/
	public boolean checkExpiration()
	{

		// The Expiration store acts as a marker: once it exists the method returns false at once
		// without reading any date.
		try
		{
			RecordStore rs = RecordStore.openRecordStore("Expiration", false);
			rs.closeRecordStore();
			return false;
		}
		catch (RecordStoreException r)
		{

			try
			{
				// ExpDate keeps the date of the first check, written once and read back from
				// record 1 on later checks.
				RecordStore rss = RecordStore.openRecordStore("ExpDate", true);
				RecordStore lastRs = rss;
				long dateToRead = 0 ;
				if(lastRs.getNumRecords() == 0) // empty
				{
					ByteArrayOutputStream baos  = new ByteArrayOutputStream();
					DataOutputStream dos  = new DataOutputStream(baos);
					dateToRead = getCurrentDate(); // get current date
					dos.writeLong(dateToRead);
					byte[] rec = baos.toByteArray();
					lastRs.addRecord(rec, 0 , rec.length);
				}
				else // read record
				{
					byte[] record = lastRs.getRecord(1);
					ByteArrayInputStream bais = new ByteArrayInputStream(record);
					DataInputStream  dis =  new DataInputStream(bais);
					dateToRead = dis.readLong();
				}	   
				lastRs.closeRecordStore();

				// At or past the limit, true comes only from a stored first-check date before the
				// limit; before the limit the inner test always holds and true is returned.
				if (getCurrentDate() >= getExp_Date())
				{
					if(dateToRead < getExp_Date())
					{
						return true;
					}
				}
				else
				{
					if(getCurrentDate() < getExp_Date())
					{
						return true;
					}
				}
			}
			catch (Exception e)
			{
				// Any failure reading or writing ExpDate counts as not valid and skips creating
				// the marker.
				e.printStackTrace();
				return false;
			}	
			try
			{
				// Reached only when neither branch returned true; creating the marker makes every
				// later call return false immediately.
				RecordStore rs = RecordStore.openRecordStore("Expiration", true);
				rs.closeRecordStore();	
			}
			catch (RecordStoreException r1)
			{
				r1.printStackTrace();		
			}

			return false;
		}

	}

	/*******************************************************************/

	public long getExp_Date() // Expiration Time
	{

		// Starts from the current time and then overwrites the date and time fields, the same way
		// getCurrentDate builds its value, so the two compare on one scale.
		Calendar cal = Calendar.getInstance();
		cal.setTime(new java.util.Date());

		cal.set(Calendar.YEAR,2011); //This version will be expired when this date has reached
		cal.set(Calendar.MONTH,6);

		cal.set(Calendar.DATE,15);



		cal.set(Calendar.HOUR,0);
		cal.set(Calendar.MINUTE,0);
		cal.set(Calendar.SECOND,0);



		// Milliseconds since the epoch divided by 1000 give whole seconds, the unit
		// checkExpiration compares.
		long expDate = (cal.getTime().getTime())/1000 ;
		return expDate;

	}

	/******************************************************************/

	public long getCurrentDate() // Current Time
	{

		// Keeps today's date and zeroes the time fields, so the result is seconds comparable with
		// getExp_Date.
		Calendar cal = Calendar.getInstance();
		cal.setTime(new java.util.Date());

		cal.set(Calendar.HOUR,0);
		cal.set(Calendar.MINUTE,0);
		cal.set(Calendar.SECOND,0);

		long curDate = (cal.getTime().getTime())/1000;
		return curDate;

	}
	/******************************************************************/
	public void startApplication()
	{
		// Start-up goes on into openApplication only when both checks pass; each failure shows a
		// modal alert in the active language instead.
		if (checkAll())
		{
			if(checkExpiration())
			{
				openApplication();
			}
			else
			{
				Alert a;

				if (LanguageStore.language == LanguageStore.ARABIC)
				{
					a = new Alert("خطأ", "مدة صلاحية البرنامج انتهت", null, AlertType.ERROR);
				}
				else
				{
					a = new Alert("Error", "sorry"+","+"this version is Expired", null, AlertType.ERROR);

				}

				// FOREVER keeps the alert up until its Ok command reaches the listener, so nothing
				// else starts meanwhile.
				a.setTimeout(Alert.FOREVER);

				Command exit = new Command("Ok" , Command.OK ,1);
				a.addCommand(exit); 

				a.setCommandListener(new QuranExitCommandListener(this));
				display.setCurrent(a);	

			}
		}
		else
		{
			Alert a;
			if (LanguageStore.language == LanguageStore.ARABIC)
			{
				a = new Alert("خطأ", "معذرةً، هذا الإصدار غير متوافق مع هذا الجهاز", null, AlertType.ERROR);
			}
			else
			{
				a = new Alert("Error", "sorry"+","+"this version is uncompatable with this device", null, AlertType.ERROR);
			}
			a.setTimeout(Alert.FOREVER);

			Command exit = new  Command("Ok" , Command.OK ,1);
			a.addCommand(exit); 

			a.setCommandListener(new QuranExitListener(this));
			display.setCurrent(a);
		}
	}

	/** What start-up runs once the device and expiry checks have passed. */
	void openApplication()
	{
				// Settings load before any screen is shown; wordMeaningSelect is fixed at 1 here
				// rather than read through readWordMeaningSelection.
				Tajweed = readTajweed();
				readDefaultReciter();
				readBackLightSettings();
				wordMeaningSelect = 1;
				readContiniousPlay();
				Quran.instance.readAutoScroll();
				FileConnection fconn = null;
				try
				{
					// Each folder is opened and created only if absent, parents before children,
					// because mkdir creates a single level.
					fconn = (FileConnection) Connector.open(System.getProperty("fileconn.dir.memorycard") + "ASGAQuran/");
					if (!fconn.exists())
					{
						fconn.mkdir();
					}
					fconn.close();
					
					
					fconn = (FileConnection) Connector.open(System.getProperty("fileconn.dir.memorycard") + "ASGAQuran/search/");
					if (!fconn.exists())
					{
						fconn.mkdir();
					}
					fconn.close();
					
					fconn = (FileConnection) Connector.open(System.getProperty("fileconn.dir.memorycard") + "ASGAQuran/wMeaning/");
					if (!fconn.exists())
					{
						fconn.mkdir();
					}
					fconn.close();
					fconn = (FileConnection) Connector.open(System.getProperty("fileconn.dir.memorycard") + "ASGAQuran/wMeaning/ar/");
					if (!fconn.exists())
					{
						fconn.mkdir();
					}
					fconn.close();
					
					
					
					fconn = (FileConnection) Connector.open(System.getProperty("fileconn.dir.memorycard") + "ASGAQuran/Rules/");
					if (!fconn.exists())
					{
						fconn.mkdir();
					}
					fconn.close();
					fconn = (FileConnection) Connector.open(System.getProperty("fileconn.dir.memorycard") + "ASGAQuran/Rules/Learn/");
					if (!fconn.exists())
					{
						fconn.mkdir();
					}
					fconn.close();
					fconn = (FileConnection) Connector.open(System.getProperty("fileconn.dir.memorycard") + "ASGAQuran/Rules/EX/");
					if (!fconn.exists())
					{
						fconn.mkdir();
					}
					fconn.close();
				}
				catch (SecurityException e2)
				{
					// A denial or I/O failure stops the remaining folder creation, releases
					// pressLock and, after a short pause, shows one memory alert unless an alert
					// is already up; start-up then carries on.
					try
					{
						instance.pressLock = false;
						Thread.sleep(100);
						if(!(instance.display.getCurrent() instanceof Alert))
						{
							String message = (LanguageStore.language == LanguageStore.ARABIC ) ? "تم ضبط الوصول إلى الذاكرة فى وضع غير متاح." :  "Memory access is set to Not Allowed.";
							Alert a = new Alert(instance.language.getString(11), message, null, AlertType.ERROR);
							a.setTimeout(2000);
							instance.display.setCurrent(a);
						}
					}
					catch (InterruptedException e)
					{
					}
				}
				catch (IOException e1)
				{

					try
					{
						instance.pressLock = false;
						Thread.sleep(100);
						if(!(instance.display.getCurrent() instanceof Alert))
						{
							String message = (LanguageStore.language == LanguageStore.ARABIC ) ? "تم ضبط الوصول إلى الذاكرة فى وضع غير متاح." :  "Memory access is set to Not Allowed.";
							Alert a = new Alert(instance.language.getString(11), message, null, AlertType.ERROR);
							a.setTimeout(2000);
							instance.display.setCurrent(a);
						}
					}
					catch (InterruptedException e)
					{
					}
				}
				finally
				{
					if (fconn != null)
					{
						try
						{
							fconn.close();	
						}
						catch (IOException e)
						{
							e.printStackTrace();
						}	
					}
				}
				// Narrators load even when the folders could not be made.
				manager = new NarratorList(grid);  
				manager.loadNarrators();
				// The feedback check runs both before and after loading bookmarks.
				// When it is true the first time, startup stops here and no saved page is
				// restored.
				if(new FeedbackPrompt().shouldShowFeedback())
				{
					display.setCurrent(new FeedbackForm2(grid,false));
					return;
				}

				new BookmarkStore();
				// Whatever readInt returns is turned into text and parsed back, so is_saved ends
				// as a plain int compared with 1 below.
				is_saved = Integer.parseInt(BookmarkStore.readInt("Saving_Last")+"");
				System.gc();
				if(new FeedbackPrompt().shouldShowFeedback())
				{

					display.setCurrent(new FeedbackForm2(grid,false));

				}
				else
				{
					new BookmarkStore();
					lastSaving = BookmarkStore.readStrings("Last_Saving");
					// Elements 0, 1 and 2, written as text by destroyApp, are parsed back as the
					// page position, page number and top image given to QuranPageCanvas.
					if (lastSaving!= null && lastSaving.size()> 0 && is_saved == 1) 
					{
						int Page_Position_Saving, Page_NUmber_Saving, Top_Image_Saving;
						Page_Position_Saving = Integer.parseInt(lastSaving.elementAt(0).toString());
						Page_NUmber_Saving = Integer.parseInt(lastSaving.elementAt(1).toString());
						Top_Image_Saving = Integer.parseInt(lastSaving.elementAt(2).toString());
						imcanvas = new QuranPageCanvas(Page_Position_Saving, Page_NUmber_Saving, Top_Image_Saving, grid);
						imcanvas.loadPages();
						// When the canvas reports it cannot continue, its pages are cleared and
						// the display is left as it was.
						if(imcanvas.canContinue())
						{
							instance.display.setCurrent(imcanvas);
							// Only a Backlight value of 1 turns the lights to level 100 while the
							// restored page is shown.
							if(instance.Backlight == 1)
							{
								DeviceControl.setLights(0,100);
							}
						}
						else
						{
							imcanvas.clearPages();
						}
						lastSaving = null;
					}
					else
					{
						instance.display.setCurrent(grid);
					}
				}
	}

	/********************************************************************/
	private void readAutoScroll()
	{

		// An empty store gets the default 0 written as its first record, otherwise that record is
		// read; failures are swallowed and the field keeps its previous value.
		RecordStore autoScrollRs = null;
		ByteArrayOutputStream baos   = null;
		ByteArrayInputStream bais   = null;
		DataOutputStream dos = null;
		DataInputStream dis = null;
		try
		{
			autoScrollRs = RecordStore.openRecordStore("autoScrollValue", true);
			if (autoScrollRs.getNumRecords() == 0)
			{
				autoScrollValue = 0;
				baos = new ByteArrayOutputStream();
				dos = new DataOutputStream(baos);
				dos.writeInt(autoScrollValue);

				byte[] rec = baos.toByteArray();
				autoScrollRs.addRecord(rec,0,rec.length);
			}
			else // read record
			{
				// RecordStore ids start at 1, so record 1 is the one written on first run.
				byte[] record = autoScrollRs.getRecord(1);
				bais = new ByteArrayInputStream(record);
				dis = new DataInputStream(bais);
				autoScrollValue = dis.readInt();
			}
		}
		catch (IOException e) {

		}
		catch (RecordStoreException e) {	
		}
		finally
		{
			try {
				if (autoScrollRs != null)
				{
					autoScrollRs.closeRecordStore();
				}

				if (dos != null)
					dos.close();
				if (dis != null)
					dis.close();
			}
			catch (IOException e) {
			}
			catch (RecordStoreException e) {
			}
		}
	}

	/********************************************************************/
	public void readBackLightSettings()
	{

		RecordStore backLightRs = null;
		ByteArrayOutputStream baos   = null;
		ByteArrayInputStream bais   = null;
		DataOutputStream dos = null;
		DataInputStream dis = null;
		try
		{
			// Same pattern as readAutoScroll with default 2; openApplication treats only 1 as
			// lights on.
			backLightRs = RecordStore.openRecordStore("BackLight", true);
			if (backLightRs.getNumRecords() == 0)
			{
				Backlight = 2;
				baos = new ByteArrayOutputStream();
				dos = new DataOutputStream(baos);
				dos.writeInt(Backlight);

				byte[] rec = baos.toByteArray();
				backLightRs.addRecord(rec,0,rec.length);

			}
			else // read record
			{
				byte[] record = backLightRs.getRecord(1);
				bais = new ByteArrayInputStream(record);
				dis = new DataInputStream(bais);
				Backlight = dis.readInt();
			}

		}
		catch (IOException e) {

		}
		catch (RecordStoreException e) {	
		}
		finally
		{
			try {
				if (backLightRs != null)
				{
					backLightRs.closeRecordStore();
				}

				if (dos != null)
					dos.close();
				if (dis != null)
					dis.close();
			}
			catch (IOException e) {
			}
			catch (RecordStoreException e) {
			}

		}
	}

	/********************************************************************/
	public void readWordMeaningSelection()
	{

		RecordStore wMeaningRecordStore = null;
		ByteArrayOutputStream baos   = null;
		ByteArrayInputStream bais   = null;
		DataOutputStream dos = null;
		DataInputStream dis = null;
		try
		{
			// Same pattern with default 1, the value openApplication sets without calling this
			// method.
			wMeaningRecordStore = RecordStore.openRecordStore("WordMeaning", true);
			if (wMeaningRecordStore.getNumRecords() == 0)
			{
				wordMeaningSelect = 1;
				baos = new ByteArrayOutputStream();
				dos = new DataOutputStream(baos);
				dos.writeInt(wordMeaningSelect);

				byte[] rec = baos.toByteArray();
				wMeaningRecordStore.addRecord(rec,0,rec.length);

			}
			else // read record
			{
				byte[] record = wMeaningRecordStore.getRecord(1);
				bais = new ByteArrayInputStream(record);
				dis = new DataInputStream(bais);
				wordMeaningSelect = dis.readInt();
			}
		}
		catch (IOException e) {

		}
		catch (RecordStoreException e) {	
		}
		finally
		{
			try {
				if (wMeaningRecordStore != null)
				{
					wMeaningRecordStore.closeRecordStore();
				}

				if (dos != null)
					dos.close();
				if (dis != null)
					dis.close();
			}

			catch (IOException e) {
			}
			catch (RecordStoreException e) {
			}
		}
	}

	/********************************************************************/
	public void readDefaultReciter()
	{

		RecordStore DefaultnarratorRecordStore = null;
		ByteArrayOutputStream baos   = null;
		ByteArrayInputStream bais   = null;
		DataOutputStream dos = null;
		DataInputStream dis = null;
		try
		{
			// Same pattern with default 2 for the narrator setting.
			DefaultnarratorRecordStore = RecordStore.openRecordStore("DefaultReciter", true);
			if (DefaultnarratorRecordStore.getNumRecords() == 0)
			{
				DefaultNarrator = 2;
				baos = new ByteArrayOutputStream();
				dos = new DataOutputStream(baos);
				dos.writeInt(DefaultNarrator);

				byte[] rec = baos.toByteArray();
				DefaultnarratorRecordStore.addRecord(rec,0,rec.length);

			}
			else // read record
			{
				byte[] record = DefaultnarratorRecordStore.getRecord(1);
				bais = new ByteArrayInputStream(record);
				dis = new DataInputStream(bais);
				DefaultNarrator = dis.readInt();
			}
		}
		catch (IOException e) {

		}
		catch (RecordStoreException e) {	
		}
		finally
		{
			try {
				if (DefaultnarratorRecordStore != null)
				{
					DefaultnarratorRecordStore.closeRecordStore();
				}

				if (dos != null)
					dos.close();
				if (dis != null)
					dis.close();
			}

			catch (IOException e) {
			}
			catch (RecordStoreException e) {
			}
		}
	}

	/********************************************************************/
	public void readContiniousPlay()
	{

		RecordStore continiousPlayRs = null;
		ByteArrayOutputStream baos   = null;
		ByteArrayInputStream bais   = null;
		DataOutputStream dos = null;
		DataInputStream dis = null;
		try
		{
			// Same pattern with default 2 for the continuous-play setting.
			continiousPlayRs = RecordStore.openRecordStore("ContiniousPlay", true);
			if (continiousPlayRs.getNumRecords() == 0)
			{
				continiousPlay = 2;
				baos = new ByteArrayOutputStream();
				dos = new DataOutputStream(baos);
				dos.writeInt(continiousPlay);

				byte[] rec = baos.toByteArray();
				continiousPlayRs.addRecord(rec,0,rec.length);
			}
			else // read record
			{
				byte[] record = continiousPlayRs.getRecord(1);
				bais = new ByteArrayInputStream(record);
				dis = new DataInputStream(bais);
				continiousPlay = dis.readInt();
			}
		}
		catch (IOException e) {

		}
		catch (RecordStoreException e) {	
		}
		finally
		{
			try {
				if (continiousPlayRs != null)
				{
					continiousPlayRs.closeRecordStore();
				}

				if (dos != null)
					dos.close();
				if (dis != null)
					dis.close();
			}

			catch (IOException e) {
			}
			catch (RecordStoreException e) {
			}
		}
	}
	/********************************************************************/
	public void showErrorAlert(Displayable current)
	{
		// Returns unchanged when an alert is already showing, so repeated failures do not stack
		// alerts.
		if(instance.display.getCurrent() instanceof Alert)
		{
			return;
		}
		String message = (LanguageStore.language == LanguageStore.ARABIC ) ? "تم ضبط الوصول إلى التطبيق فى وضع غير متاح." :  "Application access is set to Not Allowed.";
		Alert a = new Alert(instance.language.getString(11), message, null, AlertType.ERROR);
		a.setTimeout(2000);
		// After 2000 ms the display moves to current; pressLock is set true only on this path, not
		// when an alert was already up.
		instance.display.setCurrent(a, current);
		instance.pressLock = true;
	}

	/********************************************************************/

	public void showErrorAlert()
	{
		if(instance.display.getCurrent() instanceof Alert)
		{
			return;
		}
		String message = (LanguageStore.language == LanguageStore.ARABIC ) ? "تم ضبط الوصول إلى التطبيق فى وضع غير متاح." :  "Application access is set to Not Allowed.";
		Alert a = new Alert(instance.language.getString(11), message, null, AlertType.ERROR);
		a.setTimeout(2000);
		// With no target given, the display returns to the screen current before the alert.
		instance.display.setCurrent(a);
	}

	/********************************************************************/

	public void showErrorAlert(String errorString)
	{
		if(instance.display.getCurrent() instanceof Alert)
		{
			return;
		}
		Alert a = new Alert(instance.language.getString(11), errorString, null, AlertType.ERROR);
		// Unlike the other variants this alert has no timeout and stays until dismissed.
		a.setTimeout(Alert.FOREVER);
		instance.display.setCurrent(a);
	}



	/********************************************************************/
	public boolean isFirstTime()
	{
		RecordStore disRs = null;
		try
		{
			// Opening without create fails only when disRS is absent; that case creates it and
			// returns true, so only the first call returns true, and every call returns true while
			// creation keeps failing.
			disRs = RecordStore.openRecordStore("disRS", false);
			disRs.closeRecordStore();
			return false;
		}
		catch (RecordStoreException r)
		{
			try
			{
				disRs = RecordStore.openRecordStore("disRS", true);
				disRs.closeRecordStore();
			}
			catch (RecordStoreException r1)
			{
			}
			return true;
		}
	}
	/********************************************************************/
	public void pauseApp()
	{
	}
	/********************************************************************/
	public void quitapp()
	{
		// destroyApp runs first because notifyDestroyed only tells the platform the MIDlet has
		// ended and does not call destroyApp.
		destroyApp(true);
		notifyDestroyed();
	}
	/********************************************************************/
	public void destroyApp(boolean unconditional)
	{
		// Bookmarks and the is_saved flag are written on every exit, whatever is_saved holds.
		bookmarks_obj.saveBookmarks();
		BookmarkStore .saveInt(instance.is_saved,"Saving_Last");

		if (instance.is_saved == 1 && QuranPageCanvas.savedState != null)
		{
			String storeName = "Last_Saving";
			RecordStore rs = null;
			Vector savedState = QuranPageCanvas.savedState;
			try    
			{      
				// A store with old records is deleted and created again so the new records start
				// at id 1 in savedState order.
				rs = RecordStore.openRecordStore(storeName, true);
				if (rs.getNumRecords() != 0)
				{
					rs.closeRecordStore();    
					RecordStore.deleteRecordStore(storeName);     
					rs = RecordStore.openRecordStore( storeName, true ); // create the RecordStore 
				}
			}      
			catch (RecordStoreException e)    
			{  
				e.printStackTrace();       
			}

			if( savedState != null)
			{
				for( int i =0; i < savedState.size(); i++ )
				{
					ByteArrayOutputStream baos   = new ByteArrayOutputStream();
					DataOutputStream dos = new DataOutputStream(baos);

					try
					{
						// Each element becomes one UTF record in order, so element i lands at
						// record id i+1; openApplication later parses the first three as ints.
						dos.writeUTF( savedState.elementAt( i ).toString());
					}
					catch (IOException e)
					{
						e.printStackTrace();
					} // add to the RecordStore           
					try
					{
						rs.addRecord( baos.toByteArray(), 0, baos.toByteArray().length );
						try
						{
							baos.flush();
							baos.close();
						}
						catch (IOException e1)
						{
							e1.printStackTrace();
						}
					}
					catch (RecordStoreNotOpenException e)
					{
						e.printStackTrace();
					}
					catch (RecordStoreException e)
					{
						e.printStackTrace();
					}
					finally
					{
						try
						{
							dos.close();
						}
						catch (IOException e)
						{
							e.printStackTrace();
						}
					}
				}
			}

			try
			{
				rs.closeRecordStore();
			}
			catch (RecordStoreNotOpenException e)
			{
				e.printStackTrace();
			}
			catch (RecordStoreException e)
			{
				e.printStackTrace();
			} // close the RecordStore 
		}
		else if(instance.is_saved == 1 && QuranPageCanvas.savedState == null)
		{
			// With saving on but no state, old records are removed so no earlier page is restored
			// next time.
			String storeName = "Last_Saving";
			RecordStore rs = null;
			try    
			{      
				rs = RecordStore.openRecordStore( storeName, true );
				if (rs.getNumRecords() != 0)
				{
					rs.closeRecordStore();    
					RecordStore.deleteRecordStore(storeName);     
				}
			}      
			catch (RecordStoreException e)    
			{  
				e.printStackTrace();       
			}
		}

	}


	/*******************************************************************/

	public int readTajweed() 
	{
		// Unlike the other readers this returns the value: 2 written on first run, record 1
		// otherwise, and -1 when reading or writing fails.
		RecordStore tajweedRs = null;

		ByteArrayOutputStream baos   = null;
		ByteArrayInputStream bais   = null;

		DataOutputStream dos = null;
		DataInputStream dis = null;
		int tajweed = 0;
		try
		{
			tajweedRs = RecordStore.openRecordStore("Tajweed", true);
			if (tajweedRs.getNumRecords() == 0)
			{
				tajweed = 2;
				baos = new ByteArrayOutputStream();
				dos = new DataOutputStream(baos);
				dos.writeInt(2);
				byte[] rec = baos.toByteArray();
				tajweedRs.addRecord(rec,0,rec.length);
				baos.reset();
				baos.close();
			}
			else
			{
				byte[] record = tajweedRs.getRecord(1);
				bais = new ByteArrayInputStream(record);
				dis = new DataInputStream(bais);
				tajweed = dis.readInt();
				bais.reset();
				bais.close();

			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return -1;
		}
		catch (RecordStoreException e)
		{
			e.printStackTrace();
			return -1;
		}
		finally
		{
			try
			{
				if (dis != null)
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
				if(dos != null)
				{
					dos.close();
				}
				// If opening the store failed, tajweedRs is still null here. The resulting
				// NullPointerException is not caught by these handlers.
				tajweedRs.closeRecordStore();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			catch (RecordStoreNotOpenException e)
			{
				e.printStackTrace();
			}
			catch (RecordStoreException e)
			{
				e.printStackTrace();
			}
		}
		return tajweed;
	}

	/*******************************************************************/

	public void showAlert(String message, Displayable current)
	{
		// A confirmation that disappears after 2000 ms and then shows current.
		Alert notification = new Alert(language.getString(4), message, null, AlertType.CONFIRMATION);
		notification.setTimeout(2000);
		display.setCurrent(notification, current);
	}

	/*******************************************************************/

	protected void startApp()
	{

		// The platform calls startApp at launch and again on each resume after pauseApp, so the
		// checks and start-up run each time.
		startApplication();

	}


	/*******************************************************************/

	public boolean isDeniedDownloadPermissions()
	{
		// Downloads need both network and file permissions; either denial alone returns true.
		if(isDeniedNetworkAccess() || isDeniedWriteAccess() )
		{
			return true;
		}
		return false;
	}

	/*******************************************************************/
	public boolean isDeniedReadAccess()
	{
		String fileConRead = "javax.microedition.io.Connector.file.read";
		// MIDlet.checkPermission returns 0 for denied, 1 for allowed and -1 when the answer is not
		// yet known, so -1 counts as not denied here.
		if(checkPermission(fileConRead) == 0)
		{
			return true;
		}
		return false;
	}
	/*******************************************************************/

	public boolean isDeniedWriteAccess()
	{

		int untrustedWrite = 0;
		int untrustedRead = 0;
		String fileConWrite = "javax.microedition.io.Connector.file.write";
		String fileConRead = "javax.microedition.io.Connector.file.read";
		// Write access is reported as denied when read or write is denied, as files are opened
		// for both. checkPermission returning 0 means the permission is denied.
		untrustedWrite = (checkPermission(fileConWrite) == 0) ? 1 : untrustedWrite;
		untrustedRead = (checkPermission(fileConRead) == 0) ? 1 : untrustedRead;
		if(untrustedRead != 0 || untrustedWrite != 0)
		{
			return true;
		}
		return false;
	}
	/*******************************************************************/
	public boolean isDeniedNetworkAccess()
	{
		String httpRead = "javax.microedition.io.Connector.http";
		// Only the http permission is checked.
		if(checkPermission(httpRead) == 0)
		{
			return true;
		}
		return false;
	}

	/*********************************************************************/
	public boolean ckeckMemoryCard()
	{
		// Returns false only on IOException; other exceptions from opening, such as a security
		// denial, pass up to the caller.
		String Location = System.getProperty("fileconn.dir.memorycard");
		try
		{
			// Success only proves that the memory card root opens. The connection is closed at once.
			Connector.open(Location).close();
		}
		catch (IOException e)
		{
			return false;
		}
		return true;
	}
	/*********************************************************************/
	public void checkMemoryFull(String path)
	{
		long len = 0;
		HttpConnection connhttp = null ;
		FileConnection fc = null ;
		String Location = System.getProperty("fileconn.dir.memorycard");
		try
		{
			// Each outcome ends in one alert and nothing is returned: for example a length of
			// 500000 with 2000000 bytes free shows Free Space, a larger length shows File is
			// large.
			connhttp = (HttpConnection)Connector.open(path);
			fc = (FileConnection)Connector.open(Location);
			// getLength returns -1 when the server sends no length, and that value always passes
			// the size test.
			len = connhttp.getLength();
			System.out.println("len:  "+len+ "  free space:  "+fc.availableSize()  );
			if(fc.canRead())
			{
				if(len  > fc.availableSize())
				{
					showFullMemoryErrorMsg("File is large");
					return ;

				}
				else
				{
					showFullMemoryErrorMsg("Free Space");
					return; 
				}
			}
			else
			{
				showFullMemoryErrorMsg("Cannot Read Memory");
				return ;
			}
		}
		catch (IOException e)
		{
			showFullMemoryErrorMsg("Cannot read memoy");
			return ;
		}
		finally
		{
			try
			{
				if (connhttp != null)
				{
					connhttp.close();
				}
				if (fc != null)
				{
					fc.close();
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}  


	public void showFullMemoryErrorMsg(String errorString)
	{
		// Skipped when an alert is already showing; otherwise the message closes after 2000 ms.
		if(instance.display.getCurrent() instanceof Alert)
		{
			return;
		}
		Alert a = new Alert(instance.language.getString(11),errorString , null, AlertType.ERROR);
		a.setTimeout(2000);
		instance.display.setCurrent(a);
	}


	public int CheckSuitablesize()
	{

		FileConnection fc = null ;
		String Location = System.getProperty("fileconn.dir.memorycard");
		try
		{
			// Returns 1 when more than 1048576 bytes are free and 0 at or below it; exactly
			// 1048576 free bytes gives 0.
			fc = (FileConnection)Connector.open(Location);
			if(fc.availableSize() <= 1048576)
			{
				return 0;
			}
			else
			{
				return 1;
			}

		}
		catch (IOException e)
		{
			// On I/O failure the current screen is shown again, then showErrorAlert(Displayable)
			// returns to it and sets pressLock back to true; the result is 0, as for a too-small
			// card.
			instance.display.setCurrent(instance.display.getCurrent());
			instance.pressLock = false;
			try
			{
				Thread.sleep(100);
			}
			catch (InterruptedException e1)
			{
				e1.printStackTrace();
			}
			instance.showErrorAlert(instance.display.getCurrent());
			return 0;
		}
		catch (SecurityException e1)
		{
			// A security denial shows the plain alert, leaves pressLock false and returns -1, so
			// callers can tell denial from lack of space.
			try
			{
				instance.display.setCurrent(instance.display.getCurrent());
				instance.pressLock = false;
				Thread.sleep(100);
				instance.showErrorAlert();
			}
			catch (InterruptedException e)
			{
			}	      

			return -1;
		}	

		finally
		{
			if (fc != null)
			{
				try
				{
					fc.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}

	}		

}

/***********************************************************************************/
