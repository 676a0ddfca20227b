/*
 * Checks ResultPager on 12 places in pages of 5: pages 0, 1 and 2 hold places 0-4, 5-9 and 10-11,
 * and paging past either end keeps the current page.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ResultPagerTest {

    @Test
    public void pagesOfFiveStopAtBothEndsAndTheLastPageIsShort() {
        Object[] places = new Object[12];
        for (int i = 0; i < places.length; i++) {
            places[i] = new LocationQuery("p" + i, "", "", new Location2());
        }
        ResultPager pager = new ResultPager(places, 5);
        assertFalse(pager.hasPrevious());
        // On the first page, previousPage stays on page 0 and returns its five items.
        assertEquals(5, pager.previousPage().size());
        assertEquals(0, pager.getPageIndex());

        pager.nextPage();
        assertEquals(places[5], pager.getCurrentPage().elementAt(0));
        assertEquals(2, pager.nextPage().size());
        assertEquals(places[11], pager.getCurrentPage().elementAt(1));
        assertFalse(pager.hasNext());
        // Past the last page, nextPage keeps returning the two-item page at index 2.
        assertEquals(2, pager.nextPage().size());
        assertEquals(2, pager.getPageIndex());

        assertTrue(pager.hasPrevious());
        assertEquals(places[5], pager.previousPage().elementAt(0));
    }
}
