/*
 * Checks that CategoryCatalog.parse replaces the whole catalogue with each reply instead of
 * merging into it, and leaves it empty on input it cannot parse. Replies are built as JSON text
 * whose member names come from AppResources.getKey.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CategoryCatalogTest {

    private static String k(int id) {
        return "\"" + AppResources.getKey(id) + "\":";
    }

    private static String sub(String name, String poiType) {
        return "{" + k(22) + "\"" + name + "\"," + k(10) + "\"" + poiType + "\"}";
    }

    /**
     * Wraps the categories in an outer object with a 200 value and a count; the count is passed
     * separately, so each call keeps it equal to the categories given.
     */
    private static byte[] reply(String categories, int count) {
        return ("{" + k(27) + "200," + k(26) + "{" + k(4) + count + "," + k(21) + "[" + categories + "]}}").getBytes();
    }

    @Test
    public void aLaterReplyReplacesTheCatalogueAndABrokenOneEmptiesIt() {
        CategoryCatalog catalog = new CategoryCatalog();
        catalog.parse(reply("{" + k(22) + "\"Food\"," + k(4) + "1," + k(18) + "[" + sub("Cafes", "cafe") + "]}", 1));
        catalog.parse(reply("{" + k(22) + "\"Fuel\"," + k(4) + "1," + k(18) + "[" + sub("Petrol", "petrol") + "]}", 1));
        assertArrayEquals(new String[] { "Fuel" }, catalog.getCategoryNames());
        assertEquals(null, catalog.getSubCategoryMap().get("Food"));
        // A lone brace cannot be parsed, and the catalogue ends up with no names instead of
        // keeping Fuel.
        catalog.parse("{".getBytes());
        assertEquals(0, catalog.getCategoryNames().length);
    }
}
