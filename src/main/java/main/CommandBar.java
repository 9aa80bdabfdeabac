/*
 * Paints a header bar with a title above a row of two tabs, the selected one drawn with the on
 * image, and back and forward arrows whose on or off images show whether a neighbouring tab
 * exists. Sizes come from the tab header image. Arabic switches to a right-to-left layout that
 * mirrors tab and title positions. draw sets Quran.instance.pressLock when it finishes.
 */
package main;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CommandBar
{
  private int    layout     = 1;
  private int    barWidth   = 0;
  private int    barHeight  = 0;
  private int    selected;
  private int    itemCount  = 2;
  private String title      = "";
  private Font   font       = null;
  private String[] labels;

  /**
   * selected is 1-based; mode 1 or 2 picks the label pair drawn on the two tabs.
   */
  public CommandBar(String title, int selected, int mode)
  {
    this.title = title;
    this.selected = selected;
    this.barWidth = Quran.instance.imageStore.getTapHeaderImage().getWidth();
    this.barHeight = Quran.instance.imageStore.getTapHeaderImage().getHeight();

    // Layout 2 is the mirrored right-to-left arrangement used for Arabic; any other language uses
    // layout 1.
    this.layout = (LanguageStore.language == LanguageStore.ARABIC ? 2 : 1);

    this.font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);

    if (mode == 1) {
      this.labels = new String[] { Quran.instance.language.getString(79),
          Quran.instance.language.getString(80) };
    }
     else if (mode == 2) {
      this.labels = new String[] { Quran.instance.language.getString(86),
          Quran.instance.language.getString(87) };
    }
  }

  public final void draw(Graphics g) {
    g.drawImage(Quran.instance.imageStore.getTapHeaderImage(), 0, 0, Graphics.TOP | Graphics.LEFT);
    // The first tab starts after a 6 px margin, the back arrow's width and a 5 px gap, so a 10 px
    // arrow gives x = 21; each tab then adds the tab width.
    int baseX = 6 + Quran.instance.imageStore.getLeftOffImage().getWidth() + 5;
    int baseY = this.barHeight - Quran.instance.imageStore.getTapOffImage().getHeight();
    // Arabic labels are moved 20 px further left on both layouts.
    int mirrorShift = LanguageStore.language == LanguageStore.ARABIC ? 20 : 0;
    for (int counter = 1; counter <= this.itemCount; counter++) {
      int spacer = counter == 2 ? 5 : 0;
      // Centres a 33 by 23 box inside the tab: a 73 px wide tab gives textX = 20.
      int textX = (Quran.instance.imageStore.getTapOffImage().getWidth() - 33) / 2;
      int textY = (Quran.instance.imageStore.getTapOffImage().getHeight() - 23) / 2;

      Image currentItem = null;
      if (counter == this.selected) {
        currentItem = Quran.instance.imageStore.getTapOnImage();
      }
      else {
        currentItem = Quran.instance.imageStore.getTapOffImage();
      }

      if (this.layout == 1) {
        g.drawImage(currentItem, baseX, baseY, Graphics.TOP | Graphics.LEFT);

        g.setFont(this.font);
        // In the left-to-right layout the second label sits an extra 10 px left, on top of the 5
        // px spacer.
        if (counter - 1 == 1)
          g.drawString(this.labels[(counter - 1)], baseX + textX - mirrorShift - spacer - 10, baseY + textY, Graphics.TOP | Graphics.LEFT);
        else
          g.drawString(this.labels[(counter - 1)], baseX + textX - mirrorShift - spacer, baseY + textY, Graphics.TOP | Graphics.LEFT);
      }
      else if (this.layout == 2) {
        // Anchor TOP|RIGHT puts the tab's right edge at barWidth - baseX, mirroring the
        // left-to-right position.
        g.drawImage(currentItem, this.barWidth - baseX, baseY, Graphics.TOP | Graphics.RIGHT);

        g.setFont(this.font);
        g.drawString(this.labels[(counter - 1)], this.barWidth - baseX - textX - mirrorShift - spacer, baseY + textY, Graphics.TOP | Graphics.LEFT);
      }

      baseX += Quran.instance.imageStore.getTapOffImage().getWidth();
    }

    Image backImage = null;
    Image forwardImage = null;
    // With two tabs, tab 1 lights only the forward arrow and tab 2 only the back arrow; a middle
    // tab would light both, and any other value leaves both off.
    if (this.selected == 1 && this.labels.length > 1) {
      backImage = this.layout == 1 ? Quran.instance.imageStore.getLeftOffImage() : 
        Quran.instance.imageStore.getLeftOffImage();

      forwardImage = this.layout == 1 ? Quran.instance.imageStore.getRightOnImage() : 
        Quran.instance.imageStore.getRightOnImage();
    }
    else if (this.selected > 1 && this.selected < this.labels.length) {
      backImage = this.layout == 1 ? Quran.instance.imageStore.getLeftOnImage() : 
        Quran.instance.imageStore.getLeftOnImage();

      forwardImage = this.layout == 1 ? Quran.instance.imageStore.getRightOnImage() : 
        Quran.instance.imageStore.getRightOnImage();
    }
    else if (this.selected > 1 && this.selected == this.labels.length) {
      backImage = this.layout == 1 ? Quran.instance.imageStore.getLeftOnImage() : 
        Quran.instance.imageStore.getLeftOnImage();

      forwardImage = this.layout == 1 ? Quran.instance.imageStore.getRightOffImage() : 
        Quran.instance.imageStore.getRightOffImage();
    }
    else {
      backImage = this.layout == 1 ? Quran.instance.imageStore.getLeftOffImage() : 
        Quran.instance.imageStore.getLeftOffImage();

      forwardImage = this.layout == 1 ? Quran.instance.imageStore.getRightOffImage() : 
        Quran.instance.imageStore.getRightOffImage();
    }

    // Arrows are centred vertically on the tab row, which fills the bottom of the bar.
    int ty = this.barHeight - Quran.instance.imageStore.getTapOffImage().getHeight() / 2 - backImage.getHeight() / 2;
    g.drawImage(backImage, 6, ty, Graphics.TOP | Graphics.LEFT);
    g.drawImage(forwardImage, this.barWidth - 6 - forwardImage.getWidth(), ty, Graphics.TOP | Graphics.LEFT);

    g.setColor(255, 255, 255);
    g.setFont(this.font);
    // The title is centred vertically in the band above the tab row, left-aligned, or
    // right-aligned for Arabic.
    if (this.layout == 1)
      g.drawString(this.title, 5, 
        (this.barHeight - Quran.instance.imageStore.getTapOffImage().getHeight()) / 2 - g.getFont().getHeight() / 2, Graphics.TOP | Graphics.LEFT);
    else {
      g.drawString(this.title, this.barWidth - 5, 
        (this.barHeight - Quran.instance.imageStore.getTapOffImage().getHeight()) / 2 - g.getFont().getHeight() / 2, Graphics.TOP | Graphics.RIGHT);
    }

    Quran.instance.pressLock = true;
  }
}
