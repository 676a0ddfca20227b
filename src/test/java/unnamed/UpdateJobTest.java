/*
 * Drives the update prompt while build 2 is offered: the Alert's text must join the message and
 * the version, Later must bring back MainCanvas and keep "2" in record 3 of updatemechanism, and
 * key -7 must then leave the app in state 54.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class UpdateJobTest {

    @Test
    public void theUpdatePromptShowsTheNewVersionAndLaterGoesBackToTheMenu() throws Exception {
        System.setProperty("stub.latestBuild", "2");
        AppHarness.start();
        Display display = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
        long end = System.currentTimeMillis() + 15000;
        while (!(display.getCurrent() instanceof Alert) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        // MapServer's MSG and VER tags for an offer give these two parts.
        assertEquals("A newer build is available(Version: 2)", ((Alert) display.getCurrent()).getString());
        AppHarness.command("Later");
        assertTrue(display.getCurrent() instanceof MainCanvas);
        RecordStore store = RecordStore.openRecordStore("updatemechanism", false);
        assertEquals("2", new String(store.getRecord(3)));
        store.closeRecordStore();
        AppHarness.key(-7);
        assertEquals(54, AppHarness.state());
    }
}
