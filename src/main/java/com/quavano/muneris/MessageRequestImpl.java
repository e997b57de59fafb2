package com.quavano.muneris;

import com.quavano.muneris.interfaces.MessageDelegate;
import com.quavano.muneris.interfaces.MessagePlugin;
import com.quavano.muneris.interfaces.MessageRequest;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Message Request Implementation Class
 *
 */
public class MessageRequestImpl implements MessageRequest {

	MessagePlugin.GetMessageOptions options = null;
	MessageDelegate cb = null;
	/**
	 * Copy-on-write lists let additions and removals from other threads run alongside iteration
	 * and toArray.
	 */
	List<com.quavano.muneris.interfaces.Message> inbox = new CopyOnWriteArrayList<com.quavano.muneris.interfaces.Message>();
	List<MessagePlugin> pendingPlugins = new CopyOnWriteArrayList<MessagePlugin>();
	
	/**
	 * 
	 * @param cb
	 * @param options
	 */
	public MessageRequestImpl(MessageDelegate cb, MessagePlugin.GetMessageOptions options) {
		this.options = options;
		this.cb = cb;
	}
	
	@Override
	public void append(com.quavano.muneris.interfaces.Message msg) {
		this.inbox.add(msg);
	}

	/**
	 * Pass the collected messages to the delegate.
	 */
	public void callDelegate() {
		if (this.cb != null) {
			
			try {
				// toArray takes a snapshot, so messages appended after this point are not
				// delivered.
				this.cb.receivedMessages(this.inbox.toArray(new com.quavano.muneris.interfaces.Message[this.inbox.size()]));
			} catch (Exception e) {	
				Manager.logError(e.toString());
			}
			
		}
	}
	
	@Override
	public synchronized void completed(MessagePlugin plugin) {
		// When nothing is left pending, the delegate is posted to the UI thread. This also happens
		// if completed arrives from a plugin that never registered. Synchronized, so plugins that
		// complete together on different threads post the delegate only once.
		this.pendingPlugins.remove(plugin);
		
		if (this.pendingPlugins.isEmpty()) {
			
			class RunMe implements Runnable {
				@Override
				public void run() {
					Manager.log("Message request has completed.");
					MessageRequestImpl.this.callDelegate();			// Ensure that the delegate is called from the UI thread
				}
			}
			
			//Execute the request
			Manager.getContext().runOnUiThread(new RunMe());
		}
	}

	@Override
	public MessagePlugin.GetMessageOptions getOptions() {
		return this.options;
	}

	/**
	 * Check to see if the message request process has
	 * successfully completed. This ensures all pending 
	 * request tasks for underlying services have completed
	 * before the request itself is complete.
	 * 
	 * @return boolean
	 */
	public boolean isCompleted() {
		// True before any plugin registers, which getMessages relies on to call the delegate
		// directly.
		return this.pendingPlugins.isEmpty();
	}

	@Override
	public void pending(MessagePlugin plugin) {
		// A plugin registers at most once, so a single completed call clears it.
		if (!this.pendingPlugins.contains(plugin)) {
			this.pendingPlugins.add(plugin);
		}
	}

}
