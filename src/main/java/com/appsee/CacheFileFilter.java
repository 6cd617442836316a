/*
 * File name filter matching names by prefix; FileUtils.clearCache passes it to deleteFiles.
 */
package com.appsee;

import java.io.File;
import java.io.FilenameFilter;

final class CacheFileFilter implements FilenameFilter
{
	@Override
	public boolean accept(File dir, String name)
	{
		return name.startsWith("");
	}
}
