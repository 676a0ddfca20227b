package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Texts, server field names, images and server URLs by id. Texts and field names come from the
 * jar's /res/strings.txt and /res/keys.txt (one "id=value" line each, UTF-8); images from
 * /res/img/&lt;id&gt;.png, or a blank placeholder when there is none.
 */
public final class AppResources {

    /** Ids of the URL slots in the string table: the service base and the route base. */
    public static final int baseUrl = 269, SERVICES_GMAPS = 270;

    /** Server root, ending in '/'. */
    public static String serverUrl = "http://127.0.0.1:18080/";

    private static String[] strings;
    private static String[] keys;
    /**
     * Ids from 0 to 111 are cached; any other id is loaded again on every call.
     */
    private static Image[] images = new Image[112];

    public static String getString(int id) {
        if (strings == null) {
            // 271 slots, so both URL ids fit. An id above 270 in the file throws, which ends the
            // load with only the lines before it kept.
            strings = load("/res/strings.txt", SERVICES_GMAPS + 1);
        }
        return id >= 0 && id < strings.length && strings[id] != null ? strings[id] : "#" + id;
    }

    public static void setString(int id, String value) {
        // Loads the table first so it is not null; an id outside 0-270 throws.
        getString(id);
        strings[id] = value;
    }

    public static String getKey(int id) {
        if (keys == null) {
            // 48 slots; a missing or out-of-range key reads as "k" and its id.
            keys = load("/res/keys.txt", 48);
        }
        return id >= 0 && id < keys.length && keys[id] != null ? keys[id] : "k" + id;
    }

    public static Image getImage(int id) {
        Image img = id >= 0 && id < images.length ? images[id] : null;
        if (img == null) {
            try {
                img = Image.createImage("/res/img/" + id + ".png");
            } catch (Exception e) {
                // A blank 16 x 16 image is cached like a real one, so a missing file is tried only
                // once.
                img = Image.createImage(16, 16);
            }
            if (id >= 0 && id < images.length) {
                images[id] = img;
            }
        }
        return img;
    }

    public static void clearImageCache() {
        // Only images are dropped; strings and keys, including any set through setString, stay.
        images = new Image[images.length];
    }

    /** Reads "id=value" lines into a table of the given size; a missing file gives an empty table. */
    private static String[] load(String path, int size) {
        String[] table = new String[size];
        try {
            InputStream in = AppResources.class.getResourceAsStream(path);
            if (in == null) {
                return table;
            }
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            for (int n; (n = in.read(buf)) > 0;) {
                bytes.write(buf, 0, n);
            }
            in.close();
            String[] lines = TextWrapper2.split(new String(bytes.toByteArray(), "UTF-8"), '\n');
            for (int i = 0; i < lines.length; i++) {
                int eq = lines[i].indexOf('=');
                // Lines with no '=' or starting with '=' are skipped; the value may itself hold
                // '='.
                if (eq > 0) {
                    // A non-numeric id throws and ends the load, keeping the lines read so far.
                    int id = Integer.parseInt(lines[i].substring(0, eq).trim());
                    String value = lines[i].substring(eq + 1);
                    // Drops the CR of a CRLF line end.
                    table[id] = value.endsWith("\r") ? value.substring(0, value.length() - 1) : value;
                }
            }
        } catch (Exception e) {
            DebugLog.log("resources: " + path + " " + e);
        }
        return table;
    }
}
