/*
 * Shows a text article as fixed-height pages on a full-screen canvas. The constructor loads the
 * scrollbar images and calls layoutLines. layoutLines reads the raw lines once through loadLines,
 * from a FileConnection or a bundled resource. It then wraps each line with ArabicJustifier and
 * works out the lines per page, the page count and the scroll thumb height. keyPressed moves the
 * static currentPage and paint draws that page, while a lock flag set by onStateChanged blocks
 * paging.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.LanguageStore;
import main.ListStateListener;
import main.Quran;
import main.QuranPageCanvas;

public class ArticleScreen extends Canvas implements CommandListener, ListStateListener
{
    /**
     * Pixel heights of the header and footer bands; footerHeight is 26. layoutLines uses them to
     * size the text area and paint uses them to place text.
     */
    private int   headerHeight   = 42;
    private int   footerHeight   = 40 - 14;
    private String  title   = "";

    /**
     * Shared by every instance; its height is the line height for layout and the base vertical
     * step in paint.
     */
    private static Font    textFont        = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

    private int				linesPerPage;
    /**
     * Static, so it is shared by all instances; layoutLines resets it to 0, so each new screen
     * opens on its first page.
     */
    private static int      currentPage;
    private int             pageCount;
    private Image           scrollBackground, indicator, thumb;
	private static int margin = 7;
    /**
     * lines holds the wrapped display lines, rawLines the lines as read; rawLines is loaded only
     * while it is null and then reused.
     */
    private Vector   lines             = null;
    private Vector   rawLines          = null;
    private int             textWidth, lineHeight, thumbHeight;
    private String  filePath;
    private ArabicJustifier textWrapper;
    protected boolean 		rightToLeft;
    private LanguageStore   language;
    private Displayable          parent;
    /**
     * loadLines clears this after the file attempt, so any later load goes through
     * getResourceAsStream with the same path.
     */
    private boolean         fromFile;
    /**
     * While true, keyPressed ignores paging and handles only the two soft keys.
     */
    private boolean         locked;
    
    public ArticleScreen(String path, Displayable parent, String title, boolean fromFile, boolean titleVisible, int fromPage, String startLine)
    {
        this.parent = parent;
        this.title = title;
        this.language = Quran.instance.language;
        textWrapper = new ArabicJustifier();
        rightToLeft = true;
        
		filePath = path;
		this.fromFile = fromFile;
        try
        {
            // Images come from the root of the application jar; a failure is only printed, and the
            // fields stay null.
            this.scrollBackground = Image.createImage("/" + "az_scroll_bg.png");
            this.indicator = Image.createImage("/" + "az_scroll_indicator.png");
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        // Set before layoutLines so that getWidth and getHeight report the full screen it lays out
        // against.
        setFullScreenMode( true );
        Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		String language[] =  { 	new String(Quran.instance.language.getString(81)),
			new String(Quran.instance.language.getString(82)),
			new String(Quran.instance.language.getString(19)),
			new String(Quran.instance.language.getString(83))
	};
        layoutLines();
    }

	/**
	 * Listener callback: stores the lock state and repaints.
	 */
	public final void onStateChanged(boolean locked)
	{
		this.locked = locked;
		repaint();
	}
    
    /**
     * Loads the article file line by line into a Vector.
     * Reading stops at a line holding "*", which is removed again.
     * 
     * @return A Vector containing each line of the article.
     */
    private Vector loadLines()
    {
        Vector lines = new Vector();
        InputStream fin = null;
        DataInputStream dis = null;
        FileConnection fc = null;
        // If the open fails or the file is missing, dis stays null. If opening the stream fails,
        // the display returns to parent, pressLock is cleared and an error alert is shown after a
        // short pause.
        if(fromFile){
        	try {
				fc = (FileConnection) Connector.open(filePath,Connector.READ);
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				if(fc != null && fc.exists()){
					try {
							dis = fc.openDataInputStream();
					} catch (IOException e) {
						try {
							Quran.instance.display.setCurrent(parent);
							Quran.instance.pressLock = false;
							Thread.sleep(100);
							Quran.instance.showErrorAlert(parent);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
					}
						
				}
				fromFile = false;
        }
        else {
				fin = getClass().getResourceAsStream(filePath);
				dis = new DataInputStream(fin);
        }
        try
        {
            
            String line = null;
            String tmdata=null;
            // Each readUTF takes one length-prefixed modified UTF-8 record. Reading ends at a "*"
            // record, at end of stream or at any exception, keeping the lines read so far. Without
            // a stream, the first read throws and the list stays empty.
            do
            {
                line = dis.readUTF();
                lines.addElement(line);
                tmdata+=line;
            }
            while(!line.equals(String.valueOf('*')));
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            // Each close has its own try, so a failing close does not skip the ones after it.
            try
            {
                if(fc != null)
                    fc.close();
            }
            catch(IOException ioex)
            {
                ioex.printStackTrace();
            }
            try
            {
                if(fin != null)
                    fin.close();
            }
            catch(IOException ioex)
            {
                ioex.printStackTrace();
            }
            try
            {
                if(dis != null)
                    dis.close();
            }
            catch(IOException ioex)
            {
                ioex.printStackTrace();
            }
        }

        // After a normal read the last element is the "*" terminator. It is also the only "*", so
        // removeElement drops exactly that entry, and nothing when no terminator was read.
        lines.removeElement(String.valueOf('*'));
        return lines;
    }

    /**
     * Wraps the lines that were loaded from the article.
     * 
     */
    private void layoutLines()
    {
		// Pauses the parent's auto scroll while the article is shown; the right soft key in
		// keyPressed restarts it.
		if(parent instanceof QuranPageCanvas)
			if(Quran.instance.optionClicked)
			{
				((QuranPageCanvas)parent).stopAutoScroll();
				Quran.instance.optionClicked = false;
			}
			
		if ( rawLines == null )
            this.rawLines = loadLines();
        
        lines = new Vector();
        lineHeight = textFont.getHeight();
        // Leaves 5 pixels plus both margins: a 240-pixel-wide screen gives 240-5-14 = 221, and
        // wrapLines gets 216.
        textWidth = getWidth() - 5 -2 * margin;
        for ( int i = 0; i < rawLines.size(); i++ )
        {
            try
            {
                // Tabs become spaces before wrapping; a line that wrapLines rejects with
                // ContentException is dropped from the layout.
                String line = ((String)rawLines.elementAt(i)).replace('\t', ' ');
                String [] brokenup = textWrapper.wrapLines(line, textWidth - 5);
                for ( int j = 0; j < brokenup.length; j++ )
                {
                    lines.addElement( brokenup[j] );
                }
            }
            catch(ContentException ex)
            {
                ex.printStackTrace();
            }
        }
        currentPage = 0;
        // Integer division keeps only whole lines: height 320 gives 320-42-26-14 = 238, and at
        // lineHeight 16 that is 14 lines.
        linesPerPage = ( getHeight() - headerHeight - footerHeight - 2 * margin ) / lineHeight;
        
        // Rounds up so a partial last page counts: 25 lines at 10 per page gives 3 pages. An
        // empty article still has one page.
        if ( (lines.size() % linesPerPage) > 0 || lines.size() == 0 )
            pageCount = (lines.size() / linesPerPage) + 1;
        else
            pageCount = lines.size() / linesPerPage;
        // Splits the indicator image height evenly among pages: 200 pixels over 3 pages gives 66
        // per page.
        thumbHeight = indicator.getHeight() / pageCount;
    }

/**
 * Codes -1 and -2 page up and down, and -6 and -7 are the soft keys. These are raw key codes, not
 * game actions.
 */
public void keyPressed(int keyCode)
{
	if(!locked)
	{
		switch(keyCode)
	    {
	        case -1: // up
	        	// The page stays within 0..pageCount-1; repaint runs after either key even when
	        	// the page did not change.
	        	if(currentPage > 0)
                    currentPage--;
	            	repaint();
	        	break;
	        case -2: // down
	            if(currentPage < pageCount - 1)
                    currentPage++;
	            	repaint();
	            break;
			default:
				break;
	    }
		
	    if ( keyCode == -7 ) // right soft key
	    {
	        // Drops the images, the text and the wrapper and requests garbage collection before
	        // handing the display back to parent.
	        scrollBackground = null;
	        this.thumb = null;
	        this.indicator = null;
	        this.lines = null;
	        this.rawLines = null;
	        this.textWrapper = null;
	        System.gc();
	        
	        
	        Quran.showOptionMenuInTextDisplayer = false;
	        
	        // Auto scroll restarts only for a QuranPageCanvas parent and only when autoScrollValue
	        // is positive.
	        if(parent instanceof QuranPageCanvas && Quran.instance.autoScrollValue > 0)
	        {
	            ((QuranPageCanvas)parent).startAutoScroll();
	        }
	        
	        Quran.instance.display.setCurrent(parent);
	        
	    }
	}
	else
	{
		// While locked, the left soft key reapplies the locked state and repaints, and the right
		// soft key keeps this screen current.
		if( keyCode == -6 ) // left soft key
        {
			onStateChanged(true);
        }
        else if( keyCode == -7 ) // right soft key
        {
            Quran.instance.display.setCurrent(this);
        }
	}
	
}
public final void onUpdate()
{
	
}


    public void commandAction(Command c, Displayable d) 
    {    	
    	// Acts only when pressLock is set and clears it first; a null command ends the
    	// application.
    	if(Quran.instance.pressLock)
    	{
    		Quran.instance.pressLock = false;
			if(c ==null)
	    	{
				Quran.instance.destroyApp(false);
	    		Quran.instance.notifyDestroyed();
	    		return;
	    	}
	    	
	    	if ( c == null )
	            Quran.instance.display.setCurrent(this);
	    	
    	}
    }


    /**
     * Paints the article
     * 
     */
    protected void paint(Graphics g)
    {
        g.setColor(243,243,209);
        // All three images are rebuilt from imageStore on every paint. The body starts below the
        // header and the footer is pinned to the bottom edge.
        Image bodyBackground = Image.createImage(Quran.instance.imageStore.getBgImage());
        Image header = Image.createImage(Quran.instance.imageStore.getHeaderImage());
        Image footer = Image.createImage(Quran.instance.imageStore.getFooterImage());
        g.drawImage(bodyBackground, 0, headerHeight, Graphics.TOP | Graphics.LEFT);
        g.drawImage(header, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.drawImage(footer, 0, getHeight()-footerHeight, Graphics.TOP | Graphics.LEFT);
        
        g.setColor(243,243,209);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        if ( rightToLeft )
            g.drawString(title, getWidth()- 5, headerHeight/2 - g.getFont().getHeight() / 2, Graphics.TOP | Graphics.RIGHT);
        else
            g.drawString(title, 5, headerHeight/2 - g.getFont().getHeight() / 2, Graphics.TOP | Graphics.LEFT);

        g.drawString(language.getString(34), getWidth() - 5, getHeight() - footerHeight + (footerHeight/2 -  g.getFont().getHeight() / 2), Graphics.TOP | Graphics.RIGHT);
		// The thumb is the top thumbHeight rows of the indicator, moved down one slot per page: at
		// thumbHeight 66 and page 2, y = 42+132 = 174.
		thumb = Image.createImage(indicator, 0, 0, indicator.getWidth(), thumbHeight, 0);
		if ( rightToLeft )
        {
        	
            g.drawImage(scrollBackground, 0, headerHeight, Graphics.TOP | Graphics.LEFT);
            g.drawImage(thumb, 2, headerHeight+thumbHeight * currentPage, Graphics.TOP | Graphics.LEFT);
        }
        else
        {
            g.drawImage(scrollBackground, getWidth() - 7, headerHeight, Graphics.TOP | Graphics.LEFT);
            g.drawImage(thumb, getWidth() - 5, headerHeight+thumbHeight * currentPage, Graphics.TOP | Graphics.LEFT);
        }
        
        g.setColor(0,0,0);
		g.setFont(textFont);

        int start = currentPage * linesPerPage;
        // Spare pixels below a full page are spread as extra space between lines. Only one margin
        // is subtracted here: 320-42-26-7-224 = 21, so lineSpace is 1.
        int leftOverHeight = (getHeight() - headerHeight - footerHeight - margin - linesPerPage * textFont.getHeight());
        int lineSpace = leftOverHeight/linesPerPage;
        int y = headerHeight + 3;
        // Draws from start up to, but not including, the next page's first line, and stops early
        // on a short last page.
        for (int i = start; i < ((currentPage + 1) * linesPerPage) && i < lines.size(); i++)
        {
            String line = null;
            try
            {
            	// When language 0 is active and the title matches string 19 (ignoring case), lines
            	// are drawn as wrapped; otherwise each line is justified to textWidth-5.
            	if(LanguageStore.language == 0 && title.equalsIgnoreCase(Quran.instance.language.getString(19)))
            	{
            		line = (String) lines.elementAt(i);
            	}
            	else
            	{
					line = textWrapper.justify((String) lines.elementAt(i), textWidth - 5);
            	}
            }
            catch(ContentException ex)
            {
                ex.printStackTrace();
            }
            
            if( rightToLeft )
            {
                // A leading space is dropped and the line is right-aligned at textWidth+margin+1,
                // which is 229 for textWidth 221.
                if(line.length() > 0 && line.charAt(0) == ' ')
                    line = line.substring(1);
                g.drawString(line, textWidth + margin+1, y, Graphics.TOP | Graphics.RIGHT);
            }
            else
            {
                if(line.length() > 0 && line.charAt(0) == ' ')
                    line = line.substring(1);
                g.drawString(line, 15, y, Graphics.TOP | Graphics.LEFT);
            }
            // Lines start at headerHeight+3 and move down by the font height plus lineSpace.
            y += textFont.getHeight();
            y += lineSpace;
        }
    }
    
}
