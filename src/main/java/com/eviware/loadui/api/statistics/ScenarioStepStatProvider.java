/*
 * Supplies a list of holders, each pairing a scenario name with a Swing TableModel of its step
 * statistics.
 */
package com.eviware.loadui.api.statistics;

import java.util.List;

import javax.swing.table.TableModel;

public interface ScenarioStepStatProvider {

	List<ScenarioStepStatisticHolder> getScenarioStatistics();

	interface ScenarioStepStatisticHolder {

		String getScenarioName();

		TableModel getStatisticDataModel();
	}
}
