package com.eviware.loadui.api.model;

import com.eviware.loadui.api.property.Property;
import com.eviware.loadui.api.statistics.StatisticVariable;

public interface ComponentItem {

	String getType();

	Property<?> getProperty(String name);

	/**
	 * @return the named variable, or null when the component has no such variable.
	 */
	StatisticVariable getStatisticVariable(String name);
}
