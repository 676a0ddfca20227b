package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

/**
 * On the SMS screen the Contacts key lists the phone's contacts (stubs/phone/contacts.csv,
 * those with a number), typing filters them by name, a ticked one goes back to the To field and
 * the message goes to its number.
 */
public class ContactPickJobTest {

    @Test
    public void tickedContactIsTheRecipient() throws Exception {
        AppHarness.start();
        AppHarness.waitForAddress();
        AppHarness.keys(-2, -4, -5); // cell "SMS my location"
        AppHarness.waitFor(35);
        AppHarness.key(-5); // Contacts
        AppHarness.waitFor(36);
        ContactSearchScreen contacts = (ContactSearchScreen) AppHarness.screen();
        long end = System.currentTimeMillis() + 5000;
        // The contacts load in the background; this waits up to 5 s for the list.
        while (contacts.contactList == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertArrayEquals(new String[] {"Anil Kumar", "Anita Sharma", "Bela Sen", "Chetan Rao", "Deepa Iyer"},
                contacts.contactList.getItems());
        AppHarness.keys('2', '6', '6'); // multi-tap "an"
        assertArrayEquals(new String[] {"Anil Kumar", "Anita Sharma"}, contacts.contactList.getItems());
        AppHarness.keys(-2, -5); // tick Anita Sharma
        AppHarness.key(-6);
        AppHarness.waitFor(35);
        // The To field shows the ticked contact's name and a comma; the message itself goes to
        // that contact's number.
        assertEquals("Anita Sharma,", ((TextInputField) AppHarness.field(AppHarness.screen(), "recipientField")).getText());

        AppHarness.key(-6); // Send from the confirmation
        end = System.currentTimeMillis() + 5000;
        // The outbox starts empty, so any length above 0 means the send happened; wait up to 5 s.
        while (AppHarness.outbox.length() == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        List<String> sent = Files.readAllLines(AppHarness.outbox.toPath(), StandardCharsets.UTF_8);
        // Exactly one line: only one message was sent.
        assertEquals(1, sent.size());
        assertTrue(sent.get(0), sent.get(0).startsWith("sms://+919810000002\t"));
        // Lets the status panel show the result of the send.
        Thread.sleep(300);
        assertEquals("s227\nAnita Sharma", ((TextItem) AppHarness.field(AppHarness.screen(), "statusPanel")).getText());

        // a typed number stays beside the contacts picked after it; a tick stays through a filter
        // that finds no one and the key after it
        AppHarness.key(-6);
        AppHarness.waitFor(1);
        AppHarness.key(-5);
        AppHarness.waitFor(35);
        AppHarness.enterText("9810000009");
        AppHarness.key(-5); // Contacts
        AppHarness.waitFor(36);
        AppHarness.key(-5); // tick the first row, Anil Kumar
        AppHarness.keys('2', '2', '2', '2'); // multi-tap "c", then "2": no match
        assertArrayEquals(new String[] {"NO Matches Found"}, contacts.contactList.getItems());
        AppHarness.key('2'); // "a"
        assertArrayEquals(new String[] {"Anil Kumar", "Anita Sharma"}, contacts.contactList.getItems());
        AppHarness.key(-6);
        AppHarness.waitFor(35);
        String to = ((TextInputField) AppHarness.field(AppHarness.screen(), "recipientField")).getText();
        // contains rather than equals: the order of the two recipients is not fixed here.
        assertTrue(to, to.contains("9810000009,") && to.contains("Anil Kumar,"));

        // confirming where nothing matches and nothing is ticked goes back with no recipient
        AppHarness.key(-7); // from the confirmation to the contacts
        AppHarness.waitFor(36);
        AppHarness.key(-7); // back out, dropping the choice
        AppHarness.waitFor(35);
        AppHarness.key(-5);
        AppHarness.waitFor(36);
        AppHarness.key('9'); // "w": no match
        AppHarness.key(-6);
        AppHarness.waitFor(35);
        // With no match and no tick, no recipient is kept.
        assertEquals(0, AppContext.locationData.cache.size());
    }
}
