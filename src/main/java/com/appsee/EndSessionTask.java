/*
 * Runnable that ends the target controller's session, letting that call be handed off wherever a
 * Runnable is expected.
 */
package com.appsee;

class EndSessionTask implements Runnable
{
	final SessionController target;
	
	EndSessionTask(SessionController target)
	{
		this.target = target;
	}
	
	@Override
	public void run()
	{
		target.endSession();
	}

}
