package com.appsee;

interface ThrowingAction
{
	void execute() throws Exception;
}
