package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Search by category (jobs-hosts.md §1.7): the category list (H6), a category's sub-categories,
 * the places of one (H5 isCategory=Y) and the result list 125.
 */
public class CategorySearchJobTest {

    @Test
    public void placesOfASubCategoryAreListed() throws Exception {
        AppHarness.start();
        AppHarness.waitForAddress();
        AppHarness.keys(-4, -5); // main menu: search
        AppHarness.waitFor(102);
        AppHarness.keys(-2, -2, -5); // search by category
        AppHarness.waitFor(123);
        AppHarness.request("/saarthimmi/lg/category?format=application/x-json");
        Thread.sleep(500);
        assertArrayEquals(new String[] {"Health", "Food", "Travel", "Money", "Stay", "Fuel"},
                menu("categoryMenu").getItems());

        // Food -> its sub-categories -> Cafe.
        AppHarness.keys(-2, -5);
        AppHarness.waitFor(169);
        assertArrayEquals(new String[] {"Restaurant", "Cafe"}, menu("typeMenu").getItems());
        AppHarness.keys(-2, -5);
        AppHarness.waitFor(125);
        assertTrue(AppHarness.request("/saarthimmi/lg/servicePOIByCenter?").endsWith(
                "?lat=28.6139&lon=77.209&poiType=Cafe&radius=34500&isCategory=Y&format=application/x-json"));
        LocationQuery[] places = AppContext.locationData.places;
        assertEquals(2, places.length);
        assertEquals("Corner Cup Cafe", places[0].getCellId()); // nearest first
        assertEquals("Riverbank Cafe", places[1].getCellId());
        assertEquals(2, ((Object[]) AppHarness.field(AppHarness.field(AppHarness.screen(), "itemList"), "elements")).length);
    }

    private static OptionList menu(String name) throws Exception {
        return (OptionList) AppHarness.field(AppHarness.screen(), name);
    }
}
