/*
 * Stand-in for the Wireless Messaging API's Message, which no registry serves: a message that a
 * MessageConnection makes and sends.
 */
package javax.wireless.messaging;

/**
 * Empty here, unlike WMA's Message, which declares getAddress, setAddress and getTimestamp.
 */
public interface Message {
}
