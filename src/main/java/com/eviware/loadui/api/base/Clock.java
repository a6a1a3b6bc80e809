/*
 * Declares two time readings, one in milliseconds and one in nanoseconds.
 */
package com.eviware.loadui.api.base;

public interface Clock
{
	long millis();

	long nanos();
}
