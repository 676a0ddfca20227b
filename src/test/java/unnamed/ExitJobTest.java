package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitJobTest {

    @Test
    public void exitAsksFirstAndYesEndsTheApp() throws Exception {
        // The right soft key (-7) on the main menu opens the exit question (state 54) instead of
        // quitting.
        AppHarness.start();
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        AppHarness.key(-7);
        assertEquals(54, AppHarness.state());
        AppHarness.key(-7); // no
        assertEquals(1, AppHarness.state());
        // Back from the first screen, with nothing pushed, keeps the main menu.
        AppContext.getInstance().goBack();
        assertEquals(1, AppHarness.state());
        assertTrue(AppHarness.screen() instanceof MainScreen);
        assertFalse((Boolean) AppHarness.field(midlet, "destroyed"));
        AppHarness.key(-7);
        assertEquals(54, AppHarness.state());
        // Yes: MicroEmulator (started without --quit) destroys the MIDlet and keeps the JVM.
        MainCanvas canvas = AppHarness.canvas();
        // Yes is the left soft key, sent to the canvas as a full press and release.
        canvas.keyPressed(-6);
        canvas.keyReleased(-6);
        assertTrue((Boolean) AppHarness.field(midlet, "destroyed"));
        // A destroyed MIDlet is no longer the bridge's current one.
        assertTrue(MIDletBridge.getCurrentMIDlet() != midlet);
    }
}
