/*
 * Downloads inbox messages for a MessageRequest through the Manager's "readMessages" call and
 * feeds them back into that request. requestMessages turns the requested type bitmask into type
 * codes, sends the call with a MessageRequestComplete delegate and marks the request pending. The
 * delegate later converts each returned message and marks the request completed, or resends the
 * same data on error.
 */
package com.quavano.muneris.plugins;

import com.quavano.muneris.Manager;
import com.quavano.muneris.interfaces.Message;
import com.quavano.muneris.interfaces.MessagePlugin;
import com.quavano.muneris.interfaces.MessageRequest;
import com.quavano.muneris.interfaces.Plugin;
import com.quavano.muneris.interfaces.RequestDelegate;
import com.quavano.muneris.interfaces.VariableProvider;
import com.quavano.muneris.json.JSONArray;
import com.quavano.muneris.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;

public class Inbox implements Plugin, MessagePlugin
{

	VariableProvider config;
	
	public void initialize(VariableProvider config) 
	{
		this.config = config;
	}
	
	public void markUnread(Message[] msgs) 
	{
	}

	public void reconfigure(VariableProvider config) 
	{
		initialize(config);
	}

	class MessageRequestComplete implements RequestDelegate {

		MessageRequest request;
		Map<String, Object> data;
		/**
		 * Every resend shares this count, because requestError passes this same delegate back to
		 * Manager.request, so one download makes the first attempt plus at most three more.
		 */
		int retries = 3;
		
		public MessageRequestComplete(Map<String, Object> data, MessageRequest request)  {
			this.request = request;
			this.data = data;
		}
		
		public void requestComplete(HttpResponse resp, JSONObject result, JSONObject meta) {
			JSONArray msgs = (JSONArray)result.opt("messages");
			for(int i = 0; i < msgs.length(); ++i) {
				JSONObject msg = (JSONObject)msgs.opt(i);
				// A "c" type code maps to a credit message; any other code, including "t", becomes
				// a text message.
				int type = "c".equals(msg.opt("ty").toString()) ? MessageTypes.MUNERIS_MESSAGE_CREDIT : MessageTypes.MUNERIS_MESSAGE_TEXT;
				this.request.append(new com.quavano.muneris.Message(msg.opt("id").toString(), type, (JSONObject)msg.opt("body"), msg.opt("subj").toString()));
			}
			Manager.log("Muneris inbox download request completed successfully");
			this.request.completed(Inbox.this);
		}

		public void requestError(HttpResponse resp) {
			Manager.log("Error downloading muneris inbox.");
			if(retries > 0) {
				Manager.request("readMessages", data, this);
				--retries;
			}		
		}
		
	}
	
	public void requestMessages(MessageRequest request) {
		// Get the subscribed types
		List<String> types = new ArrayList<String>();
		// For example, a bitmask with only the credit bit set sends ["c"], both bits send
		// ["c","t"], and neither bit sends an empty list.
		int type = request.getOptions().types;
		if((type & MessageTypes.MUNERIS_MESSAGE_CREDIT) != 0) types.add("c");
		if((type & MessageTypes.MUNERIS_MESSAGE_TEXT) != 0) types.add("t");

		Map<String, Object> data = new HashMap<String, Object>();
		data.put("types", types);

		Manager.request("readMessages", data, new MessageRequestComplete(data, request));
		request.pending(this);
	}
}
