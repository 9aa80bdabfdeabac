/*
 * Downloads tajweed rule files and search data to the memory card. The constructor first builds
 * the ASGAQuran folder tree. confirmDownload asks the user, and commandAction starts a
 * RulesDownloadTask thread when the user agrees. startDownload instead starts a SearchDownloadTask
 * with a list of items. The static accessors at the end let other classes in the package load a
 * URL into memory, write it to a file, show a cancellable wait alert and read or set the running
 * flag. The main instance's pressLock flag gates command handling, so one press is acted on only
 * once.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Gauge;

import main.LanguageStore;
import main.Quran;

public final class DownloadStarter implements CommandListener 
{
	private Command downloadCommand;
	private Command cancelCommand;
	private Displayable parent;
	private Command stopCommand;
	
	/**
	 * Package-visible so a cancel listener can close the request fetchUrl has open. fetchUrl sets
	 * it on open and nulls it after closing.
	 */
	HttpConnection connection = null;
	private Thread worker = null;
	public String platform;
	String learnPath,ruleName ;
	/**
	 * Read and reset by showSuccess to choose between the screen it is handed and a new rule
	 * details screen.
	 */
	boolean returnToCaller = false;
	boolean pending=false;
	public boolean enabled=true;
	private boolean running=true;
	/**
	 * Static, so every instance and both download tasks share one pair of counters. startDownload
	 * resets them to 0 of 50.
	 */
	public static int progress=0,total=0;
	/**
	 * Work list for the search task. startDownload replaces it, with an empty Vector when it is
	 * given null.
	 */
	private Vector items = new Vector();
	
	String label;
	private Alert alert = null;
	
	public DownloadStarter(Displayable parent,String ruleName){

		platform = System.getProperty("microedition.platform");
		this.parent=parent;
		this.ruleName = ruleName;

		learnPath =new StringBuffer().append( "ASGAQuran/Rules/Learn/").append(this.ruleName).toString();
				

		{
			 // Make sure the folder tree on the memory card exists.
			 FileConnection fconn = null;
			try{
			 	// Each level is opened and made in turn, parents before children, since mkdir
			 	// makes only the last level of a path. The order is ASGAQuran, search, wMeaning,
			 	// wMeaning/ar, Rules, Rules/Learn, Rules/EX and last the rule's own folder under
			 	// EX.
			 	fconn= (FileConnection)Connector.open(new StringBuffer().append(System.getProperty("fileconn.dir.memorycard")).append("ASGAQuran/").toString());
				if (!fconn.exists())
					fconn.mkdir();
				
			 	fconn.close();
			 	
			 	fconn= (FileConnection)Connector.open(new StringBuffer().append(System.getProperty("fileconn.dir.memorycard")).append("ASGAQuran/search/").toString());
				if (!fconn.exists())
					fconn.mkdir();
				
			 	fconn.close();
			 	
			 	fconn= (FileConnection)Connector.open(new StringBuffer().append(System.getProperty("fileconn.dir.memorycard")).append("ASGAQuran/wMeaning/").toString());
				if (!fconn.exists())
					fconn.mkdir();
				
				fconn.close();
				
				fconn= (FileConnection)Connector.open(new StringBuffer().append(System.getProperty("fileconn.dir.memorycard")).append("ASGAQuran/wMeaning/ar/").toString());
				if (!fconn.exists())
					fconn.mkdir();
				
				fconn.close();
				
				fconn= (FileConnection)Connector.open(new StringBuffer().append(System.getProperty("fileconn.dir.memorycard")).append("ASGAQuran/Rules/").toString());
				if (!fconn.exists())
					fconn.mkdir();
				
			 	fconn.close();
			 	
			 	
				fconn= (FileConnection)Connector.open(new StringBuffer().append(System.getProperty("fileconn.dir.memorycard")).append("ASGAQuran/Rules/Learn/").toString());
				if (!fconn.exists())
					fconn.mkdir();
				
			 	fconn.close();
			 	
				fconn= (FileConnection)Connector.open(new StringBuffer().append(System.getProperty("fileconn.dir.memorycard")).append("ASGAQuran/Rules/EX/").toString());
				if (!fconn.exists())
					fconn.mkdir();
				
			 	fconn.close();
			 	
				fconn= (FileConnection)Connector.open(new StringBuffer().append(System.getProperty("fileconn.dir.memorycard")).append("ASGAQuran/Rules/EX/").append(this.ruleName).append("/").toString());
				if (!fconn.exists())
					fconn.mkdir();
				
			 	fconn.close();
			}
			catch(SecurityException e){
				// A denied permission shows the error alert over the parent screen and sets
				// pressLock so the next command is accepted.
				try {
					Quran.instance.display.setCurrent(parent);
					Quran.instance.pressLock = true;
					Thread.sleep(100);
					Quran.instance.showErrorAlert(parent);
				} catch (InterruptedException ie) {
				}
			}
			catch(IOException e){
				// Any I/O failure skips the rest of the tree and shows the generic error alert.
				Quran.instance.showErrorAlert();
			}finally{
				try {
					// On the normal path fconn is already closed. This close covers a failure
					// between an open and its close.
					if(fconn != null){
						fconn.close();
						fconn = null;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Writes the buffer to fileName under the memory card root and returns true when the file is
	 * there afterwards. An existing file is left untouched and still counts as saved. Low space,
	 * denied access or any exception return false after an error alert. When write access is
	 * granted, bo is closed in every case.
	 */
	private boolean saveToFile(ByteArrayOutputStream bo , String fileName){
		FileConnection fconn = null;
		boolean saved=false;
		boolean saveFlag = true;
		boolean created = false;
		DataOutputStream dos = null;
		if(!Quran.instance.isDeniedWriteAccess()){
			try {
				byte[] data = bo.toByteArray();
				fconn = (FileConnection)Connector.open(new StringBuffer().append(System.getProperty("fileconn.dir.memorycard")).append(fileName).toString());
				 // Keep at least 50 KB free besides the file itself. The free space is asked of the
				 // app's folder, which exists, rather than of the file, which may not yet.
				 FileConnection dirConn = (FileConnection)Connector.open(new StringBuffer().append(System.getProperty("fileconn.dir.memorycard")).append("ASGAQuran/").toString());
				 long freeSize = dirConn.availableSize();
				 dirConn.close();
				 // Worked example: a 10,000 byte file needs more than 61,200 free bytes, and at
				 // exactly 61,200 it is refused.
				 if(freeSize <= (51200+data.length) ){
					 Quran.instance.display.setCurrent(parent);
					 Quran.instance.pressLock = true;
						Thread.sleep(100);
					 Quran.instance.showErrorAlert();
					saved=false;
					saveFlag = false;
				}
				{
					// Only a file that does not exist yet is created and written, and created
					// marks it for deletion if the write then fails.
					if (saveFlag){
						if (!fconn.exists()) {
							fconn.create();
							created = true;
							dos = new DataOutputStream(fconn.openDataOutputStream());
							dos.write(data);
						}
						saved=true;
					}
				}
			} catch (SecurityException exception) {
				try {
					Quran.instance.display.setCurrent(parent);
					Quran.instance.pressLock = true;
					Thread.sleep(100);
					Quran.instance.showErrorAlert(parent);
				} catch (InterruptedException ie) {
					ie.printStackTrace();
				}
				saved=false;
			} catch (Exception e) {
				try {
					Quran.instance.display.setCurrent(parent);
					Quran.instance.pressLock = true;
					Thread.sleep(100);
					Quran.instance.showErrorAlert(parent);
				} catch (InterruptedException ie) {
					ie.printStackTrace();
				}
			} 
			finally {
				 try {
					 // A file created here but not fully written is deleted, so a retry writes it again.
					 if(created && !saved)
					 fconn.delete();
					 if(fconn!=null)
					 fconn.close();
					 if(dos!=null)
					 dos.close();
					 if(bo!=null)
					 bo.close();
					
				} catch (IOException e) {
				}
				 // Hints a collection because the whole file was just held in memory twice, as the
				 // stream and its copied array.
				 System.gc();
				 
			}
		}else{
			try {
				Quran.instance.display.setCurrent(parent);
				Quran.instance.pressLock = true;
				Thread.sleep(100);
				Quran.instance.showErrorAlert(parent);
			} catch (InterruptedException ie) {
				ie.printStackTrace();
			}
			saved=false;
		}
		return saved;
	}
	
	/**
	 * Reads the whole response into memory one byte at a time and returns the buffer. It returns
	 * null when the body holds the server's not-found text, or after any exception, which also
	 * shows an error alert over the parent.
	 */
	private ByteArrayOutputStream fetchUrl(String url){
		
		DataOutputStream outDos = null;
		InputStream inDis = null;
		try {

			connection = (HttpConnection) Connector.open(url);
			inDis = connection.openInputStream();
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			outDos = new DataOutputStream(bo);
			int inByte = inDis.read();
			while (inByte != -1) {
				outDos.write(inByte);
				inByte = inDis.read();
			}
			byte[] content = bo.toByteArray();
			System.out.println(new StringBuffer().append("b byte contains:  ").append(new String(content)).toString());
			// The server answers with this text when the file is missing.
			if(new String(content).indexOf("File not found or inaccessible!") >=0){
					
				return null;
			}else{
					
				return bo;
			}
			
		}catch (SecurityException exception) {
			try {
				Quran.instance.display.setCurrent(parent);
				Quran.instance.pressLock = true;
				Thread.sleep(100);
				Quran.instance.showErrorAlert(parent);
				return null;
			} catch (InterruptedException ie) {
				return null;
			}
			
		} catch (Exception e) {
			try {
				Quran.instance.display.setCurrent(parent);
				Quran.instance.pressLock = true;
				Thread.sleep(100);
				Quran.instance.showErrorAlert(parent);
				return null;
			} catch (InterruptedException ie) {
				return null;
			}
			
		}
		finally{
			// Read once: a cancel on the UI thread may clear the field meanwhile.
			HttpConnection open = connection;
			if(open != null)
				{
				try {
					open.close();
					connection = null;
				} catch (IOException e) {
				}
				}
			if(inDis != null)
				try {
					inDis.close();
				} catch (IOException e) {
				}
			
			if(outDos != null)
			try {
			
					outDos.close();
				} catch (IOException e) {
				}
			System.gc();
		}
	}
	
	/**
	 * Shows prev, waits 100 ms, then shows a two second confirmation alert. pressLock is left true
	 * so the next command on the following screen is accepted.
	 */
	public final void showSuccess(Displayable next,Displayable prev){
		try {
			Quran.instance.display.setCurrent(prev);
			Quran.instance.pressLock = false;
			Thread.sleep(100);
		} catch (InterruptedException ie) {
			ie.printStackTrace();
		}
		Alert successAlert = new Alert(Quran.instance.language.getString(4), "", null, AlertType.CONFIRMATION);	
		successAlert.setString( LanguageStore.language==LanguageStore.ARABIC?"تم التنزيل بنجاح":"Download Success");
		successAlert.setTimeout(2000);
		Quran.instance.pressLock = true;
		// A caller that set returnToCaller gets its own next screen. Otherwise a fresh details
		// screen for this rule follows the alert.
		if(returnToCaller){
			Quran.instance.display.setCurrent(successAlert,next);
			returnToCaller=false;
		}else{
			Quran.instance.display.setCurrent(successAlert,new TajweedDetailsScreen(parent, 1,this.ruleName,true));
		}
	}
	  /**
	   * Acts only while pressLock is true and clears it at once, so a repeated press before it is
	   * set again is ignored. Download returns to the parent and runs the rule download on a new
	   * thread. Cancel returns and sets the lock again.
	   */
	  public final void commandAction(Command command, Displayable displayable) {
		  if(Quran.instance.pressLock){
			  Quran.instance.pressLock = false;
		   if (command == downloadCommand) {
			   Quran.instance.display.setCurrent(parent);
			   worker = new Thread(new RulesDownloadTask(this));
			   worker.start();
			   return;
		   }  if (command == cancelCommand) {
			   Quran.instance.display.setCurrent(parent);
			   Quran.instance.pressLock = true;
			   return;
		   }
		  }
	  }
	  
	  /**
	   * The two commands are made anew on each call and matched by identity in commandAction, so
	   * only the latest alert's commands are answered.
	   */
	  public final void confirmDownload() {
			
			Alert confirmAlert = new Alert(Quran.instance.language.getString(4), LanguageStore.language==LanguageStore.ARABIC? "الملف غير موجود , \n هل تريد تنزيله" : "The file is not exist, \n Download it?", null,AlertType.CONFIRMATION);
			confirmAlert.setTimeout(Alert.FOREVER);
			downloadCommand = new Command(Quran.instance.language.getString(2), Command.OK, 1);
			cancelCommand = new Command(Quran.instance.language.getString(3), Command.CANCEL, 1);
			confirmAlert.addCommand(downloadCommand);
			confirmAlert.addCommand(cancelCommand);
			confirmAlert.setCommandListener(this);
			Quran.instance.pressLock = true;
			// If an alert is already on screen the new one is not shown, though pressLock has
			// still been set.
			if (Quran.instance.display.getCurrent() instanceof Alert) return;
			Quran.instance.display.setCurrent(confirmAlert);		
			
		}
	  
	/**
	 * Resets running, items and the static counters before the new thread starts, so it does not
	 * see state left by an earlier run.
	 */
	public final void startDownload(Vector newItems) {
		this.running = true;
		this.items = new Vector();
	 	if (newItems != null){
	 		this.items = newItems;
	 	}
	 	progress = 0;
	 	total = 50;
	 	worker = new Thread(new SearchDownloadTask(this));
	 	worker.start();
	}
	
	// Accessors used by the download tasks and listeners.
	static Command getStopCommand(DownloadStarter starter){
		return starter.stopCommand;
	}
	
	static Thread getWorker(DownloadStarter starter){
		return starter.worker;
	}
	
	static Thread setWorker(DownloadStarter starter, Thread thread){
		starter.worker = null;
		return null;
	}
	
	static Displayable getParent(DownloadStarter starter){
		return starter.parent;
	}
	
	/**
	 * Shows an alert that never times out, with a running gauge and a stop command handled by
	 * CancelListener. The alert and command are stored on the starter so getAlert and
	 * getStopCommand can return them.
	 */
	static void showProgress(DownloadStarter starter){
		Alert alert = starter.alert = new Alert(null);
		Gauge gauge = new Gauge(null,false,Gauge.INDEFINITE,Gauge.CONTINUOUS_RUNNING);
		gauge.setLayout(Gauge.LAYOUT_DEFAULT);
		
		alert.setString(Quran.instance.language.getString(14));
		alert.setIndicator(gauge);
		alert.setTimeout(Alert.FOREVER);
		starter.stopCommand = new Command(Quran.instance.language.getString(36), Command.CANCEL, 1);
		alert.addCommand(starter.stopCommand);
		alert.setCommandListener(new CancelListener(starter));
		Quran.instance.display.setCurrent(alert);
	}
	
	static ByteArrayOutputStream fetchContent(DownloadStarter starter, String url){
		return starter.fetchUrl(url);
	}
	
	static boolean saveToFile(DownloadStarter starter, ByteArrayOutputStream bo, String fileName){
		return starter.saveToFile(bo, fileName);
	}
	
	static boolean isRunning(DownloadStarter starter){
		return starter.running;
	}
	
	static Vector getItems(DownloadStarter starter){
		return starter.items;
	}
	
	/**
	 * Returns the value just stored so a caller can use it inline.
	 */
	static boolean setRunning(DownloadStarter starter, boolean running){
		starter.running = running;
		return running;
	}
	
	static Alert getAlert(DownloadStarter starter){
		return starter.alert;
	}
}
