/*
 * Checks RealClock against the system clock: millis falls between two System.currentTimeMillis
 * readings taken around it, and nanos advances by at least 20 ms across a 20 ms sleep.
 */
package com.eviware.loadui.util;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RealClockTest
{
	@Test
	public void millisFollowTheWallClockAndNanosNeverGoBack() throws InterruptedException
	{
		RealClock clock = new RealClock();

		long before = System.currentTimeMillis();
		long millis = clock.millis();
		long firstNanos = clock.nanos();
		Thread.sleep( 20 );
		long secondNanos = clock.nanos();

		assertTrue( millis >= before && millis <= System.currentTimeMillis() );
		assertTrue( secondNanos - firstNanos >= 20_000_000L );
	}
}
