/*
 * On each invocation, builds a new AppseeSessionEndedInfo from the stored session ID and passes it
 * to that listener's onAppseeSessionEnded.
 */
package com.appsee;

class SessionEndedNotifier implements AppseeListenerCallback {
	final String sessionId;
	final SessionCallbacks owner;

	SessionEndedNotifier(SessionCallbacks owner, String sessionId) {
		this.owner = owner;
		this.sessionId = sessionId;
	}

	@Override
	public void invoke(AppseeListener listener) {
		listener.onAppseeSessionEnded(new AppseeSessionEndedInfo(sessionId));
	}
}
