/*
 * Task that, in order, stops the ReportSender, sets the owner's stopPending flag, starts ViewTree,
 * clears the session through SessionManager and starts the uploader with EventType2.START.
 */
package com.appsee;

class StartAction implements ExecutableTask {
	
	final SessionController owner;

	StartAction(SessionController owner) {
		this.owner = owner;
	}

	@Override
	public void execute() throws Exception {
		AppseeLog.logWithLevel(1, AppIconUtils.unscramble(""));
		ReportSender.getInstance().stop();
		owner.stopPending = true;
		ViewTree.getInstance().start();
		SessionManager.getInstance().clearSession();
		EventDispatcher.startUploader(EventType2.START);
	}
}
