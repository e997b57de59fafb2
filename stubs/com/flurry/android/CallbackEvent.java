package com.flurry.android;

/**
 * Stand-in for the Flurry SDK's AppCircle event, which carries a message.
 */
public class CallbackEvent {

	private final String message;

	CallbackEvent(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
