package unnamed;

import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import org.junit.Test;

public class AppResourcesTest {

    @Test
    public void everyTextIdHasItsOwnTextAndUrlSlotsEndInSlash() {
        // screens choose menu commands by comparing texts, so no two ids may share one
        Hashtable seen = new Hashtable();
        // Ids 0 through 280 each need a non-empty text. put returns the earlier entry when a text
        // repeats, which fails the id that repeats it.
        for (int id = 0; id <= 280; id++) {
            String text = AppResources.getString(id);
            assertTrue("id " + id, text != null && text.length() > 0 && seen.put(text, text) == null);
        }
        assertTrue(AppResources.getString(AppResources.baseUrl).startsWith(AppResources.serverUrl));
        assertTrue(AppResources.getString(AppResources.SERVICES_GMAPS).endsWith("/"));
    }
}
