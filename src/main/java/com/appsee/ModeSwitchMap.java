/*
 * Builds a lookup from each Mode ordinal to a fixed case number from 1 to 4; any ordinal not
 * assigned below keeps the value 0.
 */
package com.appsee;

/**
 * Maps Mode ordinals to switch case indices.
 */
class ModeSwitchMap 
{
	static final int[] modeCaseIndex = new int[Mode.values().length];

	static
	{
		// If a constant is absent, the NoSuchFieldError is swallowed so its slot stays 0.
		try
		{
			modeCaseIndex[Mode.FIRST.ordinal()] = 1;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			modeCaseIndex[Mode.SECOND.ordinal()] = 2;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			modeCaseIndex[Mode.THIRD.ordinal()] = 3;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			modeCaseIndex[Mode.FOURTH.ordinal()] = 4;
		}
		catch (NoSuchFieldError e)
		{
		}
	}
}
