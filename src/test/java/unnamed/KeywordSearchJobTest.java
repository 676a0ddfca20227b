package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Search places by keyword from the search menu: nothing found, then results five to a
 * page with paging, and the entries of a place's menu 126 (save, route).
 */
public class KeywordSearchJobTest {

    static String pageLabel() throws Exception {
        return (String) AppHarness.field(AppHarness.screen(), "pageLabel");
    }

    @Test
    public void nothingFoundThenPagedResultsAndThePlaceMenu() throws Exception {
        AppHarness.start();
        AppHarness.waitForAddress();
        AppHarness.keys(-4, -5); // main menu cell "search"
        AppHarness.waitFor(102);
        AppHarness.keys(-2, -5); // s148 place by keyword
        AppHarness.waitFor(163);

        // nothing found: the server's status 400 reaches onError and the screen shows s244
        AppHarness.enterText("atlantis");
        AppHarness.key(-6);
        // The query goes out before the error is checked.
        AppHarness.request("poiType=atlantis&");
        // No new state marks the reply's arrival, so a fixed pause gives onError time to run.
        Thread.sleep(500);
        BaseScreen screen = AppHarness.screen();
        assertEquals(400, AppHarness.field(screen, "errorCode"));
        assertEquals(AppResources.getString(244), ((TextItem) AppHarness.field(screen, "alertPanel")).getText());
        AppHarness.key(-6); // back to the field

        // two words go out once URL-encoded
        AppHarness.enterText("new delhi");
        AppHarness.key(-6);
        // The space is encoded as '+'.
        assertTrue(AppHarness.request("servicePOIByCenter?").indexOf("lat=28.6139&lon=77.209&poiType=new+delhi&radius=34500&isCategory=N") > 0);
        AppHarness.waitFor(164);
        // 22 results make five pages of five: 1-5 up to 21-22. Right and left (-4, -3) page
        // forward and back.
        assertEquals(22, AppContext.locationData.places.length);
        assertEquals("1-5", pageLabel());
        AppHarness.key(-4);
        assertEquals("6-10", pageLabel());
        AppHarness.key(-3);
        assertEquals("1-5", pageLabel());
        // a tap on the partly shown fifth row opens it; back on the list, the scroll bar's down
        // arrow scrolls but keeps that last row selected
        AppHarness.tap(100, 360);
        AppHarness.waitFor(126);
        AppHarness.key(-7);
        AppHarness.waitFor(164);
        ListBox list = (ListBox) AppHarness.field(AppHarness.screen(), "itemList");
        // x = 236 is at the right edge of the 240-pixel screen, where the scroll bar is drawn.
        AppHarness.tap(236, 370);
        assertEquals(4, list.getSelectedIndex());
        // the last page's two rows fit: the selection goes back to its first row, and a tap where
        // the scroll bar was changes nothing
        AppHarness.keys(-4, -4, -4, -4);
        assertEquals("21-22", pageLabel());
        assertEquals(0, list.getSelectedIndex());
        AppHarness.tap(236, 370);
        assertEquals(0, list.getSelectedIndex());
        AppHarness.keys(-3, -3, -3, -3);
        // places is indexed from 0: page two starts at index 5, so its second row is index 6.
        AppHarness.keys(-4, -2); // second row of page two: result 6
        LocationQuery place = AppContext.locationData.places[6];
        assertEquals("011-40002031", place.getPhone());

        AppHarness.choose(126, 4); // s154 save
        AppHarness.waitFor(82);
        assertEquals(place.getName(), AppContext.locationData.lastPoint.getName());
        AppHarness.key(-7);
        AppHarness.waitFor(164);

        AppHarness.choose(126, 0); // s104 route from my location to it
        AppHarness.waitFor(2);
        assertEquals(place.getName(), AppContext.locationData.midPoint.getName());
        assertEquals(place.getLocation().getLat(), AppContext.locationData.midPoint.getLat());
    }
}
