package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

import main.LanguageStore;
import main.Quran;

/**
 * One narrator's audio metadata and a 114-slot download status array, one byte per sura file
 * number; 1 means both the .mp3 and .dat were found, 0 otherwise.
 */
public final class SurahAudioInfo
{
	private int narrator;
	private String arabicName;
	private String englishName;
	private byte[] downloadStatus=new byte[114];
	private String translatedName;
	private String fileName;

	public SurahAudioInfo(String name)
	{
		this();
		this.fileName=name;
	}

	public SurahAudioInfo()
	{
		for(short i=0;i<downloadStatus.length;i++){
			downloadStatus[i]=0;
		}
	}

	public final int getNarrator()
	{
		return this.narrator;
	}

	public final void load(){
		FileConnection fcon=null;
		DataInputStream dis=null;
		// The narrator number is taken from the file name before the first dot, so "12.nar" gives 12;
		// a name with no dot or a non-numeric prefix throws here, before any file access.
		this.narrator=Integer.parseInt(this.fileName.substring(0,this.fileName.indexOf(".")));
		try{
			fcon=(FileConnection)Connector.open(System.getProperty("fileconn.dir.memorycard")+"ASGAQuran/Audio/"+this.fileName);
			// A missing file leaves all three names unchanged instead of failing; the download
			// scan below still runs.
			if(fcon.exists()){
				dis=fcon.openDataInputStream();
				this.arabicName=dis.readUTF();
				this.englishName=dis.readUTF();
				this.translatedName=dis.readUTF();
			}
		}catch(IOException ex){
			Quran.instance.showErrorAlert();
		}finally{
			if(dis!=null){
				try{
					dis.close();
				}catch(IOException ex1){
					ex1.printStackTrace();
				}
			}
			if(fcon!=null){
				try{
					fcon.close();
				}catch(IOException ex1){
					ex1.printStackTrace();
				}
			}
			
		}
		// Runs after the streams are closed, so a read failure still refreshes download status.
		this.scanDownloads();
	}

	public final void setNarrator(int narrator) 
	{
		this.narrator=narrator;	
	}

	public final void setArabicName(String name) 
	{
		this.arabicName=name;	
	}

	public final String getName() 
	{
		// Language code 2 selects the Arabic name; every other code falls back to English.
		return (LanguageStore.language==LanguageStore.ARABIC?this.arabicName:this.englishName);
	}

	public final void setEnglishName(String name) 
	{
		this.englishName=name;	
	}

	public final byte[] getDownloadStatus() 
	{
		return this.downloadStatus;	
	}

	/**
	 * Stores the given array itself, so later scans write into the caller's array.
	 */
	public final void setDownloadStatus(byte[] stat) 
	{
		this.downloadStatus=stat;	
	}

	private void scanDownloads(){
		FileConnection fcon=null;
		Enumeration en;
		String name;
		short read_num=0;
		// Every slot is cleared first, so a new scan drops files deleted since the last one.
		for(int i=0;i<this.downloadStatus.length;i++){
			downloadStatus[i]=0;
		}
		try{
			// Scans the folder named after the narrator number, which must be set first by load or
			// setNarrator.
			fcon=(FileConnection)Connector.open(System.getProperty("fileconn.dir.memorycard")+"ASGAQuran/Audio/"+this.narrator+"/");
			if(fcon.exists()){
				en=fcon.list();
				while(en.hasMoreElements()){
					name=((String)en.nextElement()).toLowerCase();
					// A file number n maps to slot n-1, so names must start with a number from 1
					// to 114 or the index is out of range; a non-numeric prefix throws
					// NumberFormatException, which the IOException handler does not catch.
					if(name.endsWith(".mp3")){
						read_num=Short.parseShort(name.substring(0,name.indexOf(".")));
						// The first of a matching .mp3/.dat pair marks the slot -1, the second
						// promotes it to 1.
						if(this.downloadStatus[read_num-1]==0){
							this.downloadStatus[read_num-1]=(byte)(-1);
						}else
							if(this.downloadStatus[read_num-1]==(byte)(-1)){
								this.downloadStatus[read_num-1]=1;
							}							
					} else if(name.endsWith(".dat")){
						read_num=Short.parseShort(name.substring(0,name.indexOf(".")));
						if(this.downloadStatus[read_num-1]==0){
							this.downloadStatus[read_num-1]=(byte)(-1);
						}else
							if(this.downloadStatus[read_num-1]==(byte)(-1)){
								this.downloadStatus[read_num-1]=1;
							}							
					}
				}
			}else{
				// Creating the missing folder leaves every slot at 0.
				fcon.mkdir();
			}
		}catch(IOException ex){
			Quran.instance.showErrorAlert();
		}finally{
			if(fcon!=null){
				try{
					fcon.close();
				}catch(IOException ex1){
					ex1.printStackTrace();
				}
			}
		}
		// Slots that saw only one of the two files are reset from -1 to 0, so only complete pairs
		// count as downloaded.
		for(int i=0;i<this.downloadStatus.length;i++){
			downloadStatus[i]=(downloadStatus[i]==(byte)(-1)?0:downloadStatus[i]);
		}
	}

	public final String getTranslatedName() 
	{
		return this.translatedName;	
	}

	public final void setTranslatedName(String tName) 
	{
		this.translatedName=tName;	
	}

	public final void save(){
		DataOutputStream dos=null;
		FileConnection fcon=null;
		try{
			// Writes to "<narrator>.nar", the name form whose prefix load parses back into the narrator
			// number.
			fcon=(FileConnection)Connector.open(System.getProperty("fileconn.dir.memorycard")+"ASGAQuran/Audio/"+this.narrator+".nar");
			if(!fcon.exists()){
				fcon.create();
			}
			dos=fcon.openDataOutputStream();
			// writeUTF throws on a null name; the catch then shows the error alert and the three
			// strings must be read back in this same order.
			dos.writeUTF(this.arabicName);
			dos.writeUTF(this.englishName);
			dos.writeUTF(this.translatedName);
		} catch (Exception ex_){
			Quran.instance.showErrorAlert();
		} finally{
			if(dos!=null){
				try {
					dos.close();
				} catch (IOException ex1) {
					ex1.printStackTrace();
				}
			}
			if(fcon!=null){
				try {
					fcon.close();
				} catch (IOException ex1) {
					ex1.printStackTrace();
				}
			}
		}		
	}
}
