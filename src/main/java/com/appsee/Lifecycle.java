/*
 * Requires implementers to provide no-argument reset and close methods; no call order is set here.
 */
package com.appsee;

interface Lifecycle {
	public void reset();

	public void close();
}
