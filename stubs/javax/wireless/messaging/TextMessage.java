/*
 * Stand-in for the Wireless Messaging API's TextMessage, which no registry serves: only the member
 * the game calls.
 */
package javax.wireless.messaging;

/**
 * Lacks WMA's getPayloadText.
 */
public interface TextMessage extends Message {
	void setPayloadText(String text);
}
