package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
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

    /** Records what HttpRequest reports; stopTimer ends each exchange. */
    static final class Listener implements ServiceListener {
        final CountDownLatch done = new CountDownLatch(1);
        byte[] data;
        String error;

        public void setSubState(int state) {}
        public void onDataTransferComplete(byte[] d) { data = d; }
        public void locationUpdate(Location2 loc) {}
        public void stopAnimation() {}
        public void stopTimer() { done.countDown(); }
        public void onError(String e, int flag) { error = e; }
        public void onException(String e, int flag) { error = "exception: " + e; }
        public void onLocationException(String e, int flag) {}
    }

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws java.io.IOException {
                query = ex.getRequestURI().getRawQuery();
                byte[] out = body.getBytes("UTF-8");
                if (gzip && "gzip".equals(ex.getRequestHeaders().getFirst("Accept-Encoding"))) {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    GZIPOutputStream gz = new GZIPOutputStream(bos);
                    gz.write(out);
                    gz.close();
                    out = bos.toByteArray();
                    ex.getResponseHeaders().set("Content-Encoding", "gzip");
                    sentGzip = true;
                }
                ex.sendResponseHeaders(200, out.length);
                OutputStream os = ex.getResponseBody();
                os.write(out);
                os.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/saarthimmi/lg/";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private Listener fetch(HttpRequest request, Listener listener) throws Exception {
        request.start(0L);
        assertTrue("no reply", listener.done.await(10, TimeUnit.SECONDS));
        return listener;
    }

    private static String k(int id) {
        return AppResources.getKey(id);
    }

    @Test
    public void jsonReplyReachesListener() throws Exception {
        body = "{\"" + k(27) + "\":200,\"" + k(26) + "\":{\"" + k(4) + "\":\"2\",\"" + k(18) + "\":["
                + "{\"" + k(6) + "\":\"28.63\",\"" + k(7) + "\":77.22,\"" + k(17) + "\":\"Janpath\",\"" + k(47) + "\":\"-12\"},"
                + "{\"" + k(6) + "\":\"0\",\"" + k(7) + "\":\"0\",\"" + k(17) + "\":\"Delhi\",\"" + k(47) + "\":\"\"}]}}";
        Listener l = new Listener();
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
        assertEquals("0.0", catalog.getPlace(1).getLat());
        assertEquals("0", catalog.getPlace(1).getTag());
        // A reply with fewer records than its count leaves no list rather than one with an empty entry.
        catalog.parseItems(("{\"" + k(26) + "\":{\"" + k(4) + "\":\"2\",\"" + k(18) + "\":[{\"" + k(6) + "\":\"28.63\",\""
                + k(7) + "\":\"77.22\",\"" + k(17) + "\":\"Janpath\",\"" + k(47) + "\":\"-12\"}]}}").getBytes());
        assertNull(catalog.getLocations());
    }

    @Test
    public void gzipReplyReadsAsPlain() throws Exception {
        body = "<" + k(17) + ">Connaught Place, New Delhi</" + k(17) + ">";
        Listener plain = new Listener();
        fetch(new HttpRequest(base + "serviceReverseGeocode?lat=1&lon=2", null, "GET", plain), plain);
        gzip = true;
        Listener zipped = new Listener();
        fetch(new HttpRequest(base + "serviceReverseGeocode?lat=1&lon=2", null, "GET", zipped), zipped);
        assertTrue(sentGzip);
        assertNull(zipped.error);
        assertArrayEquals(plain.data, zipped.data);
    }
}
