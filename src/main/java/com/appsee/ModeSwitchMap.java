package com.appsee;

/**
 * Maps Mode ordinals to switch case indices.
 */
class ModeSwitchMap 
{
	static final int[] $SwitchMap$com$appsee$Mode = new int[Mode.values().length];

	static
	{
		try
		{
			$SwitchMap$com$appsee$Mode[Mode.FIRST.ordinal()] = 1;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			$SwitchMap$com$appsee$Mode[Mode.SECOND.ordinal()] = 2;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			$SwitchMap$com$appsee$Mode[Mode.THIRD.ordinal()] = 3;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			$SwitchMap$com$appsee$Mode[Mode.FOURTH.ordinal()] = 4;
		}
		catch (NoSuchFieldError e)
		{
		}
	}
}
