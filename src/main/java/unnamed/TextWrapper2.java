package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * Wraps text into lines no wider than a pixel width, measured in a system font or a bitmap font,
 * and splits text at a separator character.
 */
public final class TextWrapper2 {

    /** Wraps text measured in a system font; fontId is not needed to measure. */
    public static String[] wrap(String text, Font font, int fontId, int maxWidth) {
        return wrap(text, font, null, fontId, maxWidth);
    }

    /** Wraps text measured by a renderer in its font fontId. */
    public static String[] wrap(String text, TextRenderer renderer, int fontId, int maxWidth) {
        return wrap(text, null, renderer, fontId, maxWidth);
    }

    /**
     * Breaks at the last space that keeps a line within maxWidth, and at each newline. A word wider
     * than a line is broken between characters. Spaces at a break and at the end are dropped, so
     * "ab cd " at a width that fits "ab cd" gives {"ab cd"}. Empty or null text gives no lines.
     */
    private static String[] wrap(String text, Font font, TextRenderer renderer, int fontId, int maxWidth) {
        Vector lines = new Vector();
        int len = text == null ? 0 : text.length();
        int start = 0, space = -1;
        for (int i = 0; i < len; i++) {
            char c = text.charAt(i);
            if (c == '\n') {
                // Each newline ends a line, so "a\n\nb" gives {"a", "", "b"}.
                lines.addElement(trimEnd(text.substring(start, i)));
                start = i + 1;
                space = -1;
            } else if (c == ' ') {
                // Spaces are not measured when they arrive, so trailing spaces never force a
                // break.
                space = i;
            } else {
                // Re-measures from the line start at each character. i > start keeps at least one
                // character per line, so a character wider than maxWidth still goes out alone
                // instead of looping forever.
                while (i > start && width(text.substring(start, i + 1), font, renderer, fontId) > maxWidth) {
                    // A space before start belongs to a line already emitted and is ignored.
                    if (space >= start) {
                        lines.addElement(trimEnd(text.substring(start, space)));
                        start = space + 1;
                        space = -1;
                    } else {
                        // No space on this line: the word is cut before character i, which starts
                        // the next line.
                        lines.addElement(text.substring(start, i));
                        start = i;
                    }
                }
            }
        }
        // Text ending in a newline adds no empty line after it: "a\n" gives {"a"}.
        if (start < len) {
            lines.addElement(trimEnd(text.substring(start)));
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    private static int width(String s, Font font, TextRenderer renderer, int fontId) {
        // The font wins when both are given; a null font needs a renderer.
        return font != null ? font.stringWidth(s) : renderer.measureText(s, fontId);
    }

    private static String trimEnd(String s) {
        int end = s.length();
        while (end > 0 && s.charAt(end - 1) == ' ') {
            end--;
        }
        return s.substring(0, end);
    }

    /**
     * Splits s at every sep, keeping empty fields: "a,,b" gives {"a", "", "b"}, and s without sep
     * gives {s}. Null gives no fields.
     */
    public static String[] split(String s, char sep) {
        if (s == null) {
            return new String[0];
        }
        Vector fields = new Vector();
        int start = 0;
        for (int i; (i = s.indexOf(sep, start)) != -1; start = i + 1) {
            fields.addElement(s.substring(start, i));
        }
        // The last field is always added, so "a," gives {"a", ""} and "" gives {""}.
        fields.addElement(s.substring(start));
        String[] result = new String[fields.size()];
        fields.copyInto(result);
        return result;
    }
}
