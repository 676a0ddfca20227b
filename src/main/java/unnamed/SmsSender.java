/*
 * Sends one text message on its own thread and reports the result to a listener as a small tagged
 * byte string, marked y on success or n on any exception, each with the number.
 */
package unnamed;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender extends Thread {
	private String number;
	private String text;
	private ServiceListener listener;
	private MessageConnection c = null;
	private TextMessage msg = null;

	public SmsSender() {

	}

	public SmsSender(String number, String text, BaseScreen midlet) {
		this.number = number;
		this.text = text;
		this.listener = midlet;
	}

	/**
	 * Both outcomes call onDataTransferComplete with the same shape, so the listener must read the
	 * SUCCESS tag; the number is trimmed for the address but reported untrimmed.
	 */
	public synchronized final void run() {
		String response = null;
		try {

			DebugLog.log("\n Cell Number = " + this.number.trim());
			this.c = (MessageConnection) Connector
					.open("sms://" + this.number.trim());
			this.msg = (TextMessage) this.c.newMessage(MessageConnection.TEXT_MESSAGE);
			this.msg.setPayloadText(this.text);
			this.c.send(this.msg);

			response = "<SUCCESS>y</SUCCESS><NUMBER>" + number + "</NUMBER>";

			this.listener.onDataTransferComplete(response.getBytes());
		} catch (Exception e) {
			response = "<SUCCESS>n</SUCCESS><NUMBER>" + number + "</NUMBER>";
			this.listener.onDataTransferComplete(response.getBytes());
		} finally {
			// Closing happens after the listener call, and a failed close only drops the
			// reference.
			try {
				if (this.c != null) {
					this.c.close();
				}
			} catch (Exception e) {
				this.c = null;
			}
			this.msg = null;
		}
	}
}
