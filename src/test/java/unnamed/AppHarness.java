package unnamed;

import java.io.File;
import java.net.ServerSocket;
import java.util.List;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import stubs.MapServer;

/**
 * Starts the app as a phone would: the server and device stand-ins from stubs/, then AppMIDlet in
 * MicroEmulator (headless, one app per JVM: surefire forks a JVM per test class). The test then
 * drives it with key codes and taps, as a user does, and reads what it computed.
 */
final class AppHarness {

    static File outbox;

    private AppHarness() {
    }

    /** Starts the stand-ins and the app; returns once the splash has given way to the main menu. */
    static void start() throws Exception {
        // Port 0 lets the system pick a free port. It is released here so MapServer can bind it;
        // stub.port tells both MapServer and reply() which port that is.
        int port;
        ServerSocket free = new ServerSocket(0);
        port = free.getLocalPort();
        free.close();
        System.setProperty("stub.port", String.valueOf(port));
        // Started before the app, whose start-up reverse geocode goes to this port.
        MapServer.main(new String[0]);
        // The app's server setting points at the stand-in on this machine.
        String root = "http://127.0.0.1:" + port + "/";
        // baseUrl must go on starting with serverUrl, and SERVICES_GMAPS must end in "/", as
        // AppResourcesTest checks.
        AppResources.serverUrl = root;
        AppResources.setString(AppResources.baseUrl, root + "saarthimmi/lg/");
        AppResources.setString(AppResources.SERVICES_GMAPS, root + "llpLG/v3/");
        // A new temp file is empty, so a test can take any length above 0 as a sent message.
        outbox = File.createTempFile("outbox", ".txt");
        outbox.deleteOnExit();
        setDefault("sms.outbox", outbox.getPath());
        setDefault("sms.inbox", new File(outbox.getPath() + ".in").getPath());
        setDefault("pim.contacts", new File("stubs/phone/contacts.csv").getAbsolutePath());
        setDefault("microedition.location.version", "1.0");
        setDefault("location.fix", "28.6139,77.2090");
        stubs.PushStart.register();
        // With the system class loader, the app's classes are the ones the test reads (AppContext
        // statics and so on). A separate loader would give the app its own copies.
        Headless.main(new String[] {"--appclassloader", "system", "com.raldenex.midlet.AppMIDlet",
                "--propertiesjad", new File("src/main/jad/app.jad").getAbsolutePath()});
        // The splash gives way by itself after its three seconds.
        waitFor(1);
    }

    /**
     * A property the test set before start(), such as location.fix "error", is kept rather than
     * overwritten.
     */
    private static void setDefault(String key, String value) {
        if (System.getProperty(key) == null) {
            System.setProperty(key, value);
        }
    }

    /**
     * Fails with ClassCastException while an lcdui screen (TextBox, Alert) is current, which is
     * why enterText and command read the Display directly.
     */
    static MainCanvas canvas() {
        return (MainCanvas) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
    }

    static int state() {
        return AppContext.getInstance().currentStateId;
    }

    /** The screen that handles the current state. */
    static BaseScreen screen() throws Exception {
        // stateManager is reached by reflection; the handler it holds gives the current screen.
        java.lang.reflect.Field f = AppContext.class.getDeclaredField("stateManager");
        f.setAccessible(true);
        return ((ScreenHandler) f.get(null)).getScreen();
    }

    /** The text in the current screen's title bar. */
    static String title() throws Exception {
        return (String) field(screen(), "messageText");
    }

    /** The value of o's field of this name, declared (with any access) on o's class or a superclass. */
    static Object field(Object o, String name) throws Exception {
        // The nearest declaration wins, so a subclass field hides a superclass field of the same
        // name.
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // on to the superclass
            }
        }
        throw new NoSuchFieldException(name + " in " + o.getClass().getName() + " or its superclasses");
    }

    /** Waits (at most 10 s) until the start-up GPS fix has come and the server has named its address. */
    static void waitForAddress() throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (AppContext.locationData.sourcePoint == null || AppContext.locationData.sourcePoint.getAdd() == null) {
            if (System.currentTimeMillis() >= end) {
                throw new AssertionError("no address for the start-up GPS fix after 10 s: my location "
                        + AppContext.locationData.sourcePoint);
            }
            Thread.sleep(50);
        }
    }

    /** Select opens the menu (menuState); down index times and select chooses its entry at index. */
    static void choose(int menuState, int index) throws Exception {
        // Assumes the menu opens with its first entry selected; index 0 chooses that entry.
        key(-5);
        waitFor(menuState);
        for (int i = 0; i < index; i++) {
            key(-2);
        }
        key(-5);
    }

    /** Presses and releases a key, then lets the app settle. */
    static void key(int keyCode) throws Exception {
        canvas().keyPressed(keyCode);
        canvas().keyReleased(keyCode);
        settle();
    }

    static void keys(int... keyCodes) throws Exception {
        for (int i = 0; i < keyCodes.length; i++) {
            key(keyCodes[i]);
        }
    }

    /** Types text on the keypad: each character as its own key code, as a phone's QWERTY keys send. */
    static void type(String text) throws Exception {
        for (int i = 0; i < text.length(); i++) {
            // Each char goes as its int value, e.g. 'a' as 97.
            key(text.charAt(i));
        }
    }

    /**
     * Fills a text field as a user does: a letter key on the focused field opens the phone's own
     * editor (an lcdui TextBox); the text is typed there and its OK command pressed. A letter key opens
     * the editor only when the field has focus.
     */
    static void enterText(String text) throws Exception {
        MainCanvas canvas = canvas();
        // text must not be empty. This key only opens the editor; setString below replaces
        // whatever the key put in the field.
        canvas.keyPressed(Character.toLowerCase(text.charAt(0)));
        canvas.keyReleased(Character.toLowerCase(text.charAt(0)));
        // Gives the TextBox time to become current; before that the cast below fails.
        Thread.sleep(150);
        javax.microedition.lcdui.Displayable box = Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
        ((javax.microedition.lcdui.TextBox) box).setString(text);
        // The commands and their listener are looked up on Displayable itself and made accessible,
        // then invoked as a soft key would.
        java.lang.reflect.Method m = javax.microedition.lcdui.Displayable.class.getDeclaredMethod("getCommands");
        m.setAccessible(true);
        java.util.Vector commands = (java.util.Vector) m.invoke(box);
        m = javax.microedition.lcdui.Displayable.class.getDeclaredMethod("getCommandListener");
        m.setAccessible(true);
        javax.microedition.lcdui.CommandListener listener = (javax.microedition.lcdui.CommandListener) m.invoke(box);
        for (int i = 0; i < commands.size(); i++) {
            javax.microedition.lcdui.Command c = (javax.microedition.lcdui.Command) commands.elementAt(i);
            // Only the first OK command is pressed; with none, the editor stays shown.
            if (c.getCommandType() == javax.microedition.lcdui.Command.OK) {
                listener.commandAction(c, box);
                break;
            }
        }
        settle();
    }

    /** Picks the command with this label on the shown lcdui screen (an Alert, a TextBox), as its soft key does. */
    static void command(String label) throws Exception {
        javax.microedition.lcdui.Displayable shown = Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
        java.lang.reflect.Method m = javax.microedition.lcdui.Displayable.class.getDeclaredMethod("getCommands");
        m.setAccessible(true);
        java.util.Vector commands = (java.util.Vector) m.invoke(shown);
        for (int i = 0; i < commands.size(); i++) {
            javax.microedition.lcdui.Command c = (javax.microedition.lcdui.Command) commands.elementAt(i);
            if (c.getLabel().equals(label)) {
                // Goes through the emulator's display access, so the command reaches the listener
                // the app registered.
                MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).getDisplayAccess().commandAction(c, shown);
                Thread.sleep(150);
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + shown);
    }

    static void tap(int x, int y) throws Exception {
        canvas().pointerPressed(x, y);
        canvas().pointerReleased(x, y);
        settle();
    }

    /**
     * 150 ms lets the app's own threads react. Painting makes a paint exception fail the test on
     * this thread.
     */
    private static void settle() throws Exception {
        Thread.sleep(150);
        paint();
    }

    /** Paints the current screen off-screen, as the phone's repaint would; a paint fault fails here. */
    static Image paint() {
        Image image = Image.createImage(240, 400);
        canvas().paint(image.getGraphics());
        return image;
    }

    /** Waits until the app is in one of the given states. */
    static void waitFor(int... states) throws Exception {
        // Polls every 50 ms for up to 15 s. A state the app passes through between two polls is
        // not seen.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            for (int i = 0; i < states.length; i++) {
                if (state() == states[i]) {
                    return;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("state " + state() + ", waited for " + java.util.Arrays.toString(states));
    }

    /** Waits until the server stand-in has been asked for a path, and returns that request. */
    static String request(String path) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            List<String> requests = MapServer.REQUESTS;
            // Searched from the newest request back, so a path asked for more than once returns
            // its latest request.
            for (int i = requests.size() - 1; i >= 0; i--) {
                if (requests.get(i).indexOf(path) >= 0) {
                    return requests.get(i);
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no request for " + path + " in " + MapServer.REQUESTS);
    }

    /** The URLs the app handed to the phone with platformRequest (MicroEmulator headless logs them as info). */
    private static final List<String> PLATFORM_REQUESTS = new java.util.concurrent.CopyOnWriteArrayList<String>();

    static {
        // Registered when the class loads, which is before start() launches the app, so no logged
        // URL is missed. The list is copy-on-write because the emulator adds to it while the test
        // reads.
        org.microemu.app.ui.Message.addListener(new org.microemu.app.ui.MessageListener() {
            public void showMessage(int level, String title, String text, Throwable throwable) {
                String prefix = "handle the following URL: ";
                if (text != null && text.indexOf(prefix) >= 0) {
                    // Keeps only what follows the prefix, e.g. "tel:s265".
                    PLATFORM_REQUESTS.add(text.substring(text.indexOf(prefix) + prefix.length()));
                }
            }
        });
    }

    /** Waits until the app has made its count-th platformRequest (1 = the first), and returns its URL. */
    static String platformRequest(int count) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        // count is 1-based and counts every platformRequest since start-up, in order.
        while (PLATFORM_REQUESTS.size() < count && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        if (PLATFORM_REQUESTS.size() < count) {
            throw new AssertionError("platform requests " + PLATFORM_REQUESTS + ", waited for " + count);
        }
        return PLATFORM_REQUESTS.get(count - 1);
    }

    /** The stand-in's own reply to a request the app sent. */
    static String reply(String uri) throws Exception {
        // uri must begin with "/", as the request strings do. Each byte read becomes one char, so
        // only single-byte text comes back unchanged.
        java.io.InputStream in = new java.net.URL("http://127.0.0.1:" + System.getProperty("stub.port") + uri).openStream();
        StringBuilder sb = new StringBuilder();
        for (int c; (c = in.read()) >= 0;) {
            sb.append((char) c);
        }
        in.close();
        return sb.toString();
    }

    /** A screen that does nothing, for tests that run a part of the app without its own screens. */
    static class BlankScreen extends BaseScreen {
        /**
         * Every handler returns false, so no key or tap is consumed.
         */
        public void updateState(int state) { }
        public boolean handleKey(int keyCode, int extra) { return false; }
        public boolean onPointerPressed(int x, int y) { return false; }
        public boolean onPointerReleased(int x, int y) { return false; }
        public boolean onPointerDragged(int x, int y) { return false; }
        protected void paintContent(javax.microedition.lcdui.Graphics graphics) { }
        public boolean onErrorKey(int keyCode, int errorCode) { return false; }
        public void locationUpdate(Location2 loc) { }
    }
}
