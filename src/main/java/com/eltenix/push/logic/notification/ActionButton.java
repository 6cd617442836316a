/*
 * A button shown on a push. Its id is what a push-open Intent names in its button extra, and its
 * action replaces the message's own action when that button was tapped.
 */
package com.eltenix.push.logic.notification;

import java.io.Serializable;

public class ActionButton implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String id;
	private final ActionType actionType;
	private final String actionString;

	public ActionButton(String id, ActionType actionType, String actionString) {
		this.id = id;
		this.actionType = actionType;
		this.actionString = actionString;
	}

	public String getId() {
		return id;
	}

	public ActionType getActionType() {
		return actionType;
	}

	public String getActionString() {
		return actionString;
	}
}
