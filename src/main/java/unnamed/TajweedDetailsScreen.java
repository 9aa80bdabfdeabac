/*
 * Shows a text lesson page by page. The lesson is a file of UTF records, read from the memory card
 * or from the application resources, and it ends with a record holding only '#'. The constructor
 * builds the lesson path and loads the scroll images, then calls loadAndPaginate, which reads the
 * records once, wraps them to the screen width and splits them into pages. paint draws the current
 * page and then sets Quran.instance.pressLock. keyPressed acts only while that flag is set and
 * clears it first, so each key press is handled once per repaint. The list and scroll-bar painters
 * draw the inherited item list and its thumb.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import main.BottomBarScreen;
import main.Quran;
import main.LanguageStore;

public final class TajweedDetailsScreen extends BottomBarScreen {

    private Displayable returnScreen;
    private Vector wrappedLines ;
    private Vector rawLines ;
    private int textWidth;
    private int lineHeight;
	/**
	 * Static, so every instance of this screen shares one page index; loadAndPaginate resets it to
	 * 0 each time it paginates.
	 */
	private static int currentPage;
    /**
     * Number of wrapped lines that fit between the header and footer, less both margins; paging
     * and drawing both step by this count.
     */
    private int linesPerPage;
    private int pageCount;
    private int headerHeight ;
    private int footerHeight ;
    /**
     * Pixel height of the page thumb and the distance it moves per page: the indicator image
     * height divided by the page count.
     */
    private int indicatorStep;
    private boolean rightToLeft;
    
    private Image scrollImage;
    private Image scaledScrollImage;
    private Image pageIndicator;
        
    private static Font lineFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    private ArabicJustifier textWrapper;
	private static int margin = 7;
    private String lessonNumber;
    private String resourcePath;
    /**
     * Cleared once the card file is opened, so any later read of this screen uses the bundled
     * resource instead.
     */
    private boolean loadFromCard;
    /**
     * paint compares this with language string 19 to decide whether to skip justification for
     * language 0.
     */
    private String langKey ;
	

    /**
     * The filenumber argument is not read here; lessonNumber alone picks the file.
     */
    public TajweedDetailsScreen(Displayable returnScreen,int filenumber,String lessonNumber, boolean loadFromCard) {
        super("التفاصيل", 1, 2);
		setFullScreenMode(true);
		textWrapper = new ArabicJustifier(); 
		headerHeight = 42;
		footerHeight = 26;
		langKey = "";
		wrappedLines = null;
		rawLines = null;
        this.rightToLeft = true;
        this.returnScreen = returnScreen;
        this.lessonNumber = lessonNumber;
        this.loadFromCard = loadFromCard;
        
        // The same relative path serves both sources: it is appended to the memory card root, or
        // passed as a resource name.
        StringBuffer path = new StringBuffer();
        path.append("ASGAQuran/Rules/Learn/");
        path.append(lessonNumber);
        resourcePath = path.toString();
        
        setViewMode(VIEW_MODE_ANSI);
        
        try {
            scrollImage = Image.createImage("/Tajweedscroll.png");
            pageIndicator = Image.createImage("/Tajweed-scroll-indicator.png");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        
        // Runs after the image loads because indicatorStep is derived from pageIndicator's height.
        loadAndPaginate();
		
		Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		
		// Icons are matched to items by position: paintItems draws icon i beside item i, so this
		// order must follow the item order.
		Vector lisst = new Vector();
		lisst.addElement(loadImage("/ListIcones/01.png"));  
		lisst.addElement(loadImage("/ListIcones/01.png"));  
		lisst.addElement(loadImage("/ListIcones/02.png"));  
		lisst.addElement(loadImage("/ListIcones/02.png"));  
		lisst.addElement(loadImage("/ListIcones/02.png"));  
		lisst.addElement(loadImage("/ListIcones/03.png"));  
		lisst.addElement(loadImage("/ListIcones/04.png"));  
		lisst.addElement(loadImage("/ListIcones/04.png"));  
		lisst.addElement(loadImage("/ListIcones/05.png"));  
		lisst.addElement(loadImage("/ListIcones/05.png"));  
		lisst.addElement(loadImage("/ListIcones/06.png"));  
		lisst.addElement(loadImage("/ListIcones/06.png"));  
		lisst.addElement(loadImage("/ListIcones/05.png"));
        lisst.addElement(loadImage("/ListIcones/05.png"));
        
        lisst.addElement(loadImage("/ListIcones/04.png"));
        lisst.addElement(loadImage("/ListIcones/07.png"));
        
		setItemIcons(lisst);
        setCurrentIndex(1);
        setHeaderText("details text");
        setFooterRightText(Quran.instance.language.getString(34));
        // The screen makes itself current only when the inherited item list exists.
        if (getItems() != null) {
            Quran.instance.display.setCurrent(this);
        }

    }

    /**
     * Reads the lesson only while rawLines is null, so a later call just re-wraps and re-paginates
     * the cached records. Any read failure sends the user back to returnScreen with an error
     * alert.
     */
    private void loadAndPaginate() {
        if (rawLines == null) {
            
            InputStream is = null;
            DataInputStream in = null;
            FileConnection fc = null;
            // set when the read error was reported, the trailing marker is then kept
            boolean readFailed = false;
            
            try {
                // Without a leading slash, Class.getResourceAsStream resolves resourcePath
                // relative to this class's package.
                if (loadFromCard) {
                    // Is in JSR75 (in fileconnection api)                   
                    fc = (FileConnection) Connector.open(
                        System.getProperty("fileconn.dir.memorycard")+resourcePath, Connector.READ);
                        
                    if (fc.exists()) {                   
                        in = fc.openDataInputStream();
                    } else {
                        // A missing card file takes the same IOException path as a read error.
                        throw new IOException("no lesson file on the card");
                    }
                    loadFromCard = false;                    
                }
                else { 
                     
                    is = this.getClass().getResourceAsStream(this.resourcePath);                    
                    in = new DataInputStream(is);
                }                   
                rawLines = new Vector();
                
                String line = null;
                String record = null;
                // Each readUTF returns one record. If the stream ends before the '#' record, an
                // EOFException (an IOException) leads to the error path, and rawLines keeps the
                // records read so far.
                do{
                    record=in.readUTF();
                    System.out.println("temp value is :  "+record);
 
                    rawLines.addElement(record);
                    // The concatenation feeds only the debug print below; pagination uses rawLines
                    // alone.
                    line += record;
                    System.out.println(line);
                } while (!record.equals(String.valueOf('#')));
                
                                
            } catch (IOException e) {
                try {
                    // Leaves the screen before showing the alert. The short sleep gives the
                    // display change time to happen before the alert appears.
                    Quran.instance.display.setCurrent(returnScreen);
                    Quran.instance.pressLock = false;
                    Thread.sleep(100);
                    Quran.instance.showErrorAlert();
                    readFailed = true;
                } catch (InterruptedException ex) {
                    //Do nothing here...
                }
            } catch (SecurityException e) {
            	// Raised when the platform denies file access. An alert with title string 11 shows
            	// for two seconds, then returnScreen. readFailed stays false here.
            	Alert al = new Alert( Quran.instance.language.getString(11) ,
                        "خطأ ف القراءة" , null , AlertType.ERROR);
                        al.setTimeout(2000);
                Quran.instance.display.setCurrent(al , returnScreen);
            } finally {
                // fc, is and in are each closed when set. The card path leaves is null and the
                // resource path leaves fc null.
                try {
                    if (fc != null) {
                        fc.close();
                    }
                    if (is != null) {
                        is.close();
                    }
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            
            // The loop stops at the first '#', so the marker is the only element equal to itself.
            // removeElement therefore drops exactly that trailing record.
            if (rawLines != null && !readFailed) {
						 rawLines.removeElement(rawLines.lastElement());
                
            }
            
            
        }

        // Reached when no Vector was ever created. The user is sent back without paginating, so
        // wrappedLines stays null.
        if (rawLines == null) {
            try {
                Quran.instance.display.setCurrent(returnScreen);
                Quran.instance.pressLock = false;
                Thread.sleep(100);
                Quran.instance.showErrorAlert();
            } catch (InterruptedException ex) {
            //Do nothing here...
            }
            return;
        }

        wrappedLines = new Vector();
        String line;

        lineHeight = lineFont.getHeight();
        // With the margin of 7, a 240-pixel-wide screen gives textWidth 221, and lines are wrapped
        // to 216.
        textWidth = getWidth() - 5 - 2 * margin;
        for (int i = 0; i < rawLines.size(); i++) 
        {
	        try 
	        {
	            line = ((String) rawLines.elementAt(i)).replace('\t', ' ');
	            // Tabs become spaces before wrapping. A line whose wrap throws ContentException
	            // adds no wrapped lines at all.
	            String[] result = textWrapper.wrapLines(line, textWidth - 5);
	            for (int s = 0; s < result.length; s++)
	            {
	                wrappedLines.addElement(result[s]);
	            }
	            
            } catch (ContentException ex) {

                ex.printStackTrace();
            }
        }
        
        currentPage = 0;
        
        // the height of the displaying area / height of one text line
        linesPerPage = (getHeight()- headerHeight - footerHeight -
                            2 * margin) / lineHeight;

        // Ceiling division. A 320-pixel screen with 16-pixel lines gives (320-42-26-14)/16 = 14
        // lines per page, and 30 wrapped lines give 30/14 + 1 = 3 pages.
        int remainder = wrappedLines.size() % linesPerPage;
        if (remainder > 0) {
            pageCount = (wrappedLines.size() / linesPerPage) + 1;
        } else {
            pageCount = wrappedLines.size() / linesPerPage;
        }
        // Math.max keeps an empty lesson (pageCount 0) from dividing by zero. A 200-pixel
        // indicator with 3 pages gives a 66-pixel step.
        indicatorStep = pageIndicator.getHeight() / Math.max(pageCount, 1) ;
    }

     /**
      * Draws the visible rows of the inherited item list below the 42-pixel header. In icon mode
      * each item is an image; in ANSI mode each item is drawn as text with an optional icon.
      */
     public final void paintItems(Graphics g) {

        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));

		int y = 0 , x = 5 , firstIndex = 0 ;
	
		if ( getViewMode() == VIEW_MODE_ICON) 
		{
			 // Centres a block four images tall, using the height of item 0, in the space between
			 // the 42-pixel header and the 26-pixel footer.
			 y = 42 + ( getHeight() - 42 - 26 - 
				(((Image)getItems().elementAt(0)).getHeight() * 4) ) / 2  ;
			x = getWidth()/2 ;
			}
		  if ( getViewMode() == VIEW_MODE_ANSI)     y = 42 +( getItemHeight() - g.getFont().getHeight() ) / 2 ;

	    g.setColor(231, 225, 132);
		// Highlights the selected row. Its offset is the row's position relative to the first
		// visible row.
		fillShade(g, 0 , 42 + (getCurrentIndex() - getFirstVisible()) * getItemHeight() , getWidth() , getItemHeight());

			
        if ( getItems() != null) 
        {

			// The loop runs from firstVisible-1 up to, but not including, lastVisible. If this
			// start is negative, the index >= 0 test ends the loop at once and nothing is drawn.
			firstIndex = getFirstVisible() - 1;             
			
			for (int index = firstIndex; index < getLastVisible() && index >=  0 ; index++ )
			{
				if ( getItems().elementAt(index) == null ) { } else
				{
	
					if (  getViewMode() == VIEW_MODE_ICON)
					{
						g.drawImage((Image) getItems().elementAt(index) , x  , y , Graphics.TOP | Graphics.HCENTER);
																				
						if (getItemIcons() != null)  
						{
							if ( getDirection() == 1) 
								g.drawImage((Image) getItemIcons().elementAt(index) , 0 , y , Graphics.TOP | Graphics.LEFT);
							
							else
								g.drawImage((Image) getItemIcons().elementAt(index) , getWidth() , y , Graphics.TOP | Graphics.RIGHT);
						}
						
						y += ((Image)getItems().elementAt(index)).getHeight() ;
					}  
					
					else if ( getViewMode() == VIEW_MODE_ANSI ) 
					{
						g.setColor(47,57,7);
						String lessonText = getItems().elementAt(index).toString();
						 
						// Direction 1 anchors text and icons on the left edge; any other value
						// anchors them on the right edge, with the same 30-pixel text offset.
						if ( getDirection() == 1) 
						{
							setTextOffset(30);
							g.drawString( lessonText , getTextOffset() + 5 , y , Graphics.TOP | Graphics.LEFT);
						}
						
						else
						{
							setTextOffset(30);
							g.drawString( lessonText , 
										 getWidth() - getTextOffset() - 5, y ,Graphics.TOP|Graphics.RIGHT);
						}
						
						Image icon ;
						 
						if ( getItemIcons() != null && getItemIcons().size() != 0)
						{
							icon = (Image) getItemIcons().elementAt(index) ;
							
							if ( icon != null )
							{
								// The icon is raised 6 pixels so it lines up with the text
								// baseline of the row.
								if ( getDirection() == 1) g.drawImage(icon , 0 , y - 6 ,  Graphics.TOP | Graphics.LEFT);
								else g.drawImage(icon , getWidth() , y - 6 , Graphics.TOP | Graphics.RIGHT);
							}
						}
							  
						y += getItemHeight();
					}
				}

				
			}
					
        }
     }
     
    /**
     * Paint the scroll bar
     */
    protected final void paintScrollBar(Graphics g) {

    	// The thumb position grows with the selected index. With index 3, a 20-pixel indicator and
    	// scale 1.0, it sits at 44 + 2*20 = 84.
    	int thumbY = (int)(44.0 + ((getCurrentIndex() - 1) * getIndicatorImage().getHeight()) / getScale());
    	// Direction 2 draws the bar on the left edge; other values draw it on the right edge.
    	if ( getDirection() == 2 ) 
    	{
			if ( getScrollBackgroundImage() != null)	g.drawImage(getScrollBackgroundImage(), 0 , 50 , Graphics.TOP | Graphics.LEFT);
	    	if ( getIndicatorImage() != null) g.drawImage(getIndicatorImage() , 1 , thumbY , Graphics.TOP | Graphics.LEFT);
		}
    	else 
    	{
			if ( getScrollBackgroundImage() != null)	g.drawImage(getScrollBackgroundImage(), getWidth() , 50 
						 				, Graphics.TOP | Graphics.RIGHT);
	    	if ( getIndicatorImage() != null) g.drawImage(getIndicatorImage() , getWidth() -1 , thumbY , Graphics.TOP | Graphics.RIGHT);
		}
     }
     
    /**
     * Sets how many rows fit between header and footer, then crops the indicator image to one
     * item's share of its height.
     */
    protected final void layoutScrollBar() {
		
		setVisibleCount((getHeight() - 42 - 26) / getItemHeight());
		
        if (getItems().size() != 0) 
        {
			int barImageHeight = getIndicatorImage().getHeight();
			int listSize = getItems().size();
			int onePartHeight = 0;
			
			// A single item gets a thumb almost the full track height. Otherwise, a 120-pixel
			// indicator with 6 items gives a 20-pixel thumb.
			if ( getItems().size() == 1 )  onePartHeight = getScrollBackgroundImage().getHeight() - 15;
			else		 		    onePartHeight = getIndicatorImage().getHeight() / getItems().size();
			
            setScale(1.0);
			setIndicatorImage(Image.createImage(getIndicatorImage(), 0 , 0 , getIndicatorImage().getWidth() ,onePartHeight, Sprite.TRANS_NONE));
        }
    }
     
    public final void paint(Graphics g) {

    	//fill the background
        g.setColor(243, 243, 209);
		g.fillRect(0, 0, getWidth(), getHeight());
        
		 g.setColor(94, 89, 4);
		 g.fillRect(0 , 0 , getWidth() , headerHeight );// to draw the header
		 g.fillRect(0 , getHeight() - footerHeight , getWidth() , footerHeight ); // to draw the footer
		 
        paintHeader(g);
		
		// The list scroll bar is drawn only when there are more items than visible rows.
		if ( getItems() != null && getItems().size() > getVisibleCount() ) paintScrollBar(g);
        
        // Returns before pressLock is set again, so keys stay locked while the lesson is missing.
        if (rawLines == null ) {
            Quran.instance.showErrorAlert(returnScreen);
            return;
        } else {
            
            // Recropped on every paint so the thumb height follows the latest indicatorStep.
            scaledScrollImage = Image.createImage(pageIndicator, 0 ,
                                          0 , pageIndicator.getWidth(),
                                          indicatorStep, Sprite.TRANS_NONE );
    		                                                       

            if (rightToLeft) {

                // In right-to-left layout the track is on the left, and the thumb moves down one
                // step per page.
                g.drawImage(scrollImage, 0 , headerHeight, Graphics.TOP | Graphics.LEFT);

                g.drawImage(scaledScrollImage, 2 ,
                            headerHeight + (indicatorStep * currentPage),
                            Graphics.TOP | Graphics.LEFT);
            } else {

                g.drawImage(scrollImage, getWidth() - 7 , headerHeight,
                            Graphics.TOP | Graphics.LEFT);

                g.drawImage(scaledScrollImage, getWidth() - 5 ,
                            headerHeight + (indicatorStep * currentPage),
                            Graphics.TOP | Graphics.LEFT);
            }
    
            g.setColor(0x000000);
            g.setFont(lineFont);
            int firstLine = currentPage * linesPerPage;
            int lineGap ;
       		// Spreads the leftover height evenly between lines. At 320 pixels high with 14 lines
       		// of 16 pixels, (320-42-26-7-224)/14 gives a 1-pixel gap.
       		lineGap =   getHeight() - headerHeight - footerHeight - margin  -
					linesPerPage * lineFont.getHeight();
       		
       	 	lineGap /= linesPerPage;
            int y = 3 + headerHeight ;
            
            for (int i = firstLine; i < (currentPage + 1) * linesPerPage &&
                    i < wrappedLines.size(); i++) {

				String t = null;
                try {

	                // Justification is skipped only for language 0 when langKey matches string 19.
	                // In every other case each line is stretched to the wrap width.
	                if ( LanguageStore.language == 0 && langKey.equalsIgnoreCase(Quran.instance.language.getString(19) ) )
	                {
	                	t = (String) wrappedLines.elementAt(i);
	                }
	                
	                else
	                {
	                    t = textWrapper.justify(
	                            (String) wrappedLines.elementAt(i), textWidth - 5);
	                }
	                                
                } catch (ContentException ex) {
                    ex.printStackTrace();
                    // If justification fails, the wrapped line is drawn as it is.
                    t = (String) wrappedLines.elementAt(i);
                }

                if (rightToLeft) {

                    // A leading space left by wrapping is dropped so the line sits flush against
                    // its anchor edge.
                    if (t.length() > 0 && t.charAt(0) == ' ') {

                        g.drawString(t.substring(1), textWidth + 8, y,
                                     Graphics.TOP | Graphics.RIGHT);
                    } else {

                        g.drawString(t, textWidth + 8, y,
                                     Graphics.TOP | Graphics.RIGHT);
                    }
                } else {
                    if (t.length() > 0 && t.charAt(0) == ' ') {

                        g.drawString(t.substring(1), 15, y,
                                     Graphics.TOP | Graphics.LEFT);
                    } else {

                        g.drawString(t, 15, y, Graphics.TOP | Graphics.LEFT);
                    }
                }
                y += lineFont.getHeight() + lineGap;
            }
        }
        // Re-enables key handling. keyPressed clears this flag, so the next key is accepted only
        // after this paint completes.
        Quran.instance.pressLock = true;
    }

   protected final void onFirePressed() { }

   protected final void onLeftSoftKey() { }
     
   protected final void onRightSoftKey() { 
		
		// Frees the inherited images before returning to the previous screen.
		releaseImages();
		Quran.instance.display.setCurrent(returnScreen);
    }
    
   /**
    * lessonNumber must parse as an integer; a non-numeric value makes Integer.parseInt throw.
    */
   protected final void showLessonList() {
	    
	  // Show the lesson list
	  Quran.instance.display.setCurrent(new LessonList(returnScreen, 2, Integer.parseInt(lessonNumber)));
   }
   
    /**
     * Active only in Arabic; onRightKey handles the other languages, so only one of the two keys
     * opens the examples.
     */
    public final void onLeftKey() {
	    if ( LanguageStore.language == LanguageStore.ARABIC)
		{
			// check if the lesson has-examples
	  		FileConnection connection = null;
	  			
			// A lesson has examples when a "titles" file exists under its EX folder on the memory
			// card.
			String path = new StringBuffer().
				append(System.getProperty("fileconn.dir.memorycard"))
										.append("ASGAQuran/Rules/EX/")
										.append(lessonNumber)
										.append("/titles").toString();
										
			try
			{
				// The connection is closed before any screen change, and existence is kept in a
				// local variable.
				connection = (FileConnection) Connector.open( path , Connector.READ);
				boolean exists = connection.exists();
				connection.close();
				
				if ( exists )
				{
					Quran.instance.display.setCurrent(new LessonList(returnScreen, 2, Integer.parseInt(lessonNumber)));
				}
				else
				{
					try 
					{
						// With no examples, the screen returns to returnScreen and then shows the
						// message.
						Quran.instance.display.setCurrent( returnScreen);
            			Quran.instance.pressLock = false;
            			Thread.sleep(100);
	                	Quran.instance.showErrorAlert( LanguageStore.language == LanguageStore.ARABIC ? "لا يوجد أمثلة لهذا الدرس" : "No examples for this lesson");
					} catch ( InterruptedException e ) { e.printStackTrace();}
				}
				

			}
			catch ( IOException e )
			{
				// An I/O or permission failure keeps this screen current and shows the generic
				// error.
				try{
				Quran.instance.display.setCurrent(this);
				Quran.instance.pressLock = false;
	            Thread.sleep(100);
	            Quran.instance.showErrorAlert();
				} catch ( InterruptedException e2 ) {return;}
			} 
			catch ( SecurityException e )
			{
				try{
				Quran.instance.display.setCurrent(this);
				Quran.instance.pressLock = false;
	            Thread.sleep(100);
	            Quran.instance.showErrorAlert();
				} catch ( InterruptedException ee ) {return;}
			}
		
		}
    }
   
    /**
     * Mirrors onLeftKey for non-Arabic languages. Here an IOException is only printed and the
     * screen stays as it is.
     */
    public final void onRightKey() {
	    if ( LanguageStore.language != LanguageStore.ARABIC)
		{
				// check if the lesson has-examples
	  			FileConnection connection = null;
	  			
				String path = new StringBuffer().
							append(System.getProperty("fileconn.dir.memorycard"))
													.append("ASGAQuran/Rules/EX/")
													.append(lessonNumber)
													.append("/titles").toString();
				
				try
				{
					
					connection = (FileConnection) Connector.open( path , Connector.READ);
					boolean exists = connection.exists();
					connection.close();
					
					if ( exists )
					{
						Quran.instance.display.setCurrent(new LessonList(returnScreen, 2, Integer.parseInt(lessonNumber)));
					}
					
					else
					{
						try
						{
							Quran.instance.display.setCurrent( returnScreen);
		            		Quran.instance.pressLock = false;
		            		Thread.sleep(100);
		            		Quran.instance.showErrorAlert( LanguageStore.language == LanguageStore.ARABIC ? "لا يوجد أمثلة لهذا الدرس" : 
								"No examples for this lesson" );
			            }  catch ( InterruptedException e ) { e.printStackTrace();}
					}
				}
				catch ( IOException e ){ e.printStackTrace(); } 
				catch ( SecurityException e )
				{
					try{
					Quran.instance.display.setCurrent(this);
					Quran.instance.pressLock = false;
		            Thread.sleep(100);
		            Quran.instance.showErrorAlert();
					} catch ( InterruptedException e2 ) {return;}
				}
				
		}
    }
   
    /**
     * Keys are ignored until paint sets pressLock again. The lock is cleared first, so cases that
     * repaint rely on paint to unlock, while other keys unlock at once through the default case.
     */
    public final void keyPressed(int key) {
                
        if ( Quran.instance.pressLock ) 
	    {
			Quran.instance.pressLock = false ;
			
			switch( key ) 
			{
			case -1 :
				
				// Paging is clamped. On page 0 of 3, -1 stays at 0; on page 2, -2 stays at 2. A
				// repaint happens either way.
				if (currentPage > 0) currentPage--;
                repaint();
	            
			break;

			case -2 :
			
				if (currentPage < pageCount - 1) currentPage++;
                repaint();	  
            
			break;
			
			case -6 :
				repaint();
			break;
			
			case -3 : 
				onLeftKey();
				repaint();
			break;
			
			case -4 : 
				onRightKey() ;
				repaint();
	            
			break;
			
			// Any other key, including -7, restores the lock so input is not blocked.
			default : Quran.instance.pressLock = true ;
	        break;
			}
			
			// Checked after the switch. It drops the lesson data and the indicator image, then
			// returns to returnScreen; the instance is not reused after this.
			if (key == -7 ) 
			{
				pageIndicator = null;
	            wrappedLines = null;
	            rawLines = null;
	            textWrapper = null;
		        java.lang.System.gc();
		
		        Quran.showOptionMenuInTextDisplayer = false ;
	            Quran.instance.display.setCurrent(returnScreen);
			}
			
		}
	    
    }
}
