/*
 * Task that calls update on the owning ViewTree when it runs.
 */
package com.appsee;

class ViewTreeUpdateAction implements ExecutableTask
{
	final ViewTree owner;
	ViewTreeUpdateAction(ViewTree owner) { this.owner = owner; } 
	 
	@Override
	public void execute() throws Exception 
	{
		
		owner.update();
	}
}
