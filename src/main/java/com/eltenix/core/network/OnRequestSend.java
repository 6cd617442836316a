package com.eltenix.core.network;

/**
 * The Interface OnRequestSend event.
 */
public interface OnRequestSend {
	
	/**
	 * On send.
	 *
	 * @param response the response
	 */
	void OnSend(Response response);
}
