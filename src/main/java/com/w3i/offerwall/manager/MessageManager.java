package com.w3i.offerwall.manager;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.w3i.offerwall.business.Message;
import com.w3i.offerwall.ui.CustomAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The instance lives in ManagementService, not in a static field here. Releasing that service
 * therefore also drops any queued messages.
 */
public class MessageManager {
  private List<Message> messages = new ArrayList<Message>();

  private MessageManager() {
    // Ensure it can not be instantiated from a publicly accessible constructor.
  }

  /**
   * This is used to add all the messages to the messages manager.
   * 
   * @param List of messages.
   */
  public static void addMessages(final List<Message> messages) {
    // A null list is ignored. Entries, including duplicates, are appended in the given order
    // without checks.
    if(messages != null) {
      MessageManager messageManager = MessageManager.getInstance();
      for(Message message: messages) {
        messageManager.add(message);
      }
    }
  }

  /**
   * This is used to return the singleton instance of the message manager.
   */
  public static synchronized MessageManager getInstance() {
    // Synchronized so that two threads cannot each create and register a separate manager.
    // ManagementService.getInstance takes its own, separate lock.
    MessageManager messageManager = ManagementService.getInstance().getMessageManager();
    if(messageManager == null) {
      messageManager = new MessageManager();
      ManagementService.getInstance().setMessageManager(messageManager);
    }
    return messageManager;
  }

  /**
   * This is used to show the message to the user.
   * 
   * @param context - Context object.
   */
  public static void showMessages(final Context context, Drawable icon) {
    MessageManager messageManager = MessageManager.getInstance();
    // Each queued message gets a CustomAlertDialog with "" as the negative label and "OK" as the
    // positive label. Both button callbacks do nothing.
    for(Message message: messageManager.getMessages()) {
      new CustomAlertDialog(context, message
          .getDisplayName(), message.getDisplayText(), "", "OK", icon,
          new CustomAlertDialog.ReadyListener() {

            public void onNegativeButtonClick() {
              // Do nothing.
            }

            public void onPositiveButtonClick() {
              // Do nothing.
            }
          });
    }
    // Emptied after the loop so that each queued message is handed to a dialog once. Clearing
    // inside the for-each would break the iteration.
    messageManager.clear();
  }

  public void add(Message message) {
    this.messages.add(message);
  }

  /**
   * clear the messages list.
   */
  public void clear() {
    this.messages.clear();
  }

  /**
   * @param index the index to go to.
   * @return a Message object.
   */
  public Message get(int index) {
    return this.messages.get(index);
  }

  /**
   * @return the messages
   */
  public List<Message> getMessages() {
    return this.messages;
  }

  /**
   * @return true - if the list is empty otherwise false.
   */
  public boolean isEmpty() {
    return this.messages.isEmpty();
  }

  /**
   * @param messages the messages to set
   */
  public void setMessages(List<Message> messages) {
    // Replaces the list itself, so later add and clear calls act on the list passed in here.
    this.messages = messages;
  }

  /**
   * @return an integer that is the size of the list.
   */
  public int size() {
    return this.messages.size();
  }
}
