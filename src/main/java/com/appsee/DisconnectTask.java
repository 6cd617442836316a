/*
 * Runnable that, when run, disconnects the connection held by its HttpRequestSender owner.
 */
package com.appsee;

class DisconnectTask implements Runnable {
	final HttpRequestSender owner;

	DisconnectTask(HttpRequestSender owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.connection.disconnect();
	}
}
