package com.eviware.loadui.api.statistics;

import java.util.Set;

public interface StatisticVariable {

	String LOCAL_SOURCE = "local";

	Set<String> getSources();

	/**
	 * @return the statistic, or null when that source has no such statistic.
	 */
	Statistic<?> getStatistic(String statisticName, String source);
}
