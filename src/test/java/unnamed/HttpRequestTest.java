/*
 * Runs HttpRequest against a local HttpServer whose reply body, status, gzip use and mid-body
 * cancel are set per test through fields, and checks what reaches a recording Listener. The
 * server's handler runs on its own thread and reads and writes these fields, hence volatile.
 * runToEnd starts a request, joins the Timer- threads that start created, and fails on any
 * exception caught by the default uncaught handler that startServer installs.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/** Replies from a local server reach the listener through HttpRequest as the screens get them. */
public class HttpRequestTest {

    private HttpServer server;
    private String base;
    private volatile String body;
    private volatile boolean gzip;
    private volatile String query;
    private volatile boolean sentGzip;
    private volatile int status = 200;
    /** When set, the reply's body stops halfway until this request, reading it, is cancelled. */
    private volatile HttpRequest cancelMidBody;
    /**
     * Set by the default uncaught exception handler, so a throw on the request's own thread fails
     * the test in runToEnd.
     */
    private volatile Throwable crash;

    /** Records what HttpRequest reports; done counts the stopTimer call that ends each exchange. */
    static final class Listener implements ServiceListener {
        /**
         * A count of one: fetch awaits it with no wait time, so stopTimer must already have been
         * called once runToEnd returns.
         */
        final CountDownLatch done = new CountDownLatch(1);
        byte[] data;
        String error;

        public void setSubState(int state) {}
        public void onDataTransferComplete(byte[] d) { data = d; }
        public void locationUpdate(Location2 loc) {}
        public void stopAnimation() {}
        public void stopTimer() { done.countDown(); }
        public void onError(String e, int flag) { error = e; }
        /**
         * The "exception: " prefix lets the tests tell onException from onError.
         */
        public void onException(String e, int flag) { error = "exception: " + e; }
        public void onLocationException(String e, int flag) {}
    }

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, read back when base is built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws java.io.IOException {
                // Recorded so a test can check the parameters HttpRequest added to the URL.
                query = ex.getRequestURI().getRawQuery();
                byte[] out = body.getBytes("UTF-8");
                // Compresses only when the test asked for gzip and the request itself sent
                // Accept-Encoding exactly "gzip".
                if (gzip && "gzip".equals(ex.getRequestHeaders().getFirst("Accept-Encoding"))) {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    GZIPOutputStream gz = new GZIPOutputStream(bos);
                    gz.write(out);
                    // Closing writes the gzip trailer; taking the bytes before that would give a
                    // cut-off stream.
                    gz.close();
                    out = bos.toByteArray();
                    ex.getResponseHeaders().set("Content-Encoding", "gzip");
                    sentGzip = true;
                }
                // The length sent is that of the bytes actually written, the compressed ones when
                // gzipped.
                ex.sendResponseHeaders(status, out.length);
                OutputStream os = ex.getResponseBody();
                // The first half is flushed so the request can begin reading. The handler then
                // polls the request's inputStream field every 10 ms, up to 1000 times (about 10
                // s), and cancels the request only once reading has started.
                if (cancelMidBody != null) {
                    os.write(out, 0, out.length / 2);
                    os.flush();
                    try {
                        // cancelled once the request reads the body
                        for (int i = 0; i < 1000 && AppHarness.field(cancelMidBody, "inputStream") == null; i++) {
                            Thread.sleep(10);
                        }
                    } catch (Exception e) {
                        // handle may only throw IOException, so reflection or interrupt failures
                        // are wrapped.
                        throw new java.io.IOException(e);
                    }
                    // The rest of the body is still sent after the cancel, so the request sees a
                    // complete reply but has already been told to stop.
                    cancelMidBody.setCancelled(true);
                    os.write(out, out.length / 2, out.length - out.length / 2);
                } else {
                    os.write(out);
                }
                os.close();
            }
        });
        server.start();
        // Any thread without its own handler, such as the request's timer thread, reports here.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash = e);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/saarthimmi/lg/";
    }

    @After
    public void stopServer() {
        server.stop(0);
        // Cleared so the handler, which writes this test's field, does not outlive it.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    /**
     * The zero-second await only reads the latch, which is enough because runToEnd has already
     * joined the thread that calls stopTimer.
     */
    private Listener fetch(HttpRequest request, Listener listener) throws Exception {
        runToEnd(request);
        assertTrue("no reply", listener.done.await(0, TimeUnit.SECONDS));
        return listener;
    }

    /** Starts the request, waits until its timer's thread has ended, and checks that the run threw nothing. */
    private void runToEnd(HttpRequest request) throws Exception {
        // A snapshot before start, so only threads that start created and named "Timer-" are
        // joined, each for up to 10 s.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        request.start(0L);
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(t) && t.getName().startsWith("Timer-")) {
                t.join(10000);
                assertFalse("the request's timer thread still runs", t.isAlive());
            }
        }
        assertNull("the request's run threw", crash);
    }

    /**
     * Field names in the bodies come from AppResources keys, so they match what the parsers look
     * up.
     */
    private static String k(int id) {
        return AppResources.getKey(id);
    }

    @Test
    public void jsonReplyReachesListener() throws Exception {
        // A status of 200, a count of 2 and two records; the second has zeros and an empty tag.
        body = "{\"" + k(27) + "\":200,\"" + k(26) + "\":{\"" + k(4) + "\":\"2\",\"" + k(18) + "\":["
                + "{\"" + k(6) + "\":\"28.63\",\"" + k(7) + "\":77.22,\"" + k(17) + "\":\"Janpath\",\"" + k(47) + "\":\"-12\"},"
                + "{\"" + k(6) + "\":\"0\",\"" + k(7) + "\":\"0\",\"" + k(17) + "\":\"Delhi\",\"" + k(47) + "\":\"\"}]}}";
        Listener l = new Listener();
        // With the trailing 2, the query the server sees ends with the JSON format parameter, as
        // checked below.
        fetch(new HttpRequest(base + "serviceGeocode?address=janpath", null, "GET", l, 2), l);
        assertNull(l.error);
        assertTrue(query, query.endsWith("&format=application/x-json"));
        // As LocationScreen reads the geocode list (LocationData.startResponseParse).
        ProductCatalog catalog = new ProductCatalog();
        catalog.parseItems(l.data);
        Location2[] items = catalog.getLocations();
        assertEquals(2, items.length);
        assertEquals("28.63", items[0].getLat());
        assertEquals("77.22", items[0].getLongi());
        assertEquals("Janpath", items[0].getAdd());
        assertEquals("-12", items[0].getTag());
        // The parser rewrites a lat of "0" as "0.0" and an empty tag as "0".
        assertEquals("0.0", catalog.getPlace(1).getLat());
        assertEquals("0", catalog.getPlace(1).getTag());
        // A reply with fewer records than its count leaves no list rather than one with an empty entry.
        catalog.parseItems(("{\"" + k(26) + "\":{\"" + k(4) + "\":\"2\",\"" + k(18) + "\":[{\"" + k(6) + "\":\"28.63\",\""
                + k(7) + "\":\"77.22\",\"" + k(17) + "\":\"Janpath\",\"" + k(47) + "\":\"-12\"}]}}").getBytes());
        // The count says 2 but only one record follows, so no list is kept.
        assertNull(catalog.getLocations());
    }

    @Test
    public void gzipReplyReadsAsPlain() throws Exception {
        body = "<" + k(17) + ">Connaught Place, New Delhi</" + k(17) + ">";
        Listener plain = new Listener();
        // The same URL is fetched plain and then gzipped; equal data shows the compressed reply
        // was unpacked, and sentGzip shows compression really took place.
        fetch(new HttpRequest(base + "serviceReverseGeocode?lat=1&lon=2", null, "GET", plain), plain);
        gzip = true;
        Listener zipped = new Listener();
        fetch(new HttpRequest(base + "serviceReverseGeocode?lat=1&lon=2", null, "GET", zipped), zipped);
        assertTrue(sentGzip);
        assertNull(zipped.error);
        assertArrayEquals(plain.data, zipped.data);
    }

    @Test
    public void failuresReachListenerAlone() throws Exception {
        // a status with no branch of its own
        status = 403;
        body = "<" + k(17) + ">Connaught Place</" + k(17) + ">";
        Listener forbidden = new Listener();
        fetch(new HttpRequest(base + "serviceReverseGeocode?lat=1&lon=2", null, "GET", forbidden), forbidden);
        // The 403 reply body is not delivered; only the generic message reaches onException.
        assertEquals("exception: Sorry, data could not be retrieved at this time, Please try again later.", forbidden.error);
        assertNull(forbidden.data);
        status = 200;
        // bad JSON on a request that keeps its timer: only the failure, and the timer goes on
        body = "<html>busy</html>";
        Listener bad = new Listener();
        HttpRequest keep = new HttpRequest(base + "serviceGeocode?address=janpath", null, "GET", bad, 2);
        // With keep-alive, stopTimer is not called, so the latch stays at 1 and fetch, which
        // awaits it, cannot be used.
        keep.enableKeepAlive();
        runToEnd(keep);
        assertEquals("exception: Data recived from server is invalid.", bad.error);
        assertNull(bad.data);
        assertEquals(1, bad.done.getCount());
        // a JSON status that is not a number
        body = "{\"" + k(27) + "\":\"OK\"}";
        Listener odd = new Listener();
        fetch(new HttpRequest(base + "serviceGeocode?address=janpath", null, "GET", odd, 2), odd);
        assertEquals("exception: Data recived from server is invalid.", odd.error);
        assertNull(odd.data);
    }

    @Test
    public void cancelWhileReadingEndsQuietly() throws Exception {
        StringBuffer sb = new StringBuffer();
        // 300 elements make the body long enough that the half sent before the cancel is not the
        // whole reply.
        for (int i = 0; i < 300; i++) {
            sb.append("<" + k(17) + ">" + i + "</" + k(17) + ">");
        }
        body = sb.toString();
        Listener l = new Listener();
        // Stored before start so the server's handler can watch this request and cancel it.
        cancelMidBody = new HttpRequest(base + "serviceReverseGeocode?lat=1&lon=2", null, "GET", l);
        runToEnd(cancelMidBody);
        // A request cancelled while reading reports neither data nor an error.
        assertNull(l.error);
        assertNull(l.data);
    }
}
