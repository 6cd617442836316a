/*
 * FilenameFilter accepting names made of the prefix immediately followed by a dot; with prefix
 * "log", "log.txt" and "log." pass while "log" and "logs.txt" fail.
 */
package com.appsee;

import java.io.File;
import java.io.FilenameFilter;

final class PrefixFileFilter implements FilenameFilter
{
	final String prefix;
	
	PrefixFileFilter(String prefix)
	{
		this.prefix = prefix;				
	}
	
	@Override
	public boolean accept(File dir, String filename)
	{			
		return filename.startsWith(prefix) && filename.length() > prefix.length() && filename.charAt(prefix.length()) == '.';
	}
}
