package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** SmsSender sends through Connector.open("sms://...") to the SMS stand-in, as SmsScreen starts it. */
public class SmsSenderTest {

    private File outbox;
    private final List<String> replies = Collections.synchronizedList(new ArrayList<String>());

    /** The screen SmsSender reports to; only onDataTransferComplete is used. */
    private final BaseScreen screen = new AppHarness.BlankScreen() {
        public void onDataTransferComplete(byte[] data) { replies.add(new String(data)); }
    };

    @Before
    public void setUp() throws Exception {
        outbox = File.createTempFile("sms-outbox", ".txt");
        outbox.delete();
        System.setProperty("sms.outbox", outbox.getPath());
    }

    @After
    public void tearDown() {
        System.clearProperty("sms.outbox");
        outbox.delete();
    }

    @Test
    public void textToTwoNumbersLandsAsTwoMessages() throws Exception {
        String text = "Meet at\nConnaught Place";
        SmsSender[] senders = { new SmsSender("+919810000001", text, screen), new SmsSender(" 9810000004 ", text, screen) };
        for (SmsSender s : senders) s.start();
        for (SmsSender s : senders) s.join(5000);

        List<String> lines = Files.readAllLines(outbox.toPath(), StandardCharsets.UTF_8);
        Collections.sort(lines);
        assertEquals(2, lines.size());
        assertEquals("sms://+919810000001\tMeet at\\nConnaught Place", lines.get(0));
        assertEquals("sms://9810000004\tMeet at\\nConnaught Place", lines.get(1));
        assertEquals(2, replies.size());
        assertTrue(replies.contains("<SUCCESS>y</SUCCESS><NUMBER>+919810000001</NUMBER>"));
        assertTrue(replies.contains("<SUCCESS>y</SUCCESS><NUMBER> 9810000004 </NUMBER>"));
    }

    @Test
    public void failedSendIsReportedAsNotSent() throws Exception {
        System.clearProperty("sms.outbox"); // the SMS device refuses the send
        SmsSender sender = new SmsSender("+919810000001", "hi", screen);
        sender.start();
        sender.join(5000);
        assertEquals(1, replies.size());
        assertEquals("<SUCCESS>n</SUCCESS><NUMBER>+919810000001</NUMBER>", replies.get(0));
    }
}
