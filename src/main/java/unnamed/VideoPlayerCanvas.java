/*
 * Plays one media file from a lesson folder on the memory card on a full-screen canvas, with a
 * Back command that stops playback and returns to parentScreen. startPlayback starts a
 * PlayerThread, which calls playMedia at once. The next showNotify calls wake, which triggers
 * another playMedia if the thread is already waiting. playMedia builds and prepares the Player on
 * its first successful run and afterwards only starts it again. Player events reach the event
 * thread through callSerially, and pressLock, shared through the Quran instance, gates key
 * handling between paints.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VideoControl;

import main.Quran;

public final class VideoPlayerCanvas extends Canvas implements CommandListener, PlayerListener  {
    
   private Displayable parentScreen;
   private String lessonName;
   private Command backCommand;
   private Player player;
   private boolean prepared;
   /**
    * Set by startPlayback and consumed by the first showNotify after it, so only one wake is sent
    * per start.
    */
   private boolean pendingStart = false;
   /**
    * Relative to the memory-card root; playMedia appends '/', lessonName, '/', fileName and
    * extension.
    */
   private String mediaDir ="ASGAQuran/Rules/EX";
	private String fileName;
	private String extension;
	private Font font ;	
   private PlayerThread playerThread;

   
   /**
    * Construction only prepares the thread and the commands; nothing plays until startPlayback is
    * called.
    */
   VideoPlayerCanvas(Displayable parentScreen, String lessonName, String title,String fileName, String extension) {
       this.parentScreen = parentScreen;
       this.lessonName = lessonName;
       setTitle("");
       playerThread = new PlayerThread(this);
       this.extension = extension;
       this.fileName = fileName;
       backCommand = new Command("Back", Command.BACK, 1);
      font  = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
      addCommand(backCommand);
       setCommandListener(this);
       
   }

   /**
    * Call this once: calling Thread.start on a thread that has already started throws
    * IllegalThreadStateException.
    */
   final void startPlayback() {
       playerThread.start();
       pendingStart = true;
   }

   public final void showNotify() {
       if(pendingStart) {
           pendingStart = false;
           playerThread.wake();
       }
   }

   public final void paint(Graphics g) {
     g.setColor(94,89,4);
       int x = 0;
       int y = 0;      
       
       int w = getWidth();
       int h = getHeight();
       // background
       g.setColor(243, 243, 209);
       g.fillRect(x, y, w, h);
       
       // draw top bar
       g.setColor(94, 89, 4);
       g.fillRect(x, y, w, 42);
 
   
       // draw bottom bar
       g.setColor(94, 89, 4);
       g.fillRect(x, h-26, w, 26);
       
       
       // draw lesson string
       if(extension.equals(".mp3"))
       {
       g.setFont(font);
       g.drawString(Quran.lessonAndEx, ((w/2)-( font.stringWidth(Quran.lessonAndEx.toString())/2)), h/2, Graphics.TOP|Graphics.LEFT);
       }

       // Each paint re-arms key handling, so keyPressed acts on at most one listed key code per
       // repaint.
       Quran.instance.pressLock = true;
   }

   public final void commandAction(Command c, Displayable d) {
       if(c == this.backCommand) {
           this.stopPlayback();
           Quran.instance.display.setCurrent(parentScreen);
       }
   }

   protected final void keyPressed(int keyCode) {
       if( Quran.instance.pressLock )
       {
          Quran.instance.pressLock = false;
         // For example, code -6 clears pressLock and repaints, and that repaint sets it again.
         // Code -5 leaves it cleared until a later paint. Any code not listed sets it straight
         // back.
         switch(keyCode){
          case -7:
          	     return;
          case -6:
          	     this.repaint();
          	     return;
          case -5:
          	     return;
          case -4:
          	     this.repaint();
          	     return;
          case -3:
          	     this.repaint();
          	     return;
          case -2:
          	     return;
          case -1:
          	     return;
          default:
          	     // other keys leave input unlocked
          	     Quran.instance.pressLock = true;
          	     return;
        } 
       }
   }

   
   
   
   final void playMedia() {
       try {
           // Builds a Player only when none is prepared; later calls with a live prepared player
           // skip to the start step below.
           if(!((this.prepared) && (this.player != null))) {
               try {
                   prepared = false;
               	if (lessonName!= null) {
                       // create the Player
                   this.player =
                   	Manager.createPlayer(
                           
                               System.getProperty("fileconn.dir.memorycard") +mediaDir+"/"+lessonName+"/"+fileName+extension);
                       this.player.addPlayerListener(this);
                       this.player.prefetch();
                       this.player.realize();
                       // VideoControl is null for sources with no video, so audio files skip the
                       // display setup.
                       VideoControl vc = (VideoControl)this.player.getControl("VideoControl");
                       // telling the VideoControl to draw the Video 
                       if (vc != null) {
                           // USE_DIRECT_VIDEO renders onto the given canvas, which is why this
                           // canvas is passed.
                           vc.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, this);
                           vc.setDisplayFullScreen(true);
                           vc.setVisible(true);
                       }
                       this.prepared = true;
               	}
               }catch (SecurityException se) {
               	Quran.instance.pressLock = false;
               	Quran.instance.display.setCurrent(this);
               	
               	try {
		            Thread.sleep(500);
		          } catch (InterruptedException e1) {}
    
                   Quran.instance.showErrorAlert();
               	
                   Quran.instance.pressLock = true;
               }catch (IOException je) {
               	stopPlayback();
               	Quran.instance.pressLock = false;
               	Quran.instance.display.setCurrent(this);
               	try {
		            Thread.sleep(500);
		          } catch (InterruptedException e1) {}
    
                   Quran.instance.showErrorAlert();
               	
                   Quran.instance.pressLock = true;
               }catch (MediaException me) {
                   stopPlayback();
               }catch(Exception e){
               	stopPlayback();
               } 
           }
           // now we are at least prepared and can start the player
           // check player state
           int state = this.player.getState();
           // Moves the player one step forward from its current state before start(). start()
           // itself also realizes and prefetches as needed, so a REALIZED player is prefetched
           // here and then started.
           switch(state) {
               case Player.CLOSED:
                   this.player.prefetch();
                   break;
               case Player.UNREALIZED:
                   this.player.realize();
                   break;
               case Player.REALIZED:
                   this.player.prefetch();
                   break;
           }
           this.player.start();
       }catch(MediaException me) {
           stopPlayback();
       } catch(SecurityException se){
           stopPlayback();
       } catch(Exception je){	
           // When lessonName is null no player is created, so getState throws
           // NullPointerException. This handler then calls stopPlayback, which does nothing while
           // player is null.
           stopPlayback();
       }
   }

   /**
    * The thread is shut down before the player is closed, so a later wake no longer calls
    * playMedia. With no player, this method does nothing and leaves the screen unchanged.
    */
   final void stopPlayback() {
       if(this.player != null) {
           playerThread.shutdown();
           this.player.close();
           this.player = null;
           Quran.instance.display.setCurrent(parentScreen);
       }
       
   }

   /**
    * The media framework calls this on its own thread. callSerially queues a PlayerRunnable to run
    * on the display's event thread, in order with paint and key events.
    */
   public final void playerUpdate(Player p, String event, Object eventData) {
       Display d = Display.getDisplay(Quran.instance);
       d.callSerially(new PlayerRunnable(this, p, event, eventData));
   }
}
