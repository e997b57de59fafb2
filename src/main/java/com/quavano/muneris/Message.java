package com.quavano.muneris;

import com.quavano.muneris.json.JSONException;
import com.quavano.muneris.json.JSONObject;

/**
 * General message class for user pending inbox messages.
 * 
 * This is to be used internally
 * 
 *
 */
public class Message implements com.quavano.muneris.interfaces.Message {

	private int messageType;
	private String id;
	private int points;
	private JSONObject data;
	private String subject;
	
	/**
	 * Constructor for a message object. This is used for internal message representation
	 * 
	 * @param id
	 * @param type
	 * @param data
	 * @param subject
	 */
	public Message(String id, int type, JSONObject data, String subject) {
		this.messageType = type;
		this.id = id;
		this.subject = subject;
		this.data = data;
		// This constructor carries no points, so getPoints returns 0.
		this.points = 0;
	}
	
	/**
	 * Constructor for a message object. This is used for internal message representation
	 * 
	 * @param id
	 * @param type
	 * @param data
	 * @param name
	 * @param points
	 */
	public Message(String id, int type, JSONObject data, String name, int points) {
		this.messageType = type;
		this.id = id;
		// The name argument is stored as the subject and returned by getSubject.
		this.subject = name;
		this.data = data;	
		this.points = points;
	}
	
	
	@Override
	public String getID() {
		return this.id;
	}

	@Override
	public int getPoints() {
		return this.points;
	}

	@Override
	public String getSubject() {
		return this.subject;
	}

	@Override
	public int getType() {
		return this.messageType;
	}

	@Override
	public Object getValue(String key) {
		try {
			// A missing key comes back as null instead of an exception.
			return this.data.get(key);
		} catch (JSONException jex) {
			return null;
		}
		
	}

}
