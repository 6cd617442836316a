/*
 * A push as it reaches the app: it travels as a Serializable Intent extra to the activity that
 * the push opens. It holds the push id, the custom data given to the listener, whether it is
 * hidden (data only, nothing shown) or came from the API, its own action and its buttons.
 */
package com.eltenix.push.data;

import com.eltenix.push.logic.notification.ActionButton;
import com.eltenix.push.logic.notification.ActionType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PushMessage implements Serializable {
	private static final long serialVersionUID = 1L;

	private final int systemId;
	private final HashMap<String, String> data;
	private final boolean hidden;
	private final boolean apiSource;
	private final ActionType actionType;
	private final String actionString;
	private final ArrayList<ActionButton> actions;

	/**
	 * Null data or actions are kept as empty ones, so both getters are safe to iterate.
	 */
	public PushMessage(int systemId, Map<String, String> data, boolean hidden, boolean apiSource,
			ActionType actionType, String actionString, List<ActionButton> actions) {
		this.systemId = systemId;
		this.data = data != null ? new HashMap<String, String>(data) : new HashMap<String, String>();
		this.hidden = hidden;
		this.apiSource = apiSource;
		this.actionType = actionType;
		this.actionString = actionString;
		this.actions = actions != null ? new ArrayList<ActionButton>(actions) : new ArrayList<ActionButton>();
	}

	public int getSystemId() {
		return systemId;
	}

	public Map<String, String> getData() {
		return data;
	}

	public boolean isHidden() {
		return hidden;
	}

	public boolean isApiSource() {
		return apiSource;
	}

	public ActionType getActionType() {
		return actionType;
	}

	public String getActionString() {
		return actionString;
	}

	public List<ActionButton> getActions() {
		return actions;
	}
}
