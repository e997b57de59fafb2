package com.quavano.muneris.interfaces;

/**
 * A plugin that delivers messages (credits or texts).
 */
public interface MessagePlugin {

	/**
	 * Message types, as bit flags that can be combined in GetMessageOptions.types.
	 */
	public static class MessageTypes {
		public static final int MUNERIS_MESSAGE_CREDIT = 1;
		public static final int MUNERIS_MESSAGE_TEXT = 2;
	}

	public static class GetMessageOptions {
		/**
		 * Bit mask of MessageTypes
		 */
		public int types;
	}

	void requestMessages(MessageRequest request);

	void markUnread(Message[] messages);
}
