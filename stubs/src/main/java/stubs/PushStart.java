package stubs;

import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.io.PushRegistryDelegate;
import org.microemu.microedition.io.PushRegistryImpl;

/**
 * Stand-in for the phone's push registry, and the start class that puts it in place.
 * MicroEmulator's own PushRegistryImpl lists no connections, so a push start can't happen. When
 * the system property push.connections is set (e.g. push.connections=sms://:5000; several are
 * comma-separated), PushRegistry.listConnections lists those connections, as the phone does for
 * a MIDlet started by an incoming message on them.
 *
 * main registers the stand-in, then runs MicroEmulator (org.microemu.app.Main) with the same
 * arguments. register() must run before javax.microedition.io.PushRegistry is first loaded: its
 * static initializer takes the delegate once.
 */
public final class PushStart extends PushRegistryImpl {
    public static void main(String[] args) {
        register();
        org.microemu.app.Main.main(args);
    }

    public static void register() {
        if (System.getProperty("push.connections") != null) {
            ImplFactory.register(PushRegistryDelegate.class, new PushStart());
        }
    }

    /**
     * The available argument is ignored; MIDP lists only connections with waiting input when it is
     * true.
     */
    public String[] listConnections(boolean available) {
        String list = System.getProperty("push.connections");
        return list == null || list.trim().length() == 0 ? new String[0] : list.trim().split("\\s*,\\s*");
    }
}
