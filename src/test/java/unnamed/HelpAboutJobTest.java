package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * The main menu's Options lead to the help page (193) and the about page (194). Taps and keys
 * reach the widgets through ScrollableItemList: the main menu's ImageGrid and the help page's panels.
 */
public class HelpAboutJobTest {

    @Test
    public void optionsOpenHelpAndAbout() throws Exception {
        AppHarness.start();
        AppHarness.waitForAddress(); // the menu is built once its title has the address

        // a tap selects the cell under it, not the focused one: row 0, column 1 is the search menu
        ImageGrid grid = (ImageGrid) AppHarness.field(AppHarness.screen(), "menuGrid");
        int cellWidth = (Integer) AppHarness.field(grid, "cellWidth");
        int cellHeight = (Integer) AppHarness.field(grid, "cellHeight");
        // This is the centre of row 0, column 1: one and a half cell widths across, and half a
        // cell height below the grid's top.
        AppHarness.tap(cellWidth + cellWidth / 2, grid.getBounds().posY + cellHeight / 2);
        assertEquals(0, grid.getSelectedRow());
        assertEquals(1, grid.getSelectedColumn());
        // The search menu opens (102), and the right soft key goes back to the main menu (1).
        AppHarness.waitFor(102);
        AppHarness.key(-7);
        AppHarness.waitFor(1);

        AppHarness.key(-6); // Options
        AppHarness.waitFor(192);
        AppHarness.key(-5); // s5 Help
        AppHarness.waitFor(193);
        assertEquals("s5", AppHarness.title());
        ScrollableItemList list = AppHarness.screen().inputRouter;
        Vector panels = (Vector) AppHarness.field(list, "items");
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < panels.size(); i++) {
            titles.add(((TextItem) panels.elementAt(i)).getTitle());
        }
        assertEquals(Arrays.asList("s105", "s91", "s104", "s220", "s205", "s203", "s207", "s209", "s106", "s267",
                "s212", "s216"), titles);
        // twelve panels taller than the list; moving down past the last visible one scrolls the
        // list so the focused panel stays inside it
        Bounds view = list.getBounds();
        // Eleven down presses move the focus from panel 0 to panel 11, the last of the twelve.
        for (int i = 0; i < 11; i++) {
            AppHarness.key(-2);
        }
        assertEquals(11, list.selectedIndex);
        int scrollY = (Integer) AppHarness.field(list, "scrollY");
        Bounds last = ((Component) panels.elementAt(11)).getBounds();
        // Unscrolled, the last panel starts below the view, so reaching it requires scrolling.
        assertTrue(last.posY > view.posY + view.height);
        assertTrue(scrollY < 0);
        // Shifted by the negative scrollY, the last panel lies wholly inside the view, bottom and
        // top.
        assertTrue(last.posY + last.height + scrollY <= view.posY + view.height);
        assertTrue(last.posY + scrollY >= view.posY);
        AppHarness.key(-7);
        AppHarness.waitFor(1);

        // the About page covers the whole main menu: where an icon stood, its own background shows
        int x = grid.getBounds().posX + cellWidth * 3 / 2;
        int y = grid.getBounds().posY + cellHeight / 2;
        Image frame = AppHarness.paint();
        int[] pixel = new int[1];
        frame.getRGB(pixel, 0, 1, x, y, 1, 1);
        // Alpha is masked off, and only RGB is compared.
        int icon = pixel[0] & 0xFFFFFF;
        AppHarness.keys(-6, -2, -5); // Options, s198 About
        AppHarness.waitFor(194);
        assertEquals("s198", AppHarness.title());
        // Repainting into the same image makes the second sample come from the About page.
        AppHarness.canvas().paint(frame.getGraphics());
        frame.getRGB(pixel, 0, 1, x, y, 1, 1);
        assertEquals(0xDDDDDD, pixel[0] & 0xFFFFFF);
        // Without this, the background check could pass on a pixel that was never covered by an
        // icon.
        assertTrue(icon != 0xDDDDDD);
        AppHarness.key(-5);
        AppHarness.waitFor(1);
    }
}
