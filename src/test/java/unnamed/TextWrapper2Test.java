package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;

public class TextWrapper2Test {

    /** Every character 6 px wide, as a bitmap font of fixed pitch. */
    private static final TextRenderer FIXED = new TextRenderer() {
        public int measureText(String text, int font) {
            return 6 * text.length();
        }

        public int getCharWidth(int font) {
            return 11;
        }

        public void drawText(Graphics g, String text, int x, int y, int font, int align) {
        }
    };

    @Test
    public void wrapsAtSpacesWithinTheWidthAndBreaksLongWords() {
        // 60 px hold 10 characters
        assertArrayEquals(new String[] { "Main Road", "12, New", "Delhi" },
                TextWrapper2.wrap("Main Road 12, New Delhi ", FIXED, 3, 60));
        assertArrayEquals(new String[] { "abcdefghij", "klm" }, TextWrapper2.wrap("abcdefghijklm", FIXED, 3, 60));
        assertArrayEquals(new String[] { "a", "b c" }, TextWrapper2.wrap("a\nb c", FIXED, 3, 60));
        assertEquals(0, TextWrapper2.wrap("", FIXED, 3, 60).length);
    }

    @Test
    public void splitKeepsEmptyFields() {
        // SmsScreen splits recipient lists at commas; capitalizeWords splits search text at spaces
        assertArrayEquals(new String[] { "98", "", "97", "" }, TextWrapper2.split("98,,97,", ','));
        assertArrayEquals(new String[] { "98" }, TextWrapper2.split("98", ','));
        assertEquals(0, TextWrapper2.split(null, '/').length);
        assertEquals("Connaught Place", TextWrapper.capitalizeWords("cONNAUGHT   place"));
    }
}
