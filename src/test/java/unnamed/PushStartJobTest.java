/*
 * Checks that a text message waiting in the SMS inbox file for push port 5000 reaches the MIDlet's
 * pushedData once the app starts.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.microemu.MIDletBridge;

import com.raldenex.midlet.AppMIDlet;

public class PushStartJobTest {

    @Test
    public void aTextMessageOnPort5000OpensTheAppAndIsKept() throws Exception {
        File inbox = File.createTempFile("inbox", ".txt");
        FileOutputStream out = new FileOutputStream(inbox);
        out.write("28.6315,77.2167 Connaught Place".getBytes("UTF-8"));
        out.close();
        // Both properties are set before AppHarness.start, so they are in place when the emulator
        // starts.
        System.setProperty("sms.inbox", inbox.getPath());
        System.setProperty("push.connections", "sms://:5000");
        AppHarness.start();
        AppMIDlet midlet = (AppMIDlet) MIDletBridge.getCurrentMIDlet();
        // pushedData is filled in asynchronously, so it is polled every 50 ms for up to 15 seconds
        // before the assertion.
        long end = System.currentTimeMillis() + 15000;
        while (midlet.pushedData == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals("28.6315,77.2167 Connaught Place", midlet.pushedData);
    }
}
