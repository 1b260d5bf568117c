/*
 * Reads a two-line resource into an SMS service number and a message text, then sends one text
 * message per unlocked level to that number. The constructor must run first. If loading fails, the
 * exception is caught, both fields stay null, and only a log line records it.
 */
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * 短信解锁：每解锁一关发送一条短信。服务号码与短信内容来自设置资源，第一行为号码，第二行为内容。
 */
public final class TileMap {
	private String number;// 服务号码
	private String text;// 短信内容

	public TileMap(GameMIDlet midlet, String path) {
		try {
			InputStream in = midlet.getClass().getResourceAsStream(path);
			StringBuffer settings = new StringBuffer();
			int c;
			while ((c = in.read()) != -1)
				settings.append((char) c);
			in.close();
			String s = settings.toString();
			// The number is everything before the first newline and the text is everything after
			// it, both trimmed, so a trailing \r from CRLF is dropped. A resource with no newline
			// makes indexOf give -1, and substring then throws into the catch.
			int lineEnd = s.indexOf('\n');
			number = s.substring(0, lineEnd).trim();
			text = s.substring(lineEnd + 1).trim();
		} catch (Exception e) {
			GameUtil.log("settings :\"" + path + "\" load fail.");
		}
	}

	/**
	 * Sends the message text followed by the level to the service number. Returns true once it is
	 * sent, false when the connection or the send fails. The one caller passes true for confirm.
	 */
	public final boolean unlockLevel(int level, boolean confirm) {
		MessageConnection connection = null;
		try {
			connection = (MessageConnection) Connector.open("sms://" + number);
			TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
			// The level is appended as decimal digits, so text "ABC" for level 3 sends "ABC3".
			message.setPayloadText(text + level);
			connection.send(message);
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			// The close is attempted after both success and failure, and any error it raises is
			// swallowed, so the return value depends on the send alone.
			try {
				if (connection != null)
					connection.close();
			} catch (Exception e) {
			}
		}
	}
}
