/*
 * Overlays a number-entry panel on a MenuCanvas so the user can jump to an entry by its number.
 * Keys other than -6 and -7 go to the TextInputField. On -6 the typed number is checked against
 * the menu's item count, then either selected in the menu or answered with an error alert. On -7
 * one character is deleted, or the popup is closed when the field is empty. Only the area from y =
 * 200 down is painted, and each key press ends in a repaint.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.LanguageStore;
import main.Quran;

public final class NumberSearchCanvas extends Canvas {
    private TextInputField numberField;
    private int bottomBarHeight = 26;
    private Displayable previousScreen;
    private LanguageStore language = Quran.instance.language;
    private Alert alert;
    private Image searchImage;

    public NumberSearchCanvas(Displayable previousScreen) {
        setFullScreenMode(true);
        try {
            this.searchImage = Image.createImage("/az_search_text.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The field sits at (0, 230), the same spot as searchImage, and paint draws it after the
        // image so it lands on top.
        this.numberField = new TextInputField(0, 230, 220, 25, 10,
                "num");
        this.previousScreen = previousScreen;
    }

    /**
     * Errors use title string 11 and last 3000 ms. Setting an Alert alone makes the display return
     * to this canvas when it ends.
     */
    private Displayable createErrorAlert(String message) {
        alert = new Alert(language.getString(11), message, null, AlertType.ERROR);
        alert.setTimeout(3000);
        return alert;
    }

    protected final void keyPressed(int keyCode) {
        if (keyCode == -6) {
            if (numberField.getText().length() != 0) {
                int val = Integer.parseInt(numberField.getText());
                // The previous screen must be a MenuCanvas, because it is cast here before any
                // instanceof test.
                MenuCanvas menuCanvas = (MenuCanvas) previousScreen;
                int count = menuCanvas.getItems().size();
                // The length test repeats the outer check and is always false here, so only a
                // value outside 1..count leads to the alert.
                if (numberField.getText().length() == 0 || val < 1 || val > count) {
                    if (val < 1 || val > count) {
                        Quran.instance.display.setCurrent(createErrorAlert(LanguageStore.language == LanguageStore.ARABIC
                                ? Quran.instance.language.getString(51)
                                : "Number doesn\'t match the search result number"));
                    }
                } else if (previousScreen instanceof MenuCanvas) {
                    menuCanvas = (MenuCanvas) previousScreen;
                    // The number is passed as typed, 1-based: with 12 items, 7 selects entry 7,
                    // while 0 or 15 raise the alert.
                    menuCanvas.setSelected(Integer.parseInt(numberField.getText()));
                    menuCanvas.setPopupVisible(false);
                }
            } else {
                Quran.instance.display.setCurrent(createErrorAlert(LanguageStore.language == LanguageStore.ARABIC
                        ? "من فضلك ادخل الرقم"
                        : "Please enter a number"));
            }
        } else if (keyCode == -7) {
            if (numberField.getText().length() == 0) {
                if (previousScreen instanceof MenuCanvas) {
                    ((MenuCanvas) previousScreen).setPopupVisible(false);
                }
            } else {
                // With text present, -7 is turned into -8 so that one character is deleted instead
                // of leaving.
                numberField.onKey(-8);
            }
        } else {
            numberField.onKey(keyCode);
        }
        repaint();
    }

    public final void paint(Graphics graphics) {
        graphics.setColor(243, 243, 209);
        // The upper 200 pixels are left unpainted.
        graphics.fillRect(0, 200, getWidth(), getHeight() - 200);
        graphics.setColor(94, 89, 4);
        graphics.fillRect(0, getHeight() - bottomBarHeight, getWidth(), bottomBarHeight);
        graphics.setColor(243, 243, 209);
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        graphics.drawString(language.getString(41) + ":", 10, 210, Graphics.TOP | Graphics.LEFT);
        // Labels are centred in the 26-pixel bar: with a height of 320 and a font height of 16, y
        // = 294 + 13 - 8 = 299.
        graphics.drawString(language.getString(40), 5, getHeight() - bottomBarHeight
                + ((bottomBarHeight / 2) - (graphics.getFont().getHeight() / 2)), Graphics.TOP | Graphics.LEFT);
        // The right label switches with the field's content, just as -7 deletes or leaves.
        if (numberField.getText().length() != 0) {
            graphics.drawString(language.getString(37), getWidth() - 5, getHeight() - bottomBarHeight
                    + ((bottomBarHeight / 2) - (graphics.getFont().getHeight() / 2)), Graphics.TOP | Graphics.RIGHT);
        } else {
            graphics.drawString(language.getString(34), getWidth() - 5, getHeight() - bottomBarHeight
                    + ((bottomBarHeight / 2) - (graphics.getFont().getHeight() / 2)), Graphics.TOP | Graphics.RIGHT);
        }
        graphics.drawImage(this.searchImage, 0, 230, Graphics.TOP | Graphics.LEFT);

        numberField.paint(graphics);
    }
}
