/*
 * Runs LocationFetcher the way the screens start it, with the system property location.fix set to
 * "error" so the fix fails. It checks that the failure reaches onLocationException with code 117
 * and sets the static hasError flag. The static flags and the property are reset around each test,
 * so later tests start clean.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** LocationFetcher gets the fix through the JSR-179 stand-in and reports it as the screens start it. */
public class LocationFetcherTest {

    static final class Listener implements ServiceListener {
        /**
         * Counted down by either a fix or a location failure, so locate waits for whichever comes
         * first.
         */
        final CountDownLatch done = new CountDownLatch(1);
        Location2 fix;
        /**
         * -1 means no failure has been reported.
         */
        int code = -1;

        public void setSubState(int state) {}
        public void onDataTransferComplete(byte[] d) {}
        public void locationUpdate(Location2 loc) { fix = loc; done.countDown(); }
        public void stopAnimation() {}
        public void stopTimer() {}
        public void onError(String e, int flag) {}
        public void onException(String e, int flag) {}
        public void onLocationException(String e, int flag) { code = flag; done.countDown(); }
    }

    private final Listener listener = new Listener();

    @Before
    public void setUp() {
        // Static, and set by a failure, so it must be cleared or the next fetcher would not start.
        LocationFetcher.hasError = false;
    }

    @After
    public void tearDown() {
        // Cleared so other tests get a normal fix.
        System.clearProperty("location.fix");
    }

    /** As BaseScreen.startLoading does it. */
    private void locate() throws InterruptedException {
        LocationFetcher fetcher = new LocationFetcher();
        fetcher.setListener(listener);
        fetcher.resetCriteria();
        // Static, and set before startLocating, as the screens do.
        LocationFetcher.timerEnabled = true;
        fetcher.startLocating();
        assertTrue("no report", listener.done.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void failedFixReachesOnLocationException() throws Exception {
        System.setProperty("location.fix", "error");
        locate();
        assertNull(listener.fix);
        assertEquals(117, listener.code);
        assertTrue("a failure stops later fetchers from starting", LocationFetcher.hasError);
    }
}
