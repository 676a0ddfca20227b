package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * A location (main menu cell "SMS my location", state 35), a place with its phone (186) and
 * a route (34) sent by SMS; the number checks refuse a bad To field and send nothing.
 */
public class SmsJobTest {

    private static String message() throws Exception {
        return ((TextInput) AppHarness.field(AppHarness.screen(), "messageField")).getText();
    }

    private static String status() throws Exception {
        return ((TextItem) AppHarness.field(AppHarness.screen(), "statusPanel")).getText();
    }

    /**
     * Sorted, because the numbers in one To field may be sent in either order.
     */
    private static List<String> outbox() throws Exception {
        List<String> lines = Files.readAllLines(AppHarness.outbox.toPath(), StandardCharsets.UTF_8);
        Collections.sort(lines);
        return lines;
    }

    @Test
    public void locationPlaceAndRouteGoToEachNumber() throws Exception {
        AppHarness.start();
        AppHarness.waitForAddress();
        AppHarness.keys(-2, -4, -5); // cell "SMS my location"
        AppHarness.waitFor(35);
        String location = "5 Parliament Street, New Delhi 110001\n (Lat: 28.61, Lon:77.20)";
        assertEquals(location, message());

        AppHarness.key(-6); // Send with no number
        assertEquals("s63", status());
        AppHarness.key(-6);
        AppHarness.enterText("98100*04");
        AppHarness.key(-6);
        assertEquals("s262", status());
        AppHarness.key(-6);
        AppHarness.enterText("98100abc");
        AppHarness.key(-6);
        assertEquals("s264", status());
        // None of the refused To fields sent anything.
        assertEquals(0, AppHarness.outbox.length());

        AppHarness.key(-6);
        // Two numbers, one with the country prefix and one without; both must be accepted.
        AppHarness.enterText("9810000004,+919810000001");
        AppHarness.key(-6);
        // Sends run in the background. Wait up to 5 s for both lines.
        long end = System.currentTimeMillis() + 5000;
        while (outbox().size() < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        // The outbox holds one line per message: the address, a tab, then the text with each
        // newline written as backslash n.
        String text = location.replace("\n", "\\n");
        assertEquals(java.util.Arrays.asList("sms://+919810000001\t" + text, "sms://9810000004\t" + text), outbox());
        // Gives the status panel time to show the last send report.
        Thread.sleep(300);
        String sent = status();
        // The sent status starts with s227 on its own line and names every number.
        assertTrue(sent, sent.startsWith("s227\n") && sent.contains("9810000004") && sent.contains("+919810000001"));
        AppHarness.key(-6);
        AppHarness.waitFor(1);

        // a place found by keyword: its SMS adds the phone numbers
        AppHarness.keys(-1, -5, -2, -5); // cell "Search", s148 keyword
        AppHarness.waitFor(163);
        AppHarness.enterText("Hospital");
        AppHarness.key(-6);
        AppHarness.waitFor(164);
        AppHarness.choose(126, 1); // City Care Hospital, s125 SMS
        AppHarness.waitFor(186);
        assertEquals("City Care Hospital, 14 Barakhamba Road, Connaught Place, New Delhi 110001\n"
                + " Ph : 011-40001001,011-40001002\n (Lat: 28.63, Lon:77.22)", message());
        AppHarness.key(-7);
        AppHarness.waitFor(164);

        // the route to it: every step goes in the message
        AppHarness.choose(126, 0); // s104 route to it
        AppHarness.waitFor(2);
        AppHarness.keys(-2, -2, -5); // Get route
        AppHarness.waitFor(29);
        AppHarness.keys(-6, -2, -5); // route menu, s55 send by SMS
        AppHarness.waitFor(34);
        // Opening Contacts and coming back must not add the To and message fields again:
        // inputRouter keeps exactly two items.
        AppHarness.key(-5); // Contacts, and back: the To and message fields are there once
        AppHarness.waitFor(36);
        AppHarness.key(-7);
        AppHarness.waitFor(34);
        assertEquals(2, ((java.util.Vector) AppHarness.field(AppHarness.field(AppHarness.screen(), "inputRouter"), "items")).size());
        String route = message();
        assertTrue(route, route.startsWith("Source: 5 Parliament Street, New Delhi 110001\n"
                + "Destination: 14 Barakhamba Road, Connaught Place, New Delhi 110001\n\n"));
        // The header adds three lines to the route's steps. split with -1 keeps empty lines, so
        // blank lines count too.
        assertEquals(AppContext.locationData.route.size() + 3, route.split("\n", -1).length);
        AppHarness.enterText("9810000005");
        AppHarness.key(-6);
        end = System.currentTimeMillis() + 5000;
        while (outbox().size() < 3 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue(outbox().contains("sms://9810000005\t" + route.replace("\n", "\\n")));
        Thread.sleep(300);
        AppHarness.key(-6);
        AppHarness.waitFor(29);
    }
}
