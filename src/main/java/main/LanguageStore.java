/*
 * Keeps the user's interface language and the translated strings for it in two record stores. The
 * language number is held as an int in record 1 of "langSelected" and mirrored in the static field
 * language. The strings for that language are copied from a bundled resource into "languageDict",
 * one record per entry, so getString can fetch them by position. The constructor runs first: it
 * picks or reloads the language, then fills the dictionary, and saveLanguage alone does not reload
 * the strings. Each method opens and closes its store itself and prints and swallows record store
 * and I/O failures.
 */
package main;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class LanguageStore
{
	/**
	 * Reopened by loadDictionary and getString on each call; it is only usable between their open
	 * and close.
	 */
	private RecordStore dictStore;
	private RecordStore langStore;
	
	//English = 0, Farsi = 1, Arabic = 2, French = 3, Urdu = 4
	public static int language = 0; 
	/**
	 * Arabic's language number; isRightToLeft also treats 4 as right-to-left.
	 */
	public static final int ARABIC = 2;
	
	/**
	 * Either seeds the language from the device locale on first run or reads the stored one, then
	 * loads the strings for the resulting language.
	 */
	public LanguageStore()
	{
		try
		{
			langStore = RecordStore.openRecordStore("langSelected", true);
			
			// On first run the language comes from the device locale. The prefix test also matches
			// region forms such as "fr-CA", and unknown or missing locales keep the current value
			// of language.
			if(langStore.getNumRecords() == 0)
			{		
				// The store is closed here because saveLanguage and loadLanguage each open and
				// close it themselves.
				langStore.closeRecordStore();
				String loc = System.getProperty("microedition.locale");
				if(loc == null)
				{
					// A device that reports no locale is handled like one with an unknown locale.
					loc = "";
				}
				if(loc.equalsIgnoreCase("ar") || loc.startsWith("ar"))
				{
					saveLanguage(ARABIC);
				}
				else if(loc.equalsIgnoreCase("en") || loc.startsWith("en"))
				{
					saveLanguage(0);
				}
				else if(loc.equalsIgnoreCase("fa") || loc.startsWith("fa"))
				{
					saveLanguage(1);
				}
				else if(loc.equalsIgnoreCase("fr") || loc.startsWith("fr"))
				{
					saveLanguage(3);
				}
				else if(loc.equalsIgnoreCase("ur") || loc.startsWith("ur"))
				{
					saveLanguage(4);
				}
				else
				{
					// Persists the current value, 0 unless something already changed it, so the
					// next run takes the stored-language branch.
					saveLanguage(language);
				}
			}
			else
			{
				langStore.closeRecordStore();
				
				language = loadLanguage();
			}
			
			loadDictionary(language);
		}
		catch (RecordStoreFullException e)
		{			
			e.printStackTrace();
		}
		catch (RecordStoreNotFoundException e)
		{			
			e.printStackTrace();
		}
		catch (RecordStoreException e)
		{			
			e.printStackTrace();
		}
		catch (NullPointerException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the int in record 1, or 0 when reading fails, since lang starts at 0 and every
	 * failure is caught.
	 */
	private int loadLanguage()
	{
		int lang = 0;
		
		try
		{
			langStore = RecordStore.openRecordStore("langSelected", true);
			
			int id = 1;
		
			byte[] bytes = langStore.getRecord(id);
			
			ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
			DataInputStream dis = new DataInputStream(bis);
			
			lang = dis.readInt();		
			
			langStore.closeRecordStore();
		}
		catch(IOException e)
		{			
			e.printStackTrace();
		}
		catch (RecordStoreFullException e)
		{			
			e.printStackTrace();
		}
		catch (RecordStoreNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (RecordStoreException e)
		{
			e.printStackTrace();
		}
		catch(NullPointerException e)
		{
			
		}
		
		return lang;
	}
	
	/**
	 * Writes lang as a 4-byte int, adding a record when the store is empty and otherwise
	 * overwriting record 1. It sets language but does not reload the dictionary; loadDictionary
	 * does that.
	 */
	public final void saveLanguage(int lang)
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);

		try
		{
			langStore = RecordStore.openRecordStore("langSelected", true);
			dos.writeInt(lang);			
			
			byte[] bytes = bos.toByteArray();
			
			if(langStore.getNumRecords() == 0)
			{
				langStore.addRecord(bytes, 0, bytes.length);
			}
			else
			{
				langStore.setRecord(1, bytes, 0, bytes.length);
			}			
								
			language = lang;
			
			langStore.closeRecordStore();
		}
		catch (RecordStoreNotOpenException e)
		{
			e.printStackTrace();
		}
		catch (RecordStoreFullException e)
		{
			e.printStackTrace();
		}
		catch (RecordStoreException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	// Reads a CRLF-terminated line of little-endian UTF-16 characters
	private static String readLine(InputStream in)
	{
		// Returns whatever was read so far if the stream runs out or fails mid-line.
		String result = "";		
		
		byte[] b = new byte[2];
		
		try
		{
			do
			{
				// Swaps the two bytes so the big-endian readChar decodes a little-endian unit: for
				// example bytes 0x41 0x00 become 0x00 0x41, the character 'A'.
				in.read(b);
				byte temp = b[0];
				b[0] = b[1];
				b[1] = temp;
				
				ByteArrayInputStream bis = new ByteArrayInputStream(b);
				DataInputStream dis = new DataInputStream(bis);
				
				char ch = dis.readChar();
				dis.reset();
				if(ch != '\r')
				{
					result += ch;
				}
				else if(ch == '\r')
				{
					// After a carriage return the next unit is read at once. A line feed ends the
					// line; any other character is kept and the carriage return is dropped.
					in.read(b);
					temp = b[0];
					b[0] = b[1];
					b[1] = temp;
					bis = new ByteArrayInputStream(b);
					dis = new DataInputStream(bis);
					
					ch = dis.readChar();
					
					if(ch != '\n')
					{
						result += ch;
					}
					else if(ch == '\n')
					{
						break;
					}
				}
			}
			while(in.available() > 0);			
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Copies every entry before a line reading "eof", in any letter case, from the language's
	 * resource into languageDict; the sentinel itself is not stored.
	 */
	public final void loadDictionary(int languagePack)
	{
		try
		{			
			DataInputStream dis;
			String line;
			String path = "";
			
			// Maps the language number to its resource path; an unknown number leaves path empty.
			switch(languagePack)
			{
				case 0://English
					path = "/English";
					break;
				case 1://Farsi
					path = "/loc/farsi";
					break;
				case 2://Arabic
					path = "/Arabic";
					break;
				case 3://French
					path = "/loc/french";
					break;
				case 4://Urdu
					path = "/loc/Urdo";
					break;
			}
			
			InputStream is = this.getClass().getResourceAsStream(path);
			
			// A missing resource falls back to English and stores 0 as the language, so later runs
			// start from English too.
			if(is == null)
			{
				saveLanguage(0);
				is = this.getClass().getResourceAsStream("/English");
			}
			
			dis = new DataInputStream(is);
			
			dictStore = RecordStore.openRecordStore("languageDict", true);	
			
			int id = 1;
			
			// An empty store gets entries appended in order, so the nth entry becomes record n.
			// Otherwise records 1, 2, ... are overwritten in the same order, entry n into record
			// n.
			if(dictStore.getNumRecords() == 0)
			{
				try
				{					
					// For text resources the first two bytes, the byte order mark, are read and
					// discarded before readLine takes the lines. Other resources hold strings in
					// writeUTF form.
					if(path.endsWith(".txt"))
					{
						dis = new DataInputStream(is);
						
						byte[] bom = new byte[2];
						is.read(bom);				
						
						ByteArrayInputStream bis = new ByteArrayInputStream(bom);
						DataInputStream dis1 = new DataInputStream(bis);						
						
						dis1.readChar();
						dis1.reset();
						
						line = readLine(is);
					}
					else
					{
						line = dis.readUTF();
					}					
					
					while(!line.equalsIgnoreCase("eof"))
					{
						addString(line);
						
						if(path.endsWith(".txt"))
						{
							line = readLine(is);
						}
						else
						{
							line = dis.readUTF();
						}
					}
				}
				catch(IOException e)
				{			
					e.printStackTrace();
				}
					
				dictStore.closeRecordStore();			
     
			}
			else
			{
				try
				{					
					if(path.endsWith(".txt"))
					{
						dis = new DataInputStream(is);
						
						byte[] bom = new byte[2];						
						is.read(bom);				
						
						ByteArrayInputStream bis = new ByteArrayInputStream(bom);
						DataInputStream dis1 = new DataInputStream(bis);						
						
						dis1.readChar();
						dis1.reset();
						
						line = readLine(is);
					}
					else
					{
						line = dis.readUTF();						
					}
					
					System.out.println(line);
					while(!line.equalsIgnoreCase("eof"))
					{						
						editString(id, line);
						
						if(path.endsWith(".txt"))
						{
							line = readLine(is);
						}
						else
						{
							line = dis.readUTF();
						}
						
						// id is the record for the next entry, starting at 1 to match the first
						// entry.
						id++;
					}
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
			
				
				dictStore.closeRecordStore();	
			}					
			is.close();
		}
		catch (RecordStoreException e)
		{			
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Encodes the phrase with writeUTF, a two-byte length then modified UTF-8, so getString can
	 * decode it with readUTF; dictStore must already be open.
	 */
	private void addString(String phrase)
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);

		try
		{
			dos.writeUTF(phrase);
			
			
			byte[] bytes = bos.toByteArray();			
			
			dictStore.addRecord(bytes, 0, bytes.length);			
		}
		catch (RecordStoreNotOpenException e)
		{
			e.printStackTrace();
		}
		catch (RecordStoreFullException e)
		{
			e.printStackTrace();
		}
		catch (RecordStoreException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Replaces record id with the phrase in the same encoding as addString; dictStore must already
	 * be open.
	 */
	private void editString(int id, String phrase)
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);

		try
		{
			dos.writeUTF(phrase);
			
			byte[] bytes = bos.toByteArray();			
			
			dictStore.setRecord(id, bytes, 0, bytes.length);
		}
		catch (RecordStoreNotOpenException e)
		{
			e.printStackTrace();
		}
		catch (RecordStoreFullException e)
		{
			e.printStackTrace();
		}
		catch (RecordStoreException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Arabic (2) and Urdu (4) are right-to-left; every other value, unknown ones included, is
	 * left-to-right.
	 */
	public static boolean isRightToLeft()
	{
		boolean rtl = false;
		
		if(language == ARABIC || language == 4)
		{
			rtl = true;
		}
		
		return rtl;
	}
	
	/**
	 * Returns record id, which is the id-th entry of the loaded resource counting from 1, so
	 * getString(3) gives the third entry. Returns "" when the record cannot be read.
	 */
	public final String getString(int id)
	{
		String text = "";
		
		try
		{
			dictStore = RecordStore.openRecordStore("languageDict", true);	
			
			byte[] bytes = dictStore.getRecord(id);
			
			ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
			DataInputStream dis = new DataInputStream(bis);
			
			text = dis.readUTF();			
			
			dictStore.closeRecordStore();
		}
		catch (IOException e)
		{			
			e.printStackTrace();
		}
		catch (RecordStoreFullException e)
		{			
			e.printStackTrace();
		}
		catch (RecordStoreNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (RecordStoreException e)
		{			
			e.printStackTrace();
		}
		
		
		return text;
	}
}
