/*
 * Unit of work whose execute may throw any exception, leaving handling to the caller; implemented
 * by the activity-start and frame-capture tasks.
 */
package com.appsee;

interface ExecutableTask
{
	void execute() throws Exception;
}
