/*
 * Push state saved by PushClient as the file PushStorage1: the ids of pushes already handled, the
 * custom notification icons, and the push-open queue. A queued message and its button id are
 * pushed and popped together, oldest first, so the two queues stay in step (a null button id is
 * queued too).
 */
package com.eltenix.push.logic;

import com.eltenix.push.data.PushMessage;

import java.io.Serializable;
import java.util.HashSet;
import java.util.LinkedList;

public class PushStorage implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final String NAME = "PushStorage";

	private HashSet<Integer> pushIds = new HashSet<Integer>();
	private LinkedList<PushMessage> messages = new LinkedList<PushMessage>();
	private LinkedList<String> actionIds = new LinkedList<String>();
	/**
	 * Resource ids of the custom notification icons; 0 means none was set.
	 */
	private int smallIcon;
	private int largeIcon;

	public PushStorage() {
	}

	public boolean isPushIdExist(int pushId) {
		return pushIds.contains(pushId);
	}

	public void addPushId(int pushId) {
		pushIds.add(pushId);
	}

	public void pushMessage(PushMessage message) {
		messages.addLast(message);
	}

	public void pushActionId(String actionId) {
		actionIds.addLast(actionId);
	}

	public boolean hasStoredNotifications() {
		return !messages.isEmpty();
	}

	public PushMessage popMessage() {
		return messages.pollFirst();
	}

	public String popActionId() {
		return actionIds.pollFirst();
	}

	public int getSmallIcon() {
		return smallIcon;
	}

	public void setSmallIcon(int smallIcon) {
		this.smallIcon = smallIcon;
	}

	public int getLargeIcon() {
		return largeIcon;
	}

	public void setLargeIcon(int largeIcon) {
		this.largeIcon = largeIcon;
	}
}
