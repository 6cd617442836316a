package com.appsee;

class ViewTreeAction implements ThrowingAction
{
	final ViewTree owner;
	ViewTreeAction(ViewTree owner) { this.owner = owner; } 
	 
	@Override
	public void execute() throws Exception 
	{
		
		owner.update();
	}
}
