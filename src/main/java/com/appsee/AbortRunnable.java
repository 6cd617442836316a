/*
 * Runnable that, when run, aborts whatever request the owning HttpApiClient currently holds in
 * currentRequest.
 */
package com.appsee;

class AbortRunnable implements Runnable
{
	final HttpApiClient owner;
	
	AbortRunnable(HttpApiClient owner)
	{
		this.owner = owner;			
	}		
	
	@Override
	public void run()
	{					
		owner.currentRequest.abort();										
	}		
}
