/*
 * One numeric statistic, read through getValue as some Number subtype.
 */
package com.eviware.loadui.api.statistics;

public interface Statistic<T extends Number> {

	T getValue();
}
