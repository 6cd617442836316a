/*
 * Task that logs, resets the shared ViewTree, then asks the owning SessionCallbacks to finish the
 * session with the argument true.
 */
package com.appsee;

class SessionStopTask implements ExecutableTask
{
	final SessionCallbacks owner;
	
	SessionStopTask(SessionCallbacks owner)
	{
		this.owner = owner;		
	}
	
	@Override
	public void execute()
	{
		AppseeLog.logWithLevel(1, TwoPointerGestureDetector.decodeString(""));							
		ViewTree.getInstance().reset();							
		
		owner.finishSession(true);			
	}
}
