/*
 * Downloads a file over HTTP onto the memory card in resumable chunks, and drives the confirmation
 * and progress alerts around the download. showDownloadPrompt shows a confirmation alert. On OK,
 * commandAction starts a DownloadTask thread, and downloadToFile then calls downloadChunk
 * repeatedly, each call sending a Range request from the number of bytes already written. The
 * cancelled flag is shared between the stop command, reached through the static helpers, and both
 * read loops; showProgressAlert clears it. Quran.instance.pressLock is set while the prompt is up
 * and is cleared before any handling or error alert, so a single key press is acted on once.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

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

public final class FileDownloader implements CommandListener {

    // parent screen to back to it when done
    private Displayable parentScreen;
    // HTTP connection
    HttpConnection httpConnection = null;
    // Thread used to download file
    private Thread downloadThread = null;
    // OK command
    private Command okCommand;
    // Cancel command
    private Command cancelCommand;
    // Stop command
	private Command stopCommand;
    // The memory-card path the file is saved to
    String savePath;
    // Total file size
    private long contentLength;
    // Current download mode
    int mode;
    // Name of the file to download
    String fileName;
    // Get the current platform
    public String platform = System.getProperty("microedition.platform");
    // The leading part of the file name
    String namePrefix;
    // Flag to stop download
	private boolean cancelled = false;

    /** Constructor */
    public FileDownloader(Displayable parentScreen,  int theMode ,String theNamePrefix,String theFileName) {
       
	this.parentScreen = parentScreen;
        this.mode= theMode;
        this.namePrefix = theNamePrefix;
        this.fileName = theFileName;

    }
  
   /**
    * Returns true only when the chunk loop ended without an error and without a stop. If write
    * access is denied, it returns false after showing an error alert.
    */
   public final boolean downloadToFile( String theSourceUrl, String theFileName )
   {
	   
	   System.out.println("URL:  "+ theSourceUrl );
	    FileConnection fc = null;
		    DataOutputStream dos = null;

		    boolean complete = false;

		    try {
		    
		           if(!Quran.instance.isDeniedWriteAccess())
			   {
			        fc = (FileConnection)Connector.open(System.getProperty("fileconn.dir.memorycard") + theFileName );
				    
			    if( !fc.exists() ) 
			    {
				fc.create();
			    }
			    
			    dos = fc.openDataOutputStream();
			    // Resetting to -1 makes the first chunk take the total length from its response,
			    // and later chunks keep that first value. A resumed reply's length would cover
			    // only the remainder, so it must not replace the total.
			    contentLength = -1;
			    // Keep downloading chunks until the whole file is saved, an error occurs or a stop is asked
			    long nBtyeSaved = downloadChunk( dos, theSourceUrl, 0 );

			    while( nBtyeSaved > 0 && !cancelled )
			    {
				nBtyeSaved = downloadChunk( dos, theSourceUrl, nBtyeSaved );
			    }

			    // A result of -1 means an error and -2 means the whole file is saved. A positive
			    // offset can remain only after a stop, and the check at the end of the method
			    // handles that case.
			    if( nBtyeSaved == -1 )
			    {
				complete = false;
			    }
			    else
			    {
				complete = true;
			    }
			   
		    } else {
			    
			    // With write access denied, it returns to the parent screen, releases pressLock,
			    // pauses briefly so the screen change settles, and then shows the error alert.
			    // complete stays false.
			    try
			    {
														Quran.instance.display.setCurrent(parentScreen);
													 Quran.instance.pressLock  = false;
													 Thread.sleep(100);
													 Quran.instance.showErrorAlert(parentScreen);
												
			                       
											   }

											   catch( InterruptedException e )
											   {
														e.printStackTrace();
											   }

		    }
		} catch( IOException e ) 
		{
			// File errors return false without an alert here; network errors get their own alert
			// inside downloadChunk.
			complete = false;

		} catch ( SecurityException se )
		
		{
			try
		    {
				Quran.instance.display.setCurrent(parentScreen);
							 Quran.instance.pressLock  = false;
							 Thread.sleep(100);
							 Quran.instance.showErrorAlert(parentScreen);
				   
											   }
				
											   catch( InterruptedException ex )
											   {
											   }
			complete = false;
		}finally 
		{
		    // The output stream is closed before its file connection so that buffered data is
		    // written while the file is still open.
		    if ( dos != null ) 
			try { dos.close(); } catch ( IOException ioe ) { }

		    if ( fc != null ) 
			try { fc.close(); } 
											  catch ( IOException ioe ) 
										      {
													try
													{
														Quran.instance.display.setCurrent(parentScreen);
													 Quran.instance.pressLock  = false;
													 Thread.sleep(100);
													 Quran.instance.showErrorAlert(parentScreen);
													 Quran.instance.display.setCurrent(parentScreen);
							
												   
											   }
							
											   catch( InterruptedException ex )
											   {
														ex.printStackTrace();
											   }
												
												}
		 }
	    
	    // A stop overrides any other result, even when the last chunk succeeded.
	    if ( cancelled ) complete = false;
	    return complete;
    }
    /**
     * Acts only while pressLock is set by showDownloadPrompt. Clearing it first means a repeated
     * key press on the same alert is ignored.
     */
    public final void commandAction(Command command, Displayable disp) {
	 if(Quran.instance.pressLock)
				{
   Quran.instance.pressLock = false;
	if (command == okCommand) {
	    // The user has chosen to start downloading. Back to the parent screen
	    Quran.instance.display.setCurrent(parentScreen);
	    // Start actual download
	    downloadThread = new Thread( new DownloadTask( this ) );
	    downloadThread.start();
	}
	else if (command == cancelCommand) {
	    // Back to previous screen
	    Quran.instance.display.setCurrent(parentScreen);
	    Quran.instance.pressLock = true;
	}
			}


    }

    /** Shows a confirmation alert for downloading */
    public final void showDownloadPrompt() {
	    // The message text is chosen by LanguageStore.language, with English as the other case.
	    String message = LanguageStore.language==LanguageStore.ARABIC ?"\u0627\u0644\u0645\u0644\u0641 \u063a\u064a\u0631 \u0645\u0648\u062c\u0648\u062f , \n \u0647\u0644 \u062a\u0631\u064a\u062f \u062a\u0646\u0632\u064a\u0644\u0647" : "The file is not exist, \n Download it?";

			Alert alert = new Alert(Quran.instance.language.getString(4),
		message,
		null, AlertType.CONFIRMATION );
			alert.setTimeout( Alert.FOREVER );
	okCommand = new Command(Quran.instance.language.getString(2), Command.OK, 1);
	cancelCommand = new Command(Quran.instance.language.getString(3), Command.CANCEL, 1);
	alert.addCommand(okCommand);
	alert.addCommand(cancelCommand);
	alert.setCommandListener(this);
		// pressLock is set before the check, so it stays set even when another Alert is already
		// showing and this prompt is not displayed.
		Quran.instance.pressLock = true ;
		if(Quran.instance.display.getCurrent() instanceof Alert)
		{
		    return;
		}
		else
		{
			Quran.instance.display.setCurrent(alert);
		}
    }
  
  
  /**
   * Downloads a chunk of the file.
   * Returns the next offset, -2 when the file is complete or -1 on error.
   */
    private long downloadChunk( DataOutputStream dos, String url, long contentStart ) {
	InputStream is = null;

	try {
	    // Every chunk opens a new connection. For example, offset 2000 sends "Range: bytes=2000-".
	    httpConnection = (HttpConnection) Connector.open( url );

	    if(httpConnection != null) {	    
		httpConnection.setRequestProperty( "Range", "bytes=" + contentStart + "-" ); 
	 
		// A resumed request that receives 200 instead of 206 is rejected. A full body appended at
		// a nonzero offset would duplicate data already written.
		if( httpConnection.getResponseCode() / 100 != 2 || contentStart > 0 && httpConnection.getResponseCode() != 206 ) {
		    // success range is between 200 and 299; a resumed chunk needs 206, the range it asked for
		    return -1;
		}
       
		if ( contentLength == -1 )
		    contentLength = httpConnection.getLength();
		
		is = httpConnection.openInputStream();

		
		    while( cancelled == false ) 
		    {
			byte[] data;
		
			// Reads at most 1024 bytes at a time and never asks for more than remains. With
			// contentLength 3000 and contentStart 2500, the buffer is 500 bytes. An unknown length
			// (-1) reads 1024 bytes at a time until the stream ends.
			if (contentLength == -1 || contentLength - contentStart > 1024)
			    data = new byte[1024];
			else
			    data = new byte [  (int)( contentLength - contentStart ) ];


			// read may return fewer bytes than the buffer holds, so only chunkSize bytes are
			// written and the offset advances by that amount.
			int chunkSize = is.read( data );

			if ( chunkSize == -1 ) 
			{
			    break;
			}
		    
			// A zero-length buffer means the offset has reached contentLength. For example, with
			// contentLength 3000 and contentStart 3000, nothing is left to read.
			if ( data.length == 0 )  break;
		    
			dos.write( data, 0, chunkSize );
		    
			contentStart += chunkSize;
		    }
		    // With a known length, a stream that ends early returns the offset so the caller
		    // resumes from it. For example, after 2000 of 3000 bytes it returns 2000. With an
		    // unknown length (-1), any offset passes this test, so one pass finishes the download.
		    if ( contentStart >= contentLength ) return -2;
		    return contentStart;
		
	    }
	    else 
		{
			        // A null connection shows the error alert and then falls through to the final
			        // return of -1.
			        try
							{
								Quran.instance.display.setCurrent(parentScreen);
													 Quran.instance.pressLock  = false;
													 Thread.sleep(100);
													 Quran.instance.showErrorAlert(parentScreen);
							   
												   }
								
												   catch( InterruptedException e )
												   {

												   }

		}

	} 
	catch ( SecurityException se ) 
	{
       
		try
	   {
	    Quran.instance.display.setCurrent(parentScreen);
														 Quran.instance.pressLock  = false;
														 Thread.sleep(100);
														 Quran.instance.showErrorAlert(parentScreen);
		   
									   }
		
									   catch( InterruptedException e )
									   {
          
									   }
      return -1;
	    
	}
	
	catch ( IOException ioe ) 
	{
	    try
	   {
		Quran.instance.display.setCurrent(parentScreen);
														 Quran.instance.pressLock  = false;
														 Thread.sleep(100);
														 // The alert text carries the exception together with
														 // the total length and the current offset.
														 Quran.instance.showErrorAlert(ioe.toString() +" in getFile  " + contentLength + " " +  contentStart) ;
			   
		   }
		
		catch( InterruptedException e )
		{
			
		}
	    return -1;
	} 
	  finally
	{
	    if ( httpConnection != null )
	    {
		// The field is cleared after closing so that no closed connection stays reachable through
		// it.
		try { httpConnection.close(); httpConnection = null; } catch( IOException ioe ) { }
	    }
	    if ( is != null ) 
		try { is.close(); } catch( IOException ioe ) { }
						 
	    // A collection is requested after every chunk to free the buffers and connection objects.
	    System.gc();
	}
	return -1;
}

	 static Command getStopCommand(FileDownloader downloader)
	{
		return downloader.stopCommand;
	}


   
	/**
	 * Sets cancelled to true whatever value is passed, and returns true. The read loop checks the
	 * flag before each read.
	 */
	static boolean markCancelled(FileDownloader downloader, boolean value)
	{
		return downloader.cancelled=true;
	}


	static Thread getDownloadThread(FileDownloader downloader)
	{
		return downloader.downloadThread;
	}

	/**
	 * Clears downloadThread and returns null.
	 */
	static Thread clearDownloadThread(FileDownloader downloader, Thread thread)
	{
		return downloader.downloadThread = null;
	}


	static Displayable getParentScreen(FileDownloader downloader)
	{return downloader.parentScreen;
	}

		
    /**
     * Displays the download progress alert with a stop command
     */
  static void showProgressAlert(FileDownloader downloader)
  {
		Alert progressAlert = new Alert(null);
		// An indefinite, continuously running gauge is used because the alert shows no byte count.
		final Gauge	progressGauge = new Gauge(null, false, Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING);
		// Create the indefinite alert	
	progressGauge.setLayout(Gauge.LAYOUT_DEFAULT);
			

	progressAlert.setString(Quran.instance.language.getString(14));

	progressAlert.setIndicator(progressGauge);
	progressAlert.setTimeout(Alert.FOREVER);
		downloader.stopCommand = new Command(Quran.instance.language.getString(36), Command.CANCEL, 1);
		progressAlert.addCommand(downloader.stopCommand);
		// The stop command is handled by a CancelCommandListener2 bound to this downloader.
		progressAlert.setCommandListener( new CancelCommandListener2(downloader));
		// Clearing the flag here means a stop from an earlier download does not end the next one,
		// so the alert must be shown before the new download reads the flag.
		downloader.cancelled = false; 
	Quran.instance.display.setCurrent(progressAlert);

  }


}
