/*
 * Multi-tap text field for phone keypads that keeps content and caret in one StringBuffer, where a
 * '|' character marks the insertion point. onKey edits around that marker: keys 2 to 9 cycle
 * through letter groups in character fields, digit keys add numbers in other fields, and
 * navigation, backspace and mode keys move or edit. paint strips the marker and draws the text
 * left-aligned in Latin mode or right-aligned otherwise, with a red caret placed from font widths.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextInputField {
    private String inputType = "";
    private int offsetX;
    private int top;
    private int width;
    private int lineHeight;
    /**
     * Initializers run before the constructor body, so offsetX is still 0 here and the caret
     * starts at x 5; paint recomputes it.
     */
    private int caretX = offsetX + 5;
    private StringBuffer text;
    /**
     * Index of the '|' marker in text; each insert or delete before the marker moves this by one
     * to keep the two matched.
     */
    private int cursor;
    private static final int MODE_LATIN = 0;
    private static final int MODE_ARABIC = 1;
    private static final int MODE_NUMBER = 2;
    /**
     * Group i serves key 2 + i, looked up as keyCode - KEY_NUM2; repeated presses of one key step
     * through its string.
     */
    private static String[] arabicGroups = {"\u0628\u062a\u0629\u062b", "\u0627\u0623\u0625\u0622\u0649\u0624\u0626\u0621",
            "\u0633\u0634\u0635\u0636", "\u062f\u0630\u0631\u0632", "\u062c\u062d\u062e", "\u0646\u0647\u0648\u064a",
            "\u0641\u0642\u0643\u0644\u0645", "\u0637\u0638\u0639\u063a"};
    private static String[] latinGroups = {"abc", "def", "ghi", "jkl", "mno", "pqrs", "tuv", "wxyz"};
    /**
     * Set only by setMode for Latin or Arabic, so a number field has it null until the mode key
     * switches it to Arabic.
     */
    private String[] keyGroups;
    private long lastKeyTime = -1;
    /**
     * 100 here with -1 in lastKeyTime means no key has been seen yet, which turns off repeat
     * detection for the first press.
     */
    private int lastKey = 100;
    private int repeatCount = 0;
    private Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    private int mode = MODE_LATIN;

    public TextInputField() {
    }

    /**
     * Line height ends up as the font height plus 10, replacing the 25 set first. An inputType of
     * "char" starts in Arabic mode and any other value in number mode; setMode also leaves the
     * buffer holding only the marker.
     */
    public TextInputField(int offsetX, int top, int width, int height, int cursor, String inputType) {
        this.offsetX = offsetX;
        this.top = top;
        this.width = width;
        this.lineHeight = 25;
        this.inputType = inputType;
        this.text = new StringBuffer();
        this.text.append('|');
        this.cursor = 0;

        if (inputType.equals("char")) {
            setMode(MODE_ARABIC);
        } else {
            setMode(MODE_NUMBER);
        }

        lineHeight = font.getHeight() + 10;
    }

    public final String getText() {
        String rawText = this.text.toString();
        int cursorIndex = rawText.indexOf('|');
        StringBuffer buffer = new StringBuffer(rawText);
        if (cursorIndex != -1) {
            buffer.deleteCharAt(cursorIndex);
        }
        return buffer.toString();
    }

    /**
     * Any mode change discards the entered text and puts the marker back at index 0, so the mode
     * key always starts from an empty field.
     */
    private void setMode(int mode) {
        if (mode == MODE_LATIN) {
            this.mode = MODE_LATIN;
            keyGroups = latinGroups;
        }
        if (mode == MODE_ARABIC) {
            this.mode = MODE_ARABIC;
            keyGroups = arabicGroups;
        }
        if (mode == MODE_NUMBER) {
            this.mode = MODE_NUMBER;
        }
        text.delete(0, text.length());
        text.append('|');
        cursor = 0;
    }

    public final void paint(Graphics g) {
        String displayText;
        g.setColor(0x0000FF);
        g.setFont(font);

        // Latin mode
        if (mode == MODE_LATIN) {
            String latinText = text.toString();
            StringBuffer buffer = new StringBuffer(latinText);
            int cursorIndex = latinText.indexOf("|");
            String visibleText = latinText;
            if (cursorIndex != -1) {
                visibleText = latinText.substring(0, cursorIndex);
            }
            char[] chars = new char[visibleText.length()];
            visibleText.getChars(0, visibleText.length(), chars, 0);
            // The caret sits after the text in front of the marker: for "ab|c" it is offsetX + 5
            // plus the width of "ab".
            caretX = (offsetX + 5) + font.charsWidth(chars, 0, visibleText.length());

            if (this.mode == MODE_ARABIC) {
                caretX = width - 5 - font.charsWidth(chars, 0, visibleText.length());
            }

            displayText = buffer.deleteCharAt(cursorIndex).toString();
            // Left-aligned on the baseline
            g.drawString(displayText, offsetX + 5, (top + lineHeight) - 7, Graphics.BASELINE | Graphics.LEFT);

            g.setColor(0xFF0000);
            g.drawLine(caretX, top + 6, caretX, (top + lineHeight) - 2);
        }

        // Arabic mode
        if (mode == MODE_ARABIC) {
            // getVisibleText also refreshes caretX, so it has to run before the caret line below
            // is drawn.
            displayText = getVisibleText();
            // Right-aligned on the baseline
            g.drawString(displayText, offsetX + (width - 5), (top + lineHeight) - 7, Graphics.BASELINE | Graphics.RIGHT);

            g.setColor(0xFF0000);
            g.drawLine(caretX + offsetX, top + 6, caretX + offsetX, (top + lineHeight) - 2);
        }

        // Number mode (drawn the same way as Arabic mode)
        if (mode == MODE_NUMBER) {
            displayText = getVisibleText();
            // Right-aligned on the baseline
            g.drawString(displayText, offsetX + (width - 5), (top + lineHeight) - 7, Graphics.BASELINE | Graphics.RIGHT);

            g.setColor(0xFF0000);
            g.drawLine(caretX + offsetX, top + 6, caretX + offsetX, (top + lineHeight) - 2);
        }
    }

    public final void onKey(int keyCode) {
        int keyValue;
        long currentTime = System.currentTimeMillis();

        // Detect repeated key presses
        if (lastKeyTime != -1L && lastKey != 100) {
            // Character fields count a press as a repeat within 1300 ms of the same key; other
            // fields use a 1 ms window, so a repeat needs both presses in the same millisecond
            // reading.
            if (((currentTime - lastKeyTime) < (inputType.equals("char") ? 1300 : 1)) && (lastKey == keyCode)) {
                repeatCount++;
            } else {
                repeatCount = 0;
            }
        }

        switch (keyCode) {
            // Clears the text; turns Arabic letters to Latin, otherwise switches to Arabic, even
            // from number mode.
            case -50: // Input mode key, resets the text
                if (mode == MODE_ARABIC && inputType.equals("char")) {
                    setMode(MODE_LATIN);
                    break;
                }
                setMode(MODE_ARABIC);
                break;
            case -8: // Backspace
                // Removes the character in front of the marker; at index 0 there is none and
                // nothing changes.
                if (cursor > 0) {
                    text.deleteCharAt(cursor - 1);
                    cursor--;
                }
                break;
            case -4: // Cursor forward in Latin mode, backward otherwise
                // Compares the array reference, so Arabic and number fields, whose keyGroups is
                // arabicGroups or null, take the reversed direction below.
                if (keyGroups == latinGroups) {
                    // A marker already at the end of the buffer has nothing after it to step over.
                    if (text.charAt(text.length() - 1) != '|') {
                        text.deleteCharAt(cursor);
                        if (cursor >= 0) {
                            cursor++;
                        }
                        text.insert(cursor, '|');
                    }
                    break;
                }
                // In these modes caretX is measured from the right edge, so moving the marker back
                // moves the drawn caret to the right.
                text.deleteCharAt(cursor);
                if (cursor > 0) {
                    cursor--;
                }
                if (cursor == 0) {
                    cursor = 0;
                }
                text.insert(cursor, '|');
                break;
            case -3: // Cursor backward in Latin mode, forward otherwise
                if (keyGroups == latinGroups) {
                    text.deleteCharAt(cursor);
                    if (cursor > 0) {
                        cursor--;
                    }
                    if (cursor == 0) {
                        cursor = 0;
                    }
                    text.insert(cursor, '|');
                    break;
                }
                if (text.charAt(text.length() - 1) != '|') {
                    text.deleteCharAt(cursor);
                    if (cursor >= 0) {
                        cursor += 1;
                    }
                    text.insert(cursor, '|');
                }
                break;
            case Canvas.KEY_NUM0: // Space
                // Spaces are typed only into character fields and only while the buffer plus one
                // space stays narrower than width - 20; number fields handle key 0 as a digit
                // below.
                if (inputType.equals("char")) {
                    int projectedWidth = font.stringWidth(text.toString()) + font.charWidth(' ');
                    if (projectedWidth < (width - 20)) {
                        text.insert(cursor, ' ');
                        if (cursor >= 0) {
                            cursor++;
                        }
                    }
                }
                break;
        }

        // Handle number keys
        if ((keyCode > Canvas.KEY_NUM1) && (keyCode <= Canvas.KEY_NUM9) && inputType.equals("char")) {
            if (repeatCount > 0) {
                int projectedWidth = font.stringWidth(text.toString()) + font.charWidth('w');
                if (projectedWidth < (width - 20)) {
                    if (text.length() > 1) {
                        text.deleteCharAt(cursor - 1);
                        cursor--;
                    }
                    // Example with "abc" on key 2: the first press inserts 'a', a second within
                    // the window gives repeatCount 1 and replaces it with 'b', a third gives 'c',
                    // and a fourth pushes the count to 3, past the last index 2, so 'a' returns
                    // and the count restarts at 0.
                    if (repeatCount > keyGroups[keyCode - Canvas.KEY_NUM2].length() - 1) {
                        keyValue = 0;
                        repeatCount = 0;
                    } else {
                        keyValue = repeatCount;
                    }
                    text.insert(cursor, keyValue >= keyGroups[keyCode - Canvas.KEY_NUM2].length() ?
                            keyGroups[keyCode - Canvas.KEY_NUM2].charAt(0) :
                            keyGroups[keyCode - Canvas.KEY_NUM2].charAt(keyValue));
                    if (cursor >= 0) {
                        cursor += 1;
                    }
                }
            } else if (repeatCount == 0) {
                int projectedWidth = font.stringWidth(text.toString()) + font.charWidth('w');
                if (projectedWidth < (width - 20)) {
                    text.insert(cursor, keyGroups[keyCode - Canvas.KEY_NUM2].charAt(repeatCount));
                    if (cursor >= 0) {
                        cursor += 1;
                    }
                }
            }
        } else if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9 && !inputType.equals("char")) {
            // Number fields accept at most four digits; this return also skips recording the key
            // at the end.
            if (getVisibleText().length() > 3) {
                return;
            }
            if (repeatCount > 0) {
                int projectedWidth = font.stringWidth(text.toString()) + font.charWidth('w');
                if (projectedWidth < (width - 20)) {
                    if (text.length() > 1) {
                        text.deleteCharAt(cursor - 1);
                        cursor--;
                    }
                    // keyCode - KEY_NUM1 + 1 is the digit itself, so KEY_NUM7 inserts "7" as
                    // decimal text.
                    text.insert(cursor, (keyCode - Canvas.KEY_NUM1) + 1);
                    if (cursor >= 0) {
                        cursor += 1;
                    }
                }
            } else if (repeatCount == 0) {
                int projectedWidth = font.stringWidth(text.toString()) + font.charWidth('w');
                if (projectedWidth < (width - 20)) {
                    text.insert(cursor, (keyCode - Canvas.KEY_NUM1) + 1);
                    if (cursor >= 0) {
                        cursor += 1;
                    }
                }
            }
        }

        lastKey = keyCode;
        lastKeyTime = currentTime;
    }

    /**
     * Returns the buffer without its marker and sets caretX for right-aligned drawing, as width -
     * 5 minus the width of the text in front of the marker.
     */
    private String getVisibleText() {
        String rawText = this.text.toString();
        StringBuffer buffer = new StringBuffer(rawText);
        int cursorIndex = rawText.indexOf("|");
        if (cursorIndex != -1) {
            rawText = rawText.substring(cursorIndex + 1, rawText.length());
        }
        String visibleText = buffer.deleteCharAt(cursorIndex).toString();
        // Example: with width 100, a visible text 40 pixels wide and 10 pixels after the marker,
        // caretX is 95 - 30 = 65, which paint then shifts by offsetX.
        caretX = this.width - 5 - (this.font.charsWidth(visibleText.toCharArray(), 0, visibleText.toCharArray().length) -
                this.font.charsWidth(rawText.toCharArray(), 0, rawText.toCharArray().length));
        return visibleText;
    }
}
