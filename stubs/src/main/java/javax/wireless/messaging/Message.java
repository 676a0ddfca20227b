package javax.wireless.messaging;

/**
 * Stand-in for the JSR-120 Message type, which MicroEmulator from Maven Central lacks. Only what
 * the app calls is here; messages are carried by org.microemu.cldc.sms.Connection.
 */
public interface Message {
}
