/*
 * Stand-in for the Wireless Messaging API's MessageConnection, which no registry serves: what
 * Connector.open("sms://number") returns, with only the members the game calls.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

/**
 * Declares only newMessage and send. WMA's receive, setMessageListener, numberOfSegments,
 * BINARY_MESSAGE and two-argument newMessage are absent.
 */
public interface MessageConnection extends Connection {
	String TEXT_MESSAGE = "text";

	/** A new message of the type, addressed to this connection's number. */
	Message newMessage(String type);

	void send(Message message) throws IOException;
}
