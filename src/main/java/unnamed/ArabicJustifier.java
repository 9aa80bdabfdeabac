package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class ArabicJustifier {
    private static final char KASHIDA = 0x640;

    public ArabicJustifier() {
        new CacheHelper();
    }

    private static int measure(String text) {
        Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        char[] chars = text.toCharArray();
        return font.charsWidth(chars, 0, chars.length);
    }

    public final String justify(String text, int maxWidth) {
        int textWidth = measure(text);

        if (textWidth > maxWidth) {
            return text.substring(0, text.length());
        }

        int kashidasLeft = (maxWidth - textWidth) / measure("" + KASHIDA);

        boolean isPlaceForKashida = false;
        KashidaSlot[] slots = new KashidaSlot[text.length()];

        for (int i = 0; i < text.length(); i++) {
            slots[i] = new KashidaSlot();
        }

        for (int i = 0; i < text.length(); i++) {
            char currentChar = text.charAt(i);
            char prevChar = '\u0000';
            if (i > 0) {
                prevChar = text.charAt(i - 1);
                if (isDiacritic(prevChar) && i > 1) {
                    prevChar = text.charAt(i - 2);
                }
            }

            if (!isDiacritic(currentChar)) {
                if (currentChar == KASHIDA) {
                    slots[i].priority = 1;
                    isPlaceForKashida = true;
                } else if (i + 1 < text.length() && isArabicLetter(currentChar) && isArabicLetter(text.charAt(i + 1)) &&
                        (currentChar == '\u0633' || currentChar == '\u0634' || currentChar == '\u0635' || currentChar == '\u0636')) {
                    slots[i].priority = 2;
                    isPlaceForKashida = true;
                } else if (i != 0 && isArabicLetter(prevChar) && isNonConnecting(prevChar) && isJoinPoint(text, i) &&
                        (currentChar == '\u0629' || currentChar == '\u062c' || currentChar == '\u062d' || currentChar == '\u062e' ||
                                currentChar == '\u062f' || currentChar == '\u0630' || currentChar == '\u0627' || currentChar == '\u0644' ||
                                currentChar == '\u0642' || currentChar == '\u0643')) {
                    if (prevChar != '\u0644' || (currentChar != '\u0627' && currentChar != '\u0621' && currentChar != '\u0622' &&
                            currentChar != '\u0623' && currentChar != '\u0625')) {
                        slots[i - 1].priority = 3;
                        isPlaceForKashida = true;
                    }
                } else if (i != 0 && i + 1 < text.length() && isArabicLetter(prevChar) && isArabicLetter(text.charAt(i + 1)) &&
                        (currentChar == '\u0628' || currentChar == '\u062a' || currentChar == '\u062b') && isNonConnecting(prevChar)) {
                    slots[i - 1].priority = 4;
                    isPlaceForKashida = true;
                } else if (i != 0 && isJoinPoint(text, i) && currentChar >= '\u0621' && currentChar <= '\u064a' &&
                        isArabicLetter(currentChar) && (currentChar != '\u0621' || prevChar != '\u064a') && isNonConnecting(prevChar) &&
                        isJoinPoint(text, i) && slots[i - 1].priority == 0 && !(prevChar == '\u0644' && (currentChar == '\u0627' || currentChar == '\u0621' ||
                        currentChar == '\u0622' || currentChar == '\u0623' || currentChar == '\u0625'))) {
                    slots[i - 1].priority = 5;
                    isPlaceForKashida = true;
                }
            }
        }

        if (!isPlaceForKashida) {
            return text.substring(0, text.length());
        }

        // Hand out kashidas by priority, from the end of the text backwards
        while (kashidasLeft != 0) {
            for (int j = 1; j < 6; j++) {
                if (kashidasLeft == 0) {
                    break;
                }
                for (int k = text.length() - 1; k >= 0; k--) {
                    if (kashidasLeft == 0) {
                        break;
                    }
                    if (slots[k].priority == j) {
                        slots[k].count++;
                        kashidasLeft--;
                    }
                }
            }
        }

        StringBuffer justifiedText = new StringBuffer();
        for (int m = 0; m < text.length(); m++) {
            justifiedText.append(text.charAt(m));
            for (int p = 0; p < slots[m].count; p++) {
                justifiedText.append(KASHIDA);
            }
        }
        return justifiedText.toString();
    }

    private static boolean isJoinPoint(String text, int index) {
        char currentChar = text.charAt(index);
        return (index == text.length() - 1 || (index < text.length() - 1 && isArabicLetter(currentChar) && !isArabicLetter(text.charAt(index + 1)))) ||
                !isNonConnecting(text.charAt(index));
    }

    private static boolean isArabicLetter(char ch) {
        return ch >= '\u0621' && ch <= '\u064a';
    }

    private static boolean isDiacritic(char ch) {
        return ch >= '\u064b' && ch <= '\u0652';
    }

    private static boolean isNonConnecting(char ch) {
        return !((ch >= '\u0621' && ch <= '\u0627') || ch == '\u0629' || (ch >= '\u062f' && ch <= '\u0632') ||
                ch == '\u0623' || ch == '\u0625' || ch == '\u0622' || ch == '\u0648' || ch == '\u0649') && isArabicLetter(ch);
    }

    public final String[] wrapLines(String text, int width) {
        String line;
        String trimmedText = text.trim();
        Vector spaceIndexes = new Vector();
        spaceIndexes.addElement(new Integer(0));

        for (int i = 0; i < trimmedText.length(); i++) {
            if (trimmedText.charAt(i) == ' ') {
                spaceIndexes.addElement(new Integer(i));
            }
        }
        spaceIndexes.addElement(new Integer(trimmedText.length() - 1));

        int[] indices = toIntArray(spaceIndexes);

        int startIdx = 0;
        int endIdx = 1;
        Vector lines = new Vector();

        while (startIdx < indices.length - 1) {
            while (endIdx < indices.length && measure(trimmedText.substring(indices[startIdx], indices[endIdx] + 1)) < width) {
                endIdx++;
            }
            endIdx--;
            // A word wider than the line still takes a line of its own
            if (endIdx == startIdx) {
                endIdx++;
            }
            line = trimmedText.substring(indices[startIdx], indices[endIdx] + 1).trim();
            startIdx = endIdx;
            lines.addElement(line);
        }

        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    private static int[] toIntArray(Vector source) {
        int[] result = new int[source.size()];
        for (int i = 0; i < source.size(); i++) {
            result[i] = ((Integer) source.elementAt(i)).intValue();
        }
        return result;
    }
}
