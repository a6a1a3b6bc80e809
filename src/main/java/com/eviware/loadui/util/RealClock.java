/*
 * Supplies Clock readings: wall-clock milliseconds from AbsoluteTime and nanoseconds from
 * System.nanoTime.
 */
package com.eviware.loadui.util;

import com.eviware.loadui.api.base.AbsoluteTime;
import com.eviware.loadui.api.base.Clock;

public class RealClock implements Clock
{
	@Override
	public long millis()
	{
		return AbsoluteTime.currentTimeMillis();
	}

	@Override
	public long nanos()
	{
		return System.nanoTime();
	}
}
