package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Search by address from the search menu (102): the geocode request, the list of matches
 * and the entries of its menu 104 (map, SMS, route).
 */
public class AddressSearchJobTest {

    @Test
    public void addressMatchesListedThenMapSaveSmsAndRoute() throws Exception {
        AppHarness.start();
        AppHarness.waitForAddress();
        AppHarness.keys(-4, -5); // main menu cell "search"
        AppHarness.waitFor(102);
        AppHarness.key(-5); // s149 address
        AppHarness.waitFor(20);
        AppHarness.enterText("Janpath");
        AppHarness.key(-6);
        // The query must carry the country code and result cap after the typed address; a match at
        // index 0 would mean the path prefix was missing.
        assertTrue(AppHarness.request("serviceGeocode?address=Janpath&").indexOf("&cc=IN&maxresult=20") > 0);
        AppHarness.waitFor(103);

        // the list shows the matches' addresses
        OptionList list = ((LocationScreen) AppHarness.screen()).getAddressChoice();
        assertEquals(3, list.getItemCount());
        assertEquals("41 Janpath, Connaught Place, New Delhi 110001", list.getItem(1));
        // Moves the selection to the second match, so the map, SMS and route entries below all act
        // on the address asserted above.
        AppHarness.key(-2);

        AppHarness.choose(104, 1); // s35 show on map
        AppHarness.waitFor(134);
        assertEquals("28.626200", AppContext.locationData.lastPoint.getLat());
        AppHarness.key(-7);
        AppHarness.waitFor(103);

        AppHarness.choose(104, 3); // s125 SMS: the message names the chosen address
        AppHarness.waitFor(35);
        TextInput message = (TextInput) AppHarness.field(AppHarness.screen(), "messageField");
        assertTrue(message.getText(), message.getText().indexOf("41 Janpath, Connaught Place") >= 0);
        AppHarness.key(-7);
        AppHarness.waitFor(103);

        AppHarness.choose(104, 0); // s104 route from my location to it
        AppHarness.waitFor(2);
        assertSame(AppContext.locationData.sourcePoint, AppContext.locationData.targetPoint);
        assertEquals("28.626200", AppContext.locationData.midPoint.getLat());
    }
}
