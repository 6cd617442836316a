package com.appsee;

class ViewTreeAction implements ThrowingAction
{
	final WindowTracker owner;
	ViewTreeAction(WindowTracker owner) { this.owner = owner; } 
	 
	@Override
	public void execute() throws Exception 
	{
		
		owner.update();
	}
}
