package se.garravo.speedfeed.notify;

/**
 * A pushed command: its type, and a text that tells the receiver what it is about.
 */
public class Message {

	public enum MessageType {
		STOP, UPDATE, ERROR, DELETE
	}

	private String message;
	private MessageType messageType;

	public Message(MessageType messageType) {
		this.messageType = messageType;
	}

	public Message(String message, MessageType messageType) {
		this.message = message;
		this.messageType = messageType;
	}

	public String getMessage() {
		return message;
	}

	public MessageType getMessageType() {
		return messageType;
	}
}
