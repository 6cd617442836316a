/*
 * What tapping a push or one of its buttons does; PushClient.performAction runs it.
 */
package com.eltenix.push.logic.notification;

public enum ActionType {
	/** Opens the action string as a web address. */
	URL,
	/** Shares the action string as plain text. */
	SHARE
}
