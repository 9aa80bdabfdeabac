/*
 * Shows the available narrators in a scrolling list, with the current DefaultNarrator preselected,
 * and saves the user's choice. Loading maps vector position i to list index i + 1, and the fire
 * handler maps back by subtracting 1. On fire, the chosen narrator id is written into
 * Quran.instance.DefaultNarrator and into the "DefaultReciter" record store. A two-second alert
 * then confirms the choice before returning to the parent screen. An empty list paints a message
 * instead and sets index -1, which makes a fire press do nothing.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

import main.LanguageStore;
import main.Quran;
import main.ScrollListCanvas;

public final class ReciterScreen extends ScrollListCanvas
{

	
	private Vector reciters = new Vector();
	private Displayable parentScreen;
	
	public ReciterScreen( Displayable parentScreen )
	{
		this.parentScreen = parentScreen;    
		setViewMode(VIEW_MODE_ANSI);
		setHeaderText( Quran.instance.language.getString( 61 ));
		setCenterText( Quran.instance.language.getString( 35 ));
   	setFooterRightText( Quran.instance.language.getString( 34 ) );
	
			


		loadReciters();  
	}

	
		private void loadReciters()
		{
			reciters = Quran.instance.manager.getNarrators(); 
			// Starts at 1, so the first entry is selected when no narrator matches.
			int index = 1;
			
			 Vector data = new Vector();
			 
			if(reciters.size() != 0)
			{
			
				for( int i = 0; i < reciters.size(); i++ )
				{
					SurahAudioInfo info = (SurahAudioInfo) reciters.elementAt( i );
					// Selection is matched by comparing getNarrator() with DefaultNarrator, not by
					// name.
					if( info.getNarrator() == Quran.instance.DefaultNarrator )
					{
						// For example, a match at vector position 2 selects list index 3, and
						// onFirePressed later reads elementAt(3 - 1).
						index = i + 1;
					}
				
					data.addElement( info.getName() );
				}

			}
				 setItems( data );
				 
				setCurrentIndex( index );

		}
		
	public final void paintItems(Graphics g )
	{
								if(getItems().size() != 0)
								{
								super.paintItems( g );
								}
								else
								{
								// Index -1 makes onFirePressed return at once. The message is
								// centred by subtracting half its width from the middle of the
								// screen.
								setCurrentIndex(-1);
								g.setColor( 47, 57, 7 );
									 g.setFont( titleFont );
									g.drawString( Quran.instance.language.getString(62), 
											   getWidth() / 2 - (titleFont.stringWidth( Quran.instance.language.getString(62) ) / 2), 
											   getHeight() / 2, 
											   Graphics.TOP | Graphics.LEFT  );
								
								
								}
		

		
	}

  protected final void onLeftSoftKey() {

  }

  protected final void onRightSoftKey() 
  {

			try
			{
					Quran.instance.display.setCurrent(parentScreen);
			}

			catch( Exception e )
			{
																	
					Quran.instance.showErrorAlert( e.toString());
			}

  }

  protected final void onFirePressed() 
  {
      
		if(getCurrentIndex() == -1) return ;
		
			// After a choice, reciters is set to null, so a further fire press is ignored.
			if( reciters == null ) return;

			
	  SurahAudioInfo reiciterInfo = ( SurahAudioInfo )reciters.elementAt( getCurrentIndex() - 1 );
	  Quran.instance.DefaultNarrator = reiciterInfo.getNarrator();

		RecordStore rs = null;
		DataOutputStream os = null;
	  try
		{
					// The store is created if it is missing. The first save adds a record, and
					// later saves overwrite record 1, which is the id RMS gives the first record.
					rs = RecordStore.openRecordStore( "DefaultReciter", true );

					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					os = new DataOutputStream(bos);
					// The narrator id is stored as a 4-byte big-endian int.
					os.writeInt(Quran.instance.DefaultNarrator);
					byte[] data = bos.toByteArray();

					if(rs.getNumRecords() == 0)
					{
						rs.addRecord( data, 0, data.length );
					}
					else
					{
						rs.setRecord( 1, data, 0, data.length );
					}
		}	
	 
		catch( IOException io )
		{
					io.printStackTrace();
							
		}
		catch( RecordStoreException re )
		{
				   re.printStackTrace();
		}
		finally
		{

					if( rs != null )
					{
						try
						{
										
							rs.closeRecordStore();
					}
		  
					catch( RecordStoreNotOpenException re )
					{
									        
						;
					}
		      
					catch( RecordStoreException e )
					{
									        
					}
		
		}

					if( os != null )
					{
						try
							{
									 os.close();
							}
		  
		  		 catch( IOException ex )
							{
									   ;
							}
			   
		}

		}
			
	

			// The list and images are released before leaving the screen. The alert then shows for
			// 2000 ms before the parent screen returns.
			reciters = null;	
			releaseImages();	
		String msg = LanguageStore.language == LanguageStore.ARABIC? "\u062a\u0645 \u0625\u062e\u062a\u064a\u0627\u0631 \u0627\u0644\u0642\u0627\u0631\u0626  " + reiciterInfo.getName() : "The qari "+reiciterInfo.getName() + " is chosen" ;
			Alert alert = new Alert(Quran.instance.language.getString(4) ,
		msg,
		null, AlertType.INFO );
			alert.setTimeout( 2000 );
												
					Quran.instance.display.setCurrent(alert, parentScreen);
		
	
  }

}
