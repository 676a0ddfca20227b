package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

/**
 * Stand-in for the JSR-120 MessageConnection type (MicroEmulator from Maven Central lacks it):
 * the members SmsSender and SmsListener call. Connector.open("sms://...") reaches
 * org.microemu.cldc.sms.Connection, which implements it.
 */
public interface MessageConnection extends Connection {
    String TEXT_MESSAGE = "text";

    Message newMessage(String type);

    void send(Message msg) throws IOException;

    Message receive() throws IOException;
}
