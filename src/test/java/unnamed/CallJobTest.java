package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The helpline cell dials s265 after its 3 s alert; a found place with two numbers offers
 * both (state 150) and dials the chosen one; one with one number dials it at once. The phone's dialer
 * is platformRequest("tel:...").
 */
public class CallJobTest {

    @Test
    public void helplineAndAPlaceAreDialled() throws Exception {
        AppHarness.start();
        AppHarness.waitForAddress();
        AppHarness.keys(-2, -2, -5); // cell "Call helpline"
        // Pressed while the 3 s alert still shows, so the key must change nothing and the state
        // stays 1.
        Thread.sleep(1000);
        AppHarness.key(-7); // blocked while the alert shows
        assertEquals(1, AppHarness.state());
        // The platformRequest counts run through the whole test: the helpline is 1, and the two
        // place calls are 2 and 3.
        assertEquals("tel:s265", AppHarness.platformRequest(1));

        AppHarness.keys(-1, -1, -4, -5, -2, -5); // cell "Search", s148 keyword
        AppHarness.waitFor(163);
        AppHarness.enterText("Hospital");
        AppHarness.key(-6);
        AppHarness.waitFor(164);
        AppHarness.choose(126, 3); // City Care Hospital, s77 call
        AppHarness.waitFor(150);
        AppHarness.keys(-2, -5); // its second number
        assertEquals("tel:011-40001002", AppHarness.platformRequest(2));
        AppHarness.waitFor(164);
        AppHarness.key(-2);
        // A place with one number skips chooser 150 and is dialled straight away.
        AppHarness.choose(126, 3); // Ridge View Hospital, its one number
        assertEquals("tel:011-40001011", AppHarness.platformRequest(3));
        AppHarness.waitFor(164);
    }
}
