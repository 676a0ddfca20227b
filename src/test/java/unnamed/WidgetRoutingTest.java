package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Issue 5: keys and taps routed through ScrollableItemList to the widgets the screens put in it:
 * the main menu's ImageGrid and the help page's text panels.
 */
public class WidgetRoutingTest {

    @Test
    public void keysMoveFocusTapsSelectAndListsScroll() throws Exception {
        AppHarness.start();
        ImageGrid grid = null;
        for (int i = 0; i < 100 && grid == null; i++) {
            Thread.sleep(50);
            grid = (ImageGrid) AppHarness.field(AppHarness.screen(), "menuGrid");
        }

        // a key moves the grid's focus
        AppHarness.key(-2);
        assertEquals(1, grid.getSelectedRow());
        AppHarness.key(-4);
        assertEquals(1, grid.getSelectedColumn());

        // a tap selects the cell under it, not the focused one: row 0, column 1 is the search menu
        int cellWidth = (Integer) AppHarness.field(grid, "cellWidth");
        int cellHeight = (Integer) AppHarness.field(grid, "cellHeight");
        AppHarness.tap(cellWidth + cellWidth / 2, grid.getBounds().posY + cellHeight / 2);
        assertEquals(0, grid.getSelectedRow());
        assertEquals(1, grid.getSelectedColumn());
        AppHarness.waitFor(102);
        AppHarness.key(-7);
        AppHarness.waitFor(1);

        // options -> Help: twelve panels taller than the list; moving down past the last visible
        // one scrolls the list so the focused panel stays inside it
        AppHarness.key(-6);
        AppHarness.waitFor(192);
        AppHarness.key(-5);
        AppHarness.waitFor(193);
        ScrollableItemList list = (ScrollableItemList) AppHarness.field(AppHarness.screen(), "inputRouter");
        Bounds view = list.getBounds();
        for (int i = 0; i < 11; i++) {
            AppHarness.key(-2);
        }
        assertEquals(11, list.selectedIndex);
        int scrollY = (Integer) AppHarness.field(list, "scrollY");
        Bounds last = ((Component) ((java.util.Vector) AppHarness.field(list, "items")).elementAt(11)).getBounds();
        assertTrue(last.posY > view.posY + view.height);
        assertTrue(scrollY < 0);
        assertTrue(last.posY + last.height + scrollY <= view.posY + view.height);
        assertTrue(last.posY + scrollY >= view.posY);
    }
}
