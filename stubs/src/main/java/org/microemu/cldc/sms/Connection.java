package org.microemu.cldc.sms;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

/**
 * Stand-in for the phone's SMS device, reached by MicroEmulator's Connector.open("sms://...")
 * (ConnectorImpl looks up the class org.microemu.cldc.sms.Connection by the URL's scheme).
 *
 * - "sms://NUMBER" (client): each sent text message is appended as one line
 *   "sms://NUMBER&lt;TAB&gt;text" (backslash and line breaks escaped as \\, \n, \r) to the file
 *   named by the system property sms.outbox.
 * - "sms://:PORT" (server): receive() waits until the file named by the system property
 *   sms.inbox exists, hands over its whole content (UTF-8) as one text message and deletes the
 *   file, so each file dropped there is one incoming message. close() ends a waiting receive().
 */
public class Connection implements ConnectionImplementation, MessageConnection {
    private static final Object OUTBOX_LOCK = new Object();

    private String url;
    private volatile boolean closed;

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) throws IOException {
        if (!name.startsWith("sms://")) {
            throw new IllegalArgumentException("not an sms URL: " + name);
        }
        Connection c = new Connection();
        c.url = name;
        return c;
    }

    private boolean isServer() {
        return url.startsWith("sms://:");
    }

    public Message newMessage(String type) {
        // Only "text" is accepted here, whereas JSR-120 also creates binary messages for "binary".
        if (!TEXT_MESSAGE.equals(type)) {
            throw new IllegalArgumentException("unsupported message type: " + type);
        }
        return new Text(isServer() ? null : url);
    }

    public void send(Message msg) throws IOException {
        if (closed) {
            throw new IOException("connection closed");
        }
        Text text = (Text) msg;
        // This stub's messages have no setAddress, so a message from a server connection can never
        // be sent. JSR-120 lets the address be set.
        if (text.address == null) {
            throw new IllegalArgumentException("no destination address");
        }
        String outbox = setting("sms.outbox");
        String payload = text.payload == null ? "" : text.payload;
        synchronized (OUTBOX_LOCK) {
            Writer w = new OutputStreamWriter(new FileOutputStream(outbox, true), "UTF-8");
            try {
                w.write(text.address + "\t" + escape(payload) + "\n");
            } finally {
                w.close();
            }
        }
    }

    public Message receive() throws IOException {
        if (!isServer()) {
            throw new IOException("receive needs a server connection (sms://:port)");
        }
        File inbox = new File(setting("sms.inbox"));
        while (!closed) {
            if (inbox.isFile()) {
                byte[] data = Files.readAllBytes(inbox.toPath());
                if (!inbox.delete()) {
                    throw new IOException("cannot take message from " + inbox);
                }
                Text text = new Text(url);
                text.payload = new String(data, "UTF-8");
                return text;
            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                break;
            }
        }
        throw new InterruptedIOException("connection closed");
    }

    public void close() {
        closed = true;
    }

    private static String setting(String key) throws IOException {
        String value = System.getProperty(key);
        if (value == null) {
            throw new IOException("system property " + key + " is not set");
        }
        return value;
    }

    private static String escape(String s) {
        return s.replace("\\", "\\\\").replace("\n", "\\n").replace("\r", "\\r");
    }

    private static final class Text implements TextMessage {
        final String address;
        String payload;

        Text(String address) {
            this.address = address;
        }

        public String getPayloadText() {
            return payload;
        }

        public void setPayloadText(String data) {
            payload = data;
        }
    }
}
