/*
 * Tests text layout helpers against small renderers whose widths are simple arithmetic, so
 * expected line breaks can be worked out by hand. FIXED measures 6 px per character and draws
 * nothing. REC measures font times length and records each drawn string in the shared drawn
 * Vector, which tests clear before a paint and inspect after it. Tests that need fonts, images or
 * timers first call device(), which starts the emulator at most once per class through the static
 * started flag.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class TextWrapper2Test {

    /** Every character 6 px wide, as a bitmap font of fixed pitch. */
    private static final TextRenderer FIXED = new TextRenderer() {
        // Width depends only on length, so a break position is just a character count.
        public int measureText(String text, int font) {
            return 6 * text.length();
        }

        public int getCharWidth(int font) {
            // Returns 11 for every font; the list test counts its rows in 11 px steps.
            return 11;
        }

        // Paints nothing, since the wrap and split tests only measure.
        public void drawText(Graphics g, String text, int x, int y, int font, int align) {
        }
    };

    /**
     * Trace: "Main Road" is 9 characters, and adding " 12," makes 13, over 10, so the line breaks;
     * "12, New" is 7 and " Delhi" would make 13; the trailing space adds no empty line.
     */
    @Test
    public void wrapsAtSpacesWithinTheWidthAndBreaksLongWords() {
        // 60 px hold 10 characters
        assertArrayEquals(new String[] { "Main Road", "12, New", "Delhi" },
                TextWrapper2.wrap("Main Road 12, New Delhi ", FIXED, 3, 60));
        // With no space to break at, a word longer than the line is cut after its tenth character.
        assertArrayEquals(new String[] { "abcdefghij", "klm" }, TextWrapper2.wrap("abcdefghijklm", FIXED, 3, 60));
        // The newline ends the line even though "a b c" would fit in 10 characters.
        assertArrayEquals(new String[] { "a", "b c" }, TextWrapper2.wrap("a\nb c", FIXED, 3, 60));
        // Empty input gives no lines at all, not one empty line.
        assertEquals(0, TextWrapper2.wrap("", FIXED, 3, 60).length);
    }

    /**
     * Each separator ends a field, so adjacent and trailing commas yield empty strings.
     */
    @Test
    public void splitKeepsEmptyFields() {
        // SmsScreen splits recipient lists at commas; capitalizeWords splits search text at spaces
        assertArrayEquals(new String[] { "98", "", "97", "" }, TextWrapper2.split("98,,97,", ','));
        assertArrayEquals(new String[] { "98" }, TextWrapper2.split("98", ','));
        // A null input gives an empty array rather than an exception.
        assertEquals(0, TextWrapper2.split(null, '/').length);
        // Runs of spaces collapse to one, and each word becomes a capital followed by lower case.
        assertEquals("Connaught Place", TextWrapper.capitalizeWords("cONNAUGHT   place"));
    }

    /** Fonts, images and the app's timers need MicroEmulator running: started once for this class. */
    private static boolean started;

    /**
     * Guarded by the static flag, so AppHarness.start runs once however many tests call this.
     */
    private static void device() throws Exception {
        if (!started) {
            AppHarness.start();
            started = true;
        }
    }

    /** Texts drawn through REC; it measures font * length pixels. */
    private static final Vector drawn = new Vector();

    private static final TextRenderer REC = new TextRenderer() {
        public int measureText(String text, int font) {
            // The font argument acts as pixels per character, so font 5 on a 60 px item holds 12
            // characters; null measures 0.
            return text == null ? 0 : font * text.length();
        }

        public int getCharWidth(int font) {
            return 11;
        }

        // Every string handed to drawText is kept, so a test can check what a paint showed.
        public void drawText(Graphics g, String text, int x, int y, int font, int align) {
            drawn.addElement(text);
        }
    };

    @Test
    public void fontStripsHoldEveryGlyphOfTheirSets() throws Exception {
        device();
        String[] strips = { "headerfont_small", "footerfont", "headingfont", "textfont", "footerfont_black",
                "textfont_black", "numberstrip_black", "numberstrip_white", "numberstrip", "font_large" };
        BitmapFont f = BitmapFont.getInstance();
        // Index i of charSets is the same font id that strips[i] names, so the two orders must
        // match.
        String[] sets = (String[]) AppHarness.field(f, "charSets");
        for (int font = 0; font < strips.length; font++) {
            for (int i = 0; i < sets[font].length(); i++) {
                // Each glyph on its own must be measurable, with a non-negative width.
                assertTrue(font + ":" + sets[font].charAt(i), f.measureText(sets[font].substring(i, i + 1), font) >= 0);
            }
            // The whole set's measured width must equal the strip image's width, so no pixel
            // columns of the strip are left unmeasured.
            int width = Image.createImage("/fontStrips/" + strips[font] + ".png").getWidth();
            assertEquals(strips[font], width, f.measureText(sets[font], font));
        }
    }

    @Test
    public void wrapEndsTheLineAtTheMarkerAfterAWordWiderThanTheLine() throws Exception {
        device();
        Font font = FontFactory.getFont(8);
        String wide = "Connaught_Place_Inner_Circle_Rajiv_Chowk_New_Delhi";
        // "\\n" is a backslash followed by n, the line marker inside the text, not a newline
        // character.
        String text = "Near " + wide + "\\n Main Road 12";
        // At 207 px the underscored word is wider than a line, so it gets a line of its own after
        // "Near".
        Vector lines = TextWrapper.wrap(text, 207, font);
        // wrapLines must agree line for line with wrap, as the loop below checks.
        String[] fixed = TextWrapper.wrapLines(text, 207, font);
        assertEquals("Near", lines.elementAt(0));
        assertEquals(wide, lines.elementAt(1));
        assertEquals(lines.size(), fixed.length);
        for (int i = 0; i < fixed.length; i++) {
            assertEquals(lines.elementAt(i), fixed[i]);
            // No line may keep the marker itself.
            assertTrue(fixed[i], fixed[i].indexOf("\\n") < 0);
        }
    }

    @Test
    public void textFieldMasksAPasswordAndLabelsWithoutARenderer() throws Exception {
        device();
        Graphics g = Image.createImage(240, 40).getGraphics();
        // A PASSWORD field with renderer REC, so its paint goes through drawn.
        TextInputField pin = new TextInputField(null, "abc", null, new Bounds(0, 0, 100, 20), 10, TextField.PASSWORD, REC);
        drawn.removeAllElements();
        pin.paint(g);
        // Three characters paint as three asterisks, and the plain text is never drawn.
        assertTrue(drawn.toString(), drawn.contains("***"));
        assertFalse(drawn.toString(), drawn.contains("abc"));
        pin.setText(null);
        // A null text reads back as the empty string.
        assertEquals("", pin.getText());
        // the default label layout with the phone's own font paints without a renderer
        new TextInputField("Name", "Saket", null, new Bounds(80, 0, 100, 20), 10, 0, null).paint(g);
    }

    @Test
    public void scrollTextMarqueeFollowsFocusTextAndSize() throws Exception {
        device();
        Graphics g = Image.createImage(240, 40).getGraphics();
        // 60 px hold 12 characters at size 5
        TextItem item = new TextItem(null, "Connaught Place", REC, TextRenderer.LEFT, (byte) TextItem.SCROLL_TEXT, 0, 0, 60, 20, (byte) 0);
        // At size 5 "Saket" measures 25 px and fits in 60, whereas "Connaught Place" measures 75
        // px and does not.
        item.setText("Saket");
        item.setFocused(true);
        drawn.removeAllElements();
        item.paint(g);
        // A fitting text is drawn whole while focused.
        assertTrue(drawn.toString(), drawn.contains("Saket"));
        // a size at which the text fits again shows it again
        item.setFocused(false);
        // At size 20 "Saket" measures 100 px, too wide; setting 5 again must bring back the plain
        // display.
        item.setFontSize(20);
        item.setFontSize(5);
        item.setFocused(true);
        drawn.removeAllElements();
        item.paint(g);
        assertTrue(drawn.toString(), drawn.contains("Saket"));

        // a too-wide text scrolls again each time the item gains focus
        item.setText("Connaught Place");
        // Focused and 75 px wide, the text needs a scroll task, which this paint starts.
        item.paint(g);
        assertNotNull(AppHarness.field(item, "scrollTask"));
        item.setFocused(false);
        // After losing and regaining focus, the next paint must leave a scroll task in place
        // again.
        item.setFocused(true);
        item.paint(g);
        assertNotNull(AppHarness.field(item, "scrollTask"));
        // new text replaces the one scrolling
        item.setText("Nehru Place Market");
        drawn.removeAllElements();
        item.paint(g);
        // The new text, 18 characters or 90 px, is the one drawn, and the old string no longer
        // appears.
        assertTrue(drawn.toString(), drawn.contains("Nehru Place Market"));
        assertFalse(drawn.toString(), drawn.contains("Connaught Place"));
        item.setFocused(false);
    }

    @Test
    public void listKeepsItsScrollAndAlignsItsTitle() throws Exception {
        device();
        Image image = Image.createImage(240, 40);
        // two 11 px lines fit in 24 px; the text wraps into four
        TextItem list = new TextItem(null, "aa bb cc dd ee ff gg hh ii jj kk ll mm nn", REC, TextRenderer.LEFT, (byte) TextItem.LIST, 0, 0, 60, 24, (byte) 0);
        // Layout is requested before the first paint, so that paint splits the text into its
        // lines.
        list.setNeedsLayout(true);
        list.paint(image.getGraphics());
        // Key -2, the key the other tests use to move down, is consumed by the list and moves it
        // one line, as scrollIndex 1 shows after the repaint.
        assertTrue(list.handleKey(-2, 0));
        list.paint(image.getGraphics());
        assertEquals(1, AppHarness.field(list, "scrollIndex"));

        // a centred title reaches left of the centre, where it shows on the white image
        TextItem titled = new TextItem("Connaught", "x", null, Graphics.TOP | Graphics.HCENTER, (byte) TextItem.LIST, 0, 0, 240, 40, (byte) 0);
        // A black title on a freshly created mutable image, which starts white, so any drawn title
        // shows as non-white pixels.
        titled.setTitleColor(0);
        image = Image.createImage(240, 40);
        titled.paint(image.getGraphics());
        // Only the left 120 of the 240 columns are read, with scan length 120, so ink found there
        // lies left of the centre.
        int[] pixels = new int[120 * 40];
        image.getRGB(pixels, 0, 120, 0, 0, 120, 40);
        boolean ink = false;
        for (int i = 0; i < pixels.length; i++) {
            // Alpha is masked off, so only the colour decides whether a pixel counts as white.
            ink |= (pixels[i] & 0xFFFFFF) != 0xFFFFFF;
        }
        assertTrue(ink);
    }
}
