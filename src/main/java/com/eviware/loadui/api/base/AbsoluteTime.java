package com.eviware.loadui.api.base;

public final class AbsoluteTime
{
	private AbsoluteTime()
	{
	}

	/**
	 * Gets the wall-clock time in milliseconds since the epoch.
	 */
	public static long currentTimeMillis()
	{
		return System.currentTimeMillis();
	}
}
