/*
 * Stand-in for the SMS gateway, a billing service that can't be reached from here. MicroEmulator's
 * Connector looks this class up for "sms://" addresses. It answers unpaid: every message is refused
 * with an IOException, unless a test's own call to setPaid(true) lets it take them, and then it
 * keeps each message's address and text in sent.
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {
	private static boolean paid = false;

	/** Each message taken while paid, as { address, text }. */
	public static final Vector sent = new Vector();

	private String address;

	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	public javax.microedition.io.Connection open(String name) throws IOException {
		Connection connection = new Connection();
		connection.address = name;
		return connection;
	}

	/**
	 * The type is ignored and a text message is always returned, whereas WMA's newMessage throws
	 * IllegalArgumentException for an unknown type.
	 */
	public Message newMessage(String type) {
		return new Text(address);
	}

	/**
	 * Refusal depends only on the static paid flag, never on the address or text. Taken messages
	 * are only recorded in sent and never delivered.
	 */
	public void send(Message message) throws IOException {
		if (!paid)
			throw new IOException("SMS refused: not paid");
		Text text = (Text) message;
		sent.addElement(new String[] { text.address, text.payload });
	}

	/**
	 * Does nothing, so a closed connection can still send, whereas WMA's send throws IOException
	 * once the connection is closed.
	 */
	public void close() {
	}

	private static class Text implements TextMessage {
		final String address;
		String payload;

		Text(String address) {
			this.address = address;
		}

		public void setPayloadText(String text) {
			payload = text;
		}
	}
}
