package com.quavano.muneris.interfaces;

/**
 * A message delivered by a MessagePlugin.
 */
public interface Message {

	String getID();

	int getPoints();

	String getSubject();

	int getType();

	Object getValue(String key);
}
