/*
 * Task that, when executed, calls forward() on its ActivityInstrumentation's owner.
 */
package com.appsee;

class ForwardingTask implements ExecutableTask {
	final ActivityInstrumentation owner;

	ForwardingTask(ActivityInstrumentation owner) {
		this.owner = owner;
	}

	@Override
	public void execute() throws Exception {
		owner.owner.forward();
	}
}
