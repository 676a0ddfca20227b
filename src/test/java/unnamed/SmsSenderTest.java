package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/** SmsSender sends through Connector.open("sms://...") to the SMS stand-in, as SmsScreen starts it. */
public class SmsSenderTest {

    /**
     * Synchronized, because SmsSender reports from its own thread.
     */
    private final List<String> replies = Collections.synchronizedList(new ArrayList<String>());

    /** The screen SmsSender reports to; only onDataTransferComplete is used. */
    private final BaseScreen screen = new AppHarness.BlankScreen() {
        public void onDataTransferComplete(byte[] data) { replies.add(new String(data)); }
    };

    @Test
    public void failedSendIsReportedAsNotSent() throws Exception {
        System.clearProperty("sms.outbox"); // the SMS device refuses the send
        SmsSender sender = new SmsSender("+919810000001", "hi", screen);
        sender.start();
        // join waits at most 5 s, so a hung sender fails the size check instead of blocking the
        // test.
        sender.join(5000);
        assertEquals(1, replies.size());
        // A failed send is reported as a reply with SUCCESS n and the number it was meant for.
        assertEquals("<SUCCESS>n</SUCCESS><NUMBER>+919810000001</NUMBER>", replies.get(0));
    }
}
