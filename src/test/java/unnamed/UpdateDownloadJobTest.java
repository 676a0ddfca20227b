/*
 * Runs the app while an update to build 2 is offered, waits for the update Alert and picks
 * Download, then checks that the download link for version 2 is stored in record 4 of the
 * updatemechanism record store and that the MIDlet has ended.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class UpdateDownloadJobTest {

    @Test
    public void downloadKeepsTheLinkAndEndsTheApp() throws Exception {
        System.setProperty("stub.latestBuild", "2");
        AppHarness.start();
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        Display display = Display.getDisplay(midlet);
        // Polls every 50 ms for at most 15 s; running out of time fails nothing here, only the
        // checks after the loop.
        long end = System.currentTimeMillis() + 15000;
        while (!(display.getCurrent() instanceof Alert) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        AppHarness.command("Download");
        RecordStore store = RecordStore.openRecordStore("updatemechanism", false);
        assertTrue(new String(store.getRecord(4)).endsWith("/ProvApp/lg/download?version=2"));
        store.closeRecordStore();
        assertTrue((Boolean) AppHarness.field(midlet, "destroyed"));
    }
}
