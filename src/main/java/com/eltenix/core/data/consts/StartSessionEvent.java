/*
 * Gives the reasons a session starts, each with a fixed code that does not depend on declaration
 * order.
 */
package com.eltenix.core.data.consts;

/**
 * Reason to start session.
 * 
 */
public enum StartSessionEvent {
	/** When application is launched first time */
	New(1),
	/** When application was in background */
	Resumed(2);

	private int reasonCode;

	StartSessionEvent(int reasonCode) {
		this.reasonCode = reasonCode;
	}

	public int getReasonCode() {
		return reasonCode;
	}
}
