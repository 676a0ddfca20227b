package stubs;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * STAND-IN for the app's map, search and route server, which cannot be had. It is not the real
 * service: it answers, on 127.0.0.1, only the requests the app builds (map tiles, geocode, reverse
 * geocode, place search by keyword or category, the category list, directions, the update check),
 * working on the small data file of made-up places it ships (/places.csv on the classpath). Map
 * tiles are blank PNGs, routes are a few straight legs between the two points.
 *
 * The reply field names are read from the app's own key table (/res/keys.txt on the classpath,
 * the file AppResources.getKey reads), so there is one table. Every reply is HTTP 200 with a
 * Content-Length; errors are in the body (status key 400 and the error key's message), because
 * the app's HttpRequest fails on other HTTP statuses.
 *
 * Settings (system properties): stub.port (default 18080), stub.latestBuild (the latest build's
 * number, none by default: the update check offers it to a request with a lower buildId).
 */
public final class MapServer {

    private static final String JSON = "application/x-json";
    /** Step types of a route, as the app's route list takes them (each type picks a step icon). */
    private static final int STEP_ARRIVE = 0, STEP_START = 1, STEP_LEFT = 3, STEP_RIGHT = 4;
    private static final double EARTH_RADIUS_M = 6371000.0;
    /** Average speed for the route's time estimate, metres per minute (25 km/h). */
    private static final double METRES_PER_MINUTE = 25000.0 / 60.0;

    /** One line of the places file. An area has no category and is not a place to search for. */
    static final class Place {
        String name, address, group, sub, phones;
        double lat, lon;
        List<String> words = new ArrayList<String>();

        boolean isArea() {
            return group.length() == 0;
        }
    }

    private final Map<Integer, String> keys;
    private final List<Place> places;
    private final int port;
    private final Integer latestBuild;

    MapServer(Map<Integer, String> keys, List<Place> places, int port, Integer latestBuild) {
        this.keys = keys;
        this.places = places;
        this.port = port;
        this.latestBuild = latestBuild;
    }

    /** Every request URI it has answered, in order, for the tests to read. */
    public static final List<String> REQUESTS = new java.util.concurrent.CopyOnWriteArrayList<String>();

    public static void main(String[] args) throws IOException {
        System.setProperty("java.awt.headless", "true");
        int port = Integer.parseInt(System.getProperty("stub.port", "18080"));
        Map<Integer, String> keys = readKeys();
        InputStream in = MapServer.class.getResourceAsStream("/places.csv");
        if (in == null) {
            throw new IOException("/places.csv is not on the classpath");
        }
        List<Place> places = readPlaces(in);
        final MapServer server = new MapServer(keys, places, port, Integer.getInteger("stub.latestBuild"));
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                server.handle(exchange);
            }
        });
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
        System.out.println("Map server stand-in on http://127.0.0.1:" + port + "/ with " + places.size()
                + " places" + (server.latestBuild != null ? ", latest build " + server.latestBuild : ""));
    }

    /** The app's key table: "id=name" lines, UTF-8. */
    static Map<Integer, String> readKeys() throws IOException {
        InputStream in = MapServer.class.getResourceAsStream("/res/keys.txt");
        if (in == null) {
            throw new IOException("/res/keys.txt (the app's key table, src/main/resources) is not on the classpath");
        }
        Map<Integer, String> keys = new HashMap<Integer, String>();
        for (String line : new String(readAll(in), "UTF-8").split("\n")) {
            int eq = line.indexOf('=');
            if (eq > 0) {
                keys.put(Integer.valueOf(line.substring(0, eq).trim()), line.substring(eq + 1).trim());
            }
        }
        return keys;
    }

    static List<Place> readPlaces(InputStream in) throws IOException {
        List<Place> list = new ArrayList<Place>();
        for (String line : new String(readAll(in), "UTF-8").split("\n")) {
            line = line.trim();
            if (line.length() == 0 || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split(";", -1);
            if (f.length != 6) {
                throw new IOException("places: 6 fields expected: " + line);
            }
            Place p = new Place();
            p.name = f[0].trim();
            p.address = f[1].trim();
            int slash = f[2].indexOf('/');
            p.group = slash < 0 ? f[2].trim() : f[2].substring(0, slash).trim();
            p.sub = slash < 0 ? p.group : f[2].substring(slash + 1).trim();
            p.phones = f[3].trim();
            p.lat = Double.parseDouble(f[4].trim());
            p.lon = Double.parseDouble(f[5].trim());
            p.words.addAll(words(p.name + " " + p.address + " " + p.group + " " + p.sub));
            list.add(p);
        }
        return list;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0;) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /** Lower-case words of letters and digits. */
    static List<String> words(String text) {
        List<String> list = new ArrayList<String>();
        for (String w : text.toLowerCase(Locale.ROOT).split("[^a-z0-9]+")) {
            if (w.length() > 0) {
                list.add(w);
            }
        }
        return list;
    }

    /** True when every query word starts one of the place's words. */
    private static boolean matchesAll(List<String> query, List<String> placeWords) {
        for (String q : query) {
            boolean found = false;
            for (String w : placeWords) {
                if (w.startsWith(q)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    private String key(int id) {
        String k = keys.get(id);
        if (k == null) {
            throw new IllegalStateException("key " + id + " is missing from /res/keys.txt");
        }
        return k;
    }

    // ---------------------------------------------------------------- requests

    void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> q = parseQuery(exchange.getRequestURI().getRawQuery());
        boolean json = JSON.equals(q.get("format"));
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI());
        REQUESTS.add(exchange.getRequestURI().toString());
        try {
            if (path.equals("/saarthimmi/lg/map")) {
                tiles(exchange, q);
            } else if (path.equals("/saarthimmi/lg/serviceGeocode")) {
                send(exchange, geocode(q), true);
            } else if (path.equals("/saarthimmi/lg/serviceReverseGeocode")) {
                send(exchange, reverseGeocode(q, json), json);
            } else if (path.equals("/saarthimmi/lg/servicePOIByCenter")) {
                send(exchange, poiSearch(q), true);
            } else if (path.equals("/saarthimmi/lg/category")) {
                send(exchange, categories(), true);
            } else if (path.equals("/llpLG/v3/dir")) {
                send(exchange, directions(q), true);
            } else {
                // /ProvApp/lg/subscriber, the update check
                send(exchange, updateCheck(q), false);
            }
        } catch (BadRequest e) {
            send(exchange, error(400, e.getMessage(), json), json);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, error(500, "Server error: " + e, json), json);
        }
    }

    /** A request the stand-in cannot answer with data: reported in the body with status 400. */
    static final class BadRequest extends Exception {
        BadRequest(String message) {
            super(message);
        }
    }

    static Map<String, String> parseQuery(String raw) throws UnsupportedEncodingException {
        Map<String, String> q = new HashMap<String, String>();
        if (raw == null) {
            return q;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            if (!q.containsKey(name)) {
                q.put(name, value);
            }
        }
        return q;
    }

    private static double number(Map<String, String> q, String name) throws BadRequest {
        try {
            return Double.parseDouble(q.get(name).trim());
        } catch (RuntimeException e) {
            throw new BadRequest("Parameter " + name + " is missing or not a number");
        }
    }

    private static int integer(Map<String, String> q, String name, int min, int max) throws BadRequest {
        double d = number(q, name);
        if (d != Math.floor(d) || d < min || d > max) {
            throw new BadRequest("Parameter " + name + " must be a whole number from " + min + " to " + max);
        }
        return (int) d;
    }

    private void send(HttpExchange exchange, String body, boolean json) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", (json ? JSON : "text/plain") + "; charset=UTF-8");
        sendBytes(exchange, bytes);
    }

    private static void sendBytes(HttpExchange exchange, byte[] bytes) throws IOException {
        // A length of -1 tells the JDK server "no body" (Content-Length: 0); 0 would mean chunked.
        exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private String error(int status, String message, boolean json) {
        if (json) {
            Map<String, Object> root = new LinkedHashMap<String, Object>();
            root.put(key(27), status);
            root.put(key(15), message);
            return toJson(root);
        }
        return tag(key(27), String.valueOf(status)) + tag(key(15), message);
    }

    // ---------------------------------------------------------------- map tiles

    /** rows x cols frames, each "%08d" (the PNG's length) then a blank PNG of width x height. */
    private void tiles(HttpExchange exchange, Map<String, String> q) throws IOException {
        byte[] body;
        try {
            int width = integer(q, "width", 1, 1024), height = integer(q, "height", 1, 1024);
            int rows = integer(q, "rows", 1, 16), cols = integer(q, "cols", 1, 16);
            byte[] png = blankPng(width, height);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int i = 0; i < rows * cols; i++) {
                out.write(String.format(Locale.ROOT, "%08d", png.length).getBytes("US-ASCII"));
                out.write(png);
            }
            body = out.toByteArray();
        } catch (BadRequest e) {
            // The tile reader has no error text: an empty body is its "Data Not found".
            System.out.println("  tiles: " + e.getMessage());
            body = new byte[0];
        }
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        sendBytes(exchange, body);
    }

    private static byte[] blankPng(int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xF2EFE9));
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- geocode

    /** Entries whose name, address or category hold every address word: names first, areas first. */
    private String geocode(Map<String, String> q) throws BadRequest {
        String address = q.get("address");
        List<String> query = words(address == null ? "" : address);
        if ("IN".equalsIgnoreCase(q.get("cc"))) {
            // Every place in the file is in India, so the country's name holds for all of them.
            query.remove("india");
        }
        if (query.isEmpty()) {
            throw new BadRequest("No address given");
        }
        int max = integer(q, "maxresult", 1, 1000);
        final List<String> queryWords = query;
        List<Place> found = new ArrayList<Place>();
        for (Place p : places) {
            if (matchesAll(query, p.words)) {
                found.add(p);
            }
        }
        if (found.isEmpty()) {
            throw new BadRequest("No location found for " + address.trim());
        }
        Collections.sort(found, new Comparator<Place>() {
            public int compare(Place a, Place b) {
                return rank(a) - rank(b);
            }

            private int rank(Place p) {
                return (matchesAll(queryWords, words(p.name)) ? 0 : 2) + (p.isArea() ? 0 : 1);
            }
        });
        List<Object> results = new ArrayList<Object>();
        for (Place p : found.subList(0, Math.min(max, found.size()))) {
            Map<String, Object> r = new LinkedHashMap<String, Object>();
            r.put(key(6), coord(p.lat));
            r.put(key(7), coord(p.lon));
            r.put(key(17), p.address);
            // Match level, which the app turns into a zoom level: area -13 (zoom 7), place -15 (zoom 11).
            r.put(key(47), p.isArea() ? "-13" : "-15");
            results.add(r);
        }
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put(key(4), results.size());
        body.put(key(18), results);
        return ok(body);
    }

    private String ok(Map<String, Object> body) {
        Map<String, Object> root = new LinkedHashMap<String, Object>();
        root.put(key(27), 200);
        root.put(key(26), body);
        return toJson(root);
    }

    // ---------------------------------------------------------------- reverse geocode

    private String reverseGeocode(Map<String, String> q, boolean json) throws BadRequest {
        double lat = number(q, "lat"), lon = number(q, "lon");
        Place nearest = null;
        double best = Double.MAX_VALUE;
        for (Place p : places) {
            double d = distance(lat, lon, p.lat, p.lon);
            if (d < best) {
                best = d;
                nearest = p;
            }
        }
        if (nearest == null) {
            throw new BadRequest("No address known near this point");
        }
        if (json) {
            Map<String, Object> place = new LinkedHashMap<String, Object>();
            place.put(key(17), nearest.address);
            Map<String, Object> body = new LinkedHashMap<String, Object>();
            body.put(key(19), place);
            return ok(body);
        }
        return tag(key(27), "200") + tag("LAT", coord(lat)) + tag("LONG", coord(lon)) + tag(key(17), nearest.address);
    }

    // ---------------------------------------------------------------- place search

    /**
     * Places within radius metres of lat/lon, nearest first: by keyword (isCategory=N: every word
     * starts a word of the name, address or category) or by category (isCategory=Y: poiType is a
     * sub-category or a category).
     */
    private String poiSearch(Map<String, String> q) throws BadRequest {
        final double lat = number(q, "lat"), lon = number(q, "lon");
        double radius = number(q, "radius");
        String poiType = q.get("poiType") == null ? "" : q.get("poiType").trim();
        boolean byCategory = "Y".equalsIgnoreCase(q.get("isCategory"));
        List<String> keyword = words(poiType);
        if (keyword.isEmpty()) {
            throw new BadRequest("Nothing to search for");
        }
        List<Place> found = new ArrayList<Place>();
        for (Place p : places) {
            if (p.isArea() || distance(lat, lon, p.lat, p.lon) > radius) {
                continue;
            }
            if (byCategory ? poiType.equalsIgnoreCase(p.sub) || poiType.equalsIgnoreCase(p.group)
                    : matchesAll(keyword, p.words)) {
                found.add(p);
            }
        }
        if (found.isEmpty()) {
            throw new BadRequest("No results found for " + poiType);
        }
        Collections.sort(found, new Comparator<Place>() {
            public int compare(Place a, Place b) {
                return Double.compare(distance(lat, lon, a.lat, a.lon), distance(lat, lon, b.lat, b.lon));
            }
        });
        List<Object> items = new ArrayList<Object>();
        for (Place p : found) {
            Map<String, Object> r = new LinkedHashMap<String, Object>();
            r.put(key(22), p.name);
            r.put(key(23), p.address);
            r.put(key(24), p.sub);
            r.put(key(25), p.phones);
            r.put(key(6), coord(p.lat));
            r.put(key(7), coord(p.lon));
            items.add(r);
        }
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put(key(4), items.size());
        body.put(key(21), items);
        return ok(body);
    }

    // ---------------------------------------------------------------- category list

    /**
     * The categories of the places file in file order, each with its sub-categories; a
     * sub-category's poiType is its name, which the category search matches. Layout as the app's
     * CategoryCatalog reads it: {K27:200, K26:{K4:n, K21:[{K22:name, K4:m, K18:[{K22:name, K10:poiType}]}]}}.
     */
    private String categories() {
        Map<String, List<String>> groups = new LinkedHashMap<String, List<String>>();
        for (Place p : places) {
            if (p.isArea()) {
                continue;
            }
            if (!groups.containsKey(p.group)) {
                groups.put(p.group, new ArrayList<String>());
            }
            if (!groups.get(p.group).contains(p.sub)) {
                groups.get(p.group).add(p.sub);
            }
        }
        List<Object> items = new ArrayList<Object>();
        for (Map.Entry<String, List<String>> g : groups.entrySet()) {
            List<Object> subs = new ArrayList<Object>();
            for (String sub : g.getValue()) {
                Map<String, Object> s = new LinkedHashMap<String, Object>();
                s.put(key(22), sub);
                s.put(key(10), sub);
                subs.add(s);
            }
            Map<String, Object> item = new LinkedHashMap<String, Object>();
            item.put(key(22), g.getKey());
            item.put(key(4), subs.size());
            item.put(key(18), subs);
            items.add(item);
        }
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put(key(4), items.size());
        body.put(key(21), items);
        return ok(body);
    }

    // ---------------------------------------------------------------- directions

    /**
     * A route of straight legs: north or south half the way, east or west all the way, then north
     * or south the rest (legs of no length dropped, legs in one direction joined). dir=true gives
     * the steps (one per leg, then the arrival); route=true gives each step's points.
     */
    private String directions(Map<String, String> q) throws BadRequest {
        double[] src = { number(q, "srcLat"), number(q, "srcLon") };
        double[] dest = { number(q, "destLat"), number(q, "destLon") };
        if (distance(src[0], src[1], dest[0], dest[1]) < 10) {
            throw new BadRequest("Origin and destination are the same");
        }
        double midLat = (src[0] + dest[0]) / 2;
        List<double[]> points = new ArrayList<double[]>();
        points.add(src);
        for (double[] next : new double[][] { { midLat, src[1] }, { midLat, dest[1] }, dest }) {
            double[] last = points.get(points.size() - 1);
            if (distance(last[0], last[1], next[0], next[1]) < 1) {
                continue;
            }
            if (points.size() >= 2 && heading(points.get(points.size() - 2), last) == heading(last, next)) {
                points.set(points.size() - 1, next);
            } else {
                points.add(next);
            }
        }
        points.set(points.size() - 1, dest);
        int legs = points.size() - 1;
        int steps = legs + 1;
        boolean dirMode = !"false".equals(q.get("dir"));
        boolean routeMode = "true".equals(q.get("route"));

        Map<String, Object> root = new LinkedHashMap<String, Object>();
        root.put(key(27), 200);
        List<Object> list = new ArrayList<Object>();
        double total = 0;
        for (int i = 0; i < steps; i++) {
            Map<String, Object> step = new LinkedHashMap<String, Object>();
            double[] from = points.get(Math.min(i, legs));
            if (i < legs) {
                double[] to = points.get(i + 1);
                double metres = distance(from[0], from[1], to[0], to[1]);
                total += metres;
                if (dirMode) {
                    int h = heading(from, to);
                    int type = i == 0 ? STEP_START : turn(heading(points.get(i - 1), from), h) < 0 ? STEP_LEFT : STEP_RIGHT;
                    String go = type == STEP_START ? "Head " : type == STEP_LEFT ? "Turn left, go " : "Turn right, go ";
                    step.put(key(5), go + compass(h));
                    step.put(key(14), "Continue for " + length(metres));
                    step.put(key(9), String.valueOf(Math.round(metres)));
                    step.put(key(10), type);
                    step.put(key(11), length(metres));
                    step.put(key(16), String.valueOf(i));
                }
                if (routeMode) {
                    step.put(key(12), 2);
                    step.put(key(8), pointList(from, to));
                }
            } else {
                if (dirMode) {
                    step.put(key(5), "Arrive at destination");
                    step.put(key(14), nearestAddress(dest));
                    step.put(key(9), "0");
                    step.put(key(10), STEP_ARRIVE);
                    step.put(key(11), length(total) + " in total");
                    step.put(key(16), String.valueOf(i));
                }
                if (routeMode) {
                    step.put(key(12), 1);
                    step.put(key(8), pointList(dest));
                }
            }
            list.add(step);
        }
        if (dirMode) {
            root.put(key(1), length(total) + ", about " + Math.max(1, Math.round(total / METRES_PER_MINUTE)) + " min");
            root.put(key(2), nearestName(src) + " to " + nearestName(dest));
            root.put(key(4), String.valueOf(steps));
        }
        root.put(key(3), String.valueOf(steps));
        root.put(key(0), list);
        return toJson(root);
    }

    private List<Object> pointList(double[]... points) {
        List<Object> list = new ArrayList<Object>();
        for (double[] p : points) {
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put(key(6), coord(p[0]));
            m.put(key(7), coord(p[1]));
            list.add(m);
        }
        return list;
    }

    /** 0 north, 90 east, 180 south, 270 west (legs run along a meridian or a parallel). */
    private static int heading(double[] from, double[] to) {
        double dLat = to[0] - from[0], dLon = to[1] - from[1];
        if (Math.abs(dLat) >= Math.abs(dLon)) {
            return dLat >= 0 ? 0 : 180;
        }
        return dLon >= 0 ? 90 : 270;
    }

    /** -1 for a left turn, 1 for a right turn. */
    private static int turn(int fromHeading, int toHeading) {
        return (toHeading - fromHeading + 360) % 360 == 270 ? -1 : 1;
    }

    private static String compass(int heading) {
        return heading == 0 ? "north" : heading == 90 ? "east" : heading == 180 ? "south" : "west";
    }

    private static String length(double metres) {
        return metres < 1000 ? Math.round(metres) + " m" : String.format(Locale.ROOT, "%.1f km", metres / 1000);
    }

    private Place nearest(double[] point, boolean areasOnly) {
        Place nearest = null;
        double best = Double.MAX_VALUE;
        for (Place p : places) {
            double d = distance(point[0], point[1], p.lat, p.lon);
            if ((!areasOnly || p.isArea()) && d < best) {
                best = d;
                nearest = p;
            }
        }
        return nearest;
    }

    private String nearestName(double[] point) {
        Place p = nearest(point, true);
        return p != null ? p.name : coord(point[0]) + ", " + coord(point[1]);
    }

    private String nearestAddress(double[] point) {
        Place p = nearest(point, false);
        return p != null ? p.address : coord(point[0]) + ", " + coord(point[1]);
    }

    // ---------------------------------------------------------------- update check

    /**
     * Tags CD, B_UPDATED, LINK, MSG, VER, URL_UPDATED, LIVE_URL; all are always present. The latest
     * build is offered only to a request whose buildId is lower; else the request's version stands.
     */
    private String updateCheck(Map<String, String> q) throws BadRequest {
        boolean offer = latestBuild != null && number(q, "buildId") < latestBuild;
        String self = "http://127.0.0.1:" + port + "/";
        String newVersion = offer ? String.valueOf(latestBuild) : q.get("version");
        return tag("CD", offer ? "1002" : "1001")
                + tag("B_UPDATED", offer ? "y" : "n")
                + tag("LINK", self + "ProvApp/lg/download?version=" + newVersion)
                + tag("MSG", offer ? "A newer build is available" : "No update")
                + tag("VER", newVersion)
                + tag("URL_UPDATED", "n")
                + tag("LIVE_URL", self);
    }

    // ---------------------------------------------------------------- formats

    private static String tag(String name, String value) {
        return "<" + name + ">" + value + "</" + name + ">";
    }

    private static String coord(double degrees) {
        return String.format(Locale.ROOT, "%.6f", degrees);
    }

    /** Great-circle distance in metres. */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    /** Maps, lists, strings and numbers as JSON. */
    static String toJson(Object value) {
        StringBuilder sb = new StringBuilder();
        writeJson(value, sb);
        return sb.toString();
    }

    private static void writeJson(Object value, StringBuilder sb) {
        if (value instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                writeJson(String.valueOf(e.getKey()), sb);
                sb.append(':');
                writeJson(e.getValue(), sb);
            }
            sb.append('}');
        } else if (value instanceof List) {
            sb.append('[');
            boolean first = true;
            for (Object o : (List<?>) value) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                writeJson(o, sb);
            }
            sb.append(']');
        } else if (value instanceof Number) {
            sb.append(value);
        } else {
            String s = String.valueOf(value);
            sb.append('"');
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (c == '"' || c == '\\') {
                    sb.append('\\').append(c);
                } else if (c < 0x20) {
                    sb.append(String.format("\\u%04x", (int) c));
                } else {
                    sb.append(c);
                }
            }
            sb.append('"');
        }
    }
}
