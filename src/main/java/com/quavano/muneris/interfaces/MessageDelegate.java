package com.quavano.muneris.interfaces;

/**
 * Receives the messages of a getMessages call.
 */
public interface MessageDelegate {

	void receivedMessages(Message[] msgs);
}
