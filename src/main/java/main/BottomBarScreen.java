/*
 * Draws the shared frame for list screens that carry a two-tab bar: a white background, the tab
 * bar and a background image under the header, and a footer strip with left, right and centre
 * texts. The bar is built in the constructor and dropped by releaseImages. paintHeader reads every
 * image from Quran.instance.imageStore on each call and skips any part whose image is not loaded.
 */
package main;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public abstract class BottomBarScreen extends ScrollListCanvas
{
  private CommandBar bar;

  /**
   * selectedTab becomes the bar's 1-based selected tab and mode picks its label pair.
   */
  public BottomBarScreen(String label, int selectedTab, int mode)
  {
    // Built before initDirection runs; CommandBar's constructor reads the tab header image's size,
    // so that image must already be loaded.
    this.bar = new CommandBar(label, selectedTab, mode);
    super.initDirection();
    this.titleFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
  }

  public final void releaseImages() { this.bar = null;

    super.releaseImages();
  }

  protected final void paintHeader(Graphics g) {
    g.setColor(255, 255, 255);
    g.fillRect(0, 0, getWidth(), getHeight());

    if (Quran.instance.imageStore.getHeaderImage() != null) {
      this.bar.draw(g);

      if (Quran.instance.imageStore.getBgImage() != null) {
        g.drawImage(Quran.instance.imageStore.getBgImage(), 0, Quran.instance.imageStore.getHeaderImage().getHeight(), Graphics.TOP | Graphics.LEFT);
      }

    }

    if (Quran.instance.imageStore.getFooterImage() != null) {
      g.drawImage(Quran.instance.imageStore.getFooterImage(), getWidth() / 2 - 
        Quran.instance.imageStore.getFooterImage().getWidth() / 2, getHeight() - 
        Quran.instance.imageStore.getFooterImage().getHeight(), Graphics.TOP | Graphics.LEFT);
    }

    g.setColor(255, 255, 255);
    g.setFont(this.titleFont);
    if (Quran.instance.imageStore.getFooterImage() != null) {
      // Each footer text is vertically centred on the footer strip: with screen height 320, footer
      // height 40 and font height 16, the top is 320 - 20 - 8 = 292.
      g.drawString(getFooterLeftText(), 5, getHeight() - 
        Quran.instance.imageStore.getFooterImage().getHeight() / 2 - g.getFont().getHeight() / 2, Graphics.TOP | Graphics.LEFT);
      g.drawString(getFooterRightText(), getWidth() - 5, getHeight() - 
        Quran.instance.imageStore.getFooterImage().getHeight() / 2 - g.getFont().getHeight() / 2, Graphics.TOP | Graphics.RIGHT);
    }

    g.setFont(this.titleFont);
    // Like the side texts, drawn only when the footer image is loaded.
    if (Quran.instance.imageStore.getFooterImage() != null) {
      g.drawString(getCenterText(), 
        getWidth() / 2 - g.getFont().stringWidth(getCenterText()) / 2, getHeight() - 
        Quran.instance.imageStore.getFooterImage().getHeight() / 2 - g.getFont().getHeight() / 2, Graphics.TOP | Graphics.LEFT);
    }
  }
}
