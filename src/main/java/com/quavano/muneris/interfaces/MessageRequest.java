package com.quavano.muneris.interfaces;

/**
 * Collects the messages of the plugins for one getMessages call.
 */
public interface MessageRequest {

	void append(Message msg);

	void pending(MessagePlugin plugin);

	void completed(MessagePlugin plugin);

	MessagePlugin.GetMessageOptions getOptions();
}
