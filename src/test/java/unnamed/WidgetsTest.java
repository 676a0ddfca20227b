package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The lists, menus and scroll bars in the cases that no job run reaches: each widget is built as
 * its screen builds it and painted off-screen or sent keys and taps.
 */
public class WidgetsTest {

    private static Image image;

    @BeforeClass
    public static void startApp() throws Exception {
        AppHarness.start(); // the images, fonts and shared data the widgets read
        image = Image.createImage(240, 400);
    }

    /**
     * The image is shared by every test, so it is cleared to black before each paint and the pixel
     * checks do not see earlier drawing.
     */
    private static Graphics blank() {
        Graphics g = image.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 240, 400);
        return g;
    }

    private static int rgb(int x, int y) {
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, x, y, 1, 1);
        // Drops the alpha byte so colours compare as 0xRRGGBB.
        return pixel[0] & 0xffffff;
    }

    @Test
    public void listBoxesKeepTheirOwnWindow() throws Exception {
        MenuEntry[] rows = new MenuEntry[5];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = new MenuEntry("Place " + i, null, null, "Road " + i, "phone");
        }
        ListBox results = new ListBox(rows, new Bounds(0, 25, 240, 353)); // four rows show
        new ListBox(new MenuEntry[] {rows[0], rows[1]}, new Bounds(0, 30, 240, 144)); // one row shows
        // Three presses of key -2 reach the fourth row. That row still fits results' four-row
        // window, so the second box's one-row size must not make it scroll.
        results.handleKey(-2, 0);
        results.handleKey(-2, 0);
        results.handleKey(-2, 0);
        assertEquals(0, AppHarness.field(results, "topIndex")); // the fourth row is still in the window
    }

    /**
     * The timeout turns a drawScrollBar that never returns into a failure. The test only needs the
     * call to finish.
     */
    @Test(timeout = 10000)
    public void scrollBarWithNoWholeRowInViewIsDrawn() {
        ScrollBar bar = new ScrollBar();
        bar.setBounds(new Bounds(232, 25, 7, 60));
        bar.drawScrollBar(blank(), 0, 5, 0);
    }

    @Test
    public void optionListsWithoutTextRendererPaintAndKeepTapsInside() throws Exception {
        OptionList list = new OptionList();
        list.setBounds(new Bounds(30, 100, 180, 200));
        // Styles 103 and 104 are painted with no text renderer set. The test passes if neither
        // paint throws.
        list.setStyle(103);
        list.setItems(new String[] {"Route", "SMS"});
        list.setFocused(true);
        list.paint(blank());
        list.setStyle(104);
        list.setIcons(new Image[] {AppResources.getImage(64), AppResources.getImage(66)});
        list.setBottomImage(AppResources.getImage(17));
        list.paint(blank());

        // six names, two rows of them show: a release just below the list ticks no hidden one
        OptionList names = new OptionList(new String[] {"A", "B", "C", "D", "E", "F"}, 102,
                new Bounds(25, 57, 192, 35), BitmapFont.getInstance());
        // y 94 is 2 px below the list's bottom edge at 57 + 35 = 92, so the release must neither
        // select nor tick a row.
        names.pointerReleased(100, 57 + 35 + 2);
        assertEquals(0, names.getSelectedIndex());
        for (int i = 0; i < 6; i++) {
            assertFalse(names.isChecked(i));
        }
    }

    @Test
    public void optionListScrollBarIsDrawnRightOfTheCallersClipOrigin() {
        String[] rows = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10"};
        OptionList list = new OptionList(rows, 103, new Bounds(24, 0, 192, 40), BitmapFont.getInstance(), 4, 8);
        list.paint(blank());
        // The list spans x 24 to 216, so pixel x 215 falls in the bar only if the bar is placed
        // from the list's own bounds.
        assertEquals(0xffffff, rgb(215, 20)); // the bar along the list's right edge, x 214-216
    }

    @Test
    public void scrollableItemListsSettleOnTheirFirstItemAndMeasureATitle() {
        ScrollableItemList router = new ScrollableItemList(new Bounds(0, 25, 240, 100));
        TextItem tall = new TextItem(null, "text", null, 20, (byte) 1, 0, 25, 240, 200, (byte) 0);
        tall.setFocused(true);
        router.addItem(tall);
        router.paint(blank());
        // A focused item taller than the 100 px list must leave the selection on index 0.
        assertEquals(0, router.selectedIndex);

        ScrollableItemList balloon = new ScrollableItemList(new Bounds(12, 12, 216, 340));
        balloon.expand(true);
        TextItem title = new TextItem("Title", null, BitmapFont.getInstance(), 20, (byte) 1, 24, 0, 192, 0, (byte) 0);
        balloon.addItem(title);
        assertEquals(11 + 2, title.getBounds().height); // one line of font 5 and its 2-pixel gap
    }

    @Test
    public void popupMenuBalloonAddedFirstThenCleared() {
        PopupMenu popup = new PopupMenu();
        popup.addItem(null, new Component[] {new TextItem(null, "Cafe", null, 20, (byte) 1, 24, 0, 192, 20, (byte) 0)});
        popup.clear();
        // After clear the popup holds nothing, so key -5 is not consumed.
        assertFalse(popup.handleKey(-5, 0));
    }

    @Test
    public void menuListOpenedBySelectTakesArrowsAndHighlightsItsRow() {
        MenuList menu = new MenuList();
        menu.onShow(1); // selected row in font 1 (14 px), the others in font 2 (17 px)
        menu.setAlignment((short) 1);
        menu.setPosition(1, 378);
        menu.setItems(new String[] {"Route", "SMS", "Save"});
        menu.handleKey(-5, 0);
        // Once key -5 has opened the menu, each key -2 must be taken (true).
        assertTrue(menu.handleKey(-2, 0));
        assertTrue(menu.handleKey(-2, 0));
        menu.paint(blank());
        Bounds b = menu.getBounds();
        // the third row's slot, 25 px a row from 8 px below the top, is highlighted to its bottom
        assertEquals(0x005ac7, rgb(b.posX + b.width - 4, b.posY + 8 + 2 * 25 + 17));
    }
}
