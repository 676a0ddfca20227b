/*
 * Starts the app and checks that it is at state 1, the main menu, and that its update check sends
 * version 1.0.0 and build id 1.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartJobTest {

    @Test
    public void splashChecksForAnUpdateAndOpensTheMainMenu() throws Exception {
        AppHarness.start();
        assertEquals(1, AppHarness.state());
        assertTrue(AppHarness.request("/ProvApp/lg/subscriber?task=updateBuildById").indexOf("version=1.0.0&buildId=1") > 0);
    }
}
