/*
 * Folds one named statistic of a StatisticVariable over its sources into a minimum, maximum,
 * average or sum, and builds the "label:category" names used to look up test-step variables. Every
 * aggregate goes through values, which chooses the sources from the RemoteMode and drops any
 * source that lacks the statistic.
 */
package com.eviware.loadui.util.statistics;

import com.eviware.loadui.api.model.SceneItem;
import com.eviware.loadui.api.statistics.StatisticVariable;

import java.util.Collection;
import java.util.Collections;
import java.util.Objects;
import java.util.stream.DoubleStream;

public final class StatisticUtils {

	private StatisticUtils() {
	}

	public static String testStepStatisticVariableName(final String label, final String category) {
		// For example, label "open-label" and category "TimeTaken" give "open-label:TimeTaken"; a
		// colon inside the label is not escaped.
		return label + ":" + category;
	}

	public static Double getMinStatistic(final StatisticVariable variable, final String statisticName,
			final SceneItem.RemoteMode mode) {
		// An empty stream yields 0.0 rather than an empty result, so a statistic missing from
		// every chosen source reads as zero.
		return values(variable, statisticName, mode).min().orElse(0.0);
	}

	public static Double getMaxStatistic(final StatisticVariable variable, final String statisticName,
			final SceneItem.RemoteMode mode) {
		return values(variable, statisticName, mode).max().orElse(0.0);
	}

	public static Double getAverageStatistic(final StatisticVariable variable, final String statisticName,
			final SceneItem.RemoteMode mode) {
		return values(variable, statisticName, mode).average().orElse(0.0);
	}

	public static Double getSumStatistic(final StatisticVariable variable, final String statisticName,
			final SceneItem.RemoteMode mode) {
		// No orElse is needed, because DoubleStream.sum of no values is already 0.0.
		return values(variable, statisticName, mode).sum();
	}

	// LOCAL reads the local source only, REMOTE every source; sources lacking the statistic are skipped.
	private static DoubleStream values(final StatisticVariable variable, final String statisticName,
			final SceneItem.RemoteMode mode) {
		// Only REMOTE reads every source; any other mode, null included, falls back to the local
		// source alone.
		final Collection<String> sources = mode == SceneItem.RemoteMode.REMOTE ? variable.getSources()
				: Collections.singleton(StatisticVariable.LOCAL_SOURCE);
		return sources.stream().map(source -> variable.getStatistic(statisticName, source)).filter(Objects::nonNull)
				.mapToDouble(statistic -> statistic.getValue().doubleValue());
	}
}
