/*
 * Gathers response-time, throughput and failure figures for every ReadyAPI test case runner
 * component in each load scenario and exposes them as Swing table models. getScenarioStatistics
 * walks the facade's scenarios and their scene components and wraps each matching runner in a
 * holder that pairs the scenario, the test case read from the component's property, and the
 * component itself. Each call to getStatisticDataModel builds a new table that reads the
 * component's statistic variables once, in its constructor, and stores the converted numbers. The
 * table then serves rows for the test steps in test-case order, followed by one test-case-level
 * row.
 */
package com.eviware.loadui.util.statistics.testSteps;

import com.eviware.loadui.api.events.notify.test.TestStepStatistic;
import com.eviware.loadui.api.model.ComponentItem;
import com.eviware.loadui.api.model.SceneItem;
import com.eviware.loadui.api.statistics.ScenarioStepStatProvider;
import com.eviware.loadui.api.statistics.StatisticVariable;
import com.eviware.loadui.util.LoadUIComponents;
import com.eviware.loadui.util.statistics.StatisticUtils;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.model.testsuite.TestStep;
import com.smartbear.load.facade.LoadScenario;
import com.smartbear.load.facade.LoadTestFacade;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

public class TestStepsMetricsProvider implements ScenarioStepStatProvider {

	private final LoadTestFacade loadTestFacade;
	public static final String READY_API_TEST_CASE = "ReadyApiTestCase";

	public TestStepsMetricsProvider(final LoadTestFacade loadTestFacade) {
		this.loadTestFacade = loadTestFacade;
	}

	@Override
	public List<ScenarioStepStatisticHolder> getScenarioStatistics() {
		final List<ScenarioStepStatisticHolder> stepsList = new ArrayList<>();
		final Collection<LoadScenario> scenarios = loadTestFacade.getScenarios();
		for (final LoadScenario scenario : scenarios) {
			final SceneItem sceneItem = scenario.getSceneItem();
			final Collection<ComponentItem> components = sceneItem.getComponents();
			for (final ComponentItem component : components) {
				final String componentType = component.getType();
				// Components of any other type are skipped, so a scenario with no runner adds no
				// holder.
				if (componentType.equals(LoadUIComponents.READYAPI_TESTCASE_RUNNER.getName())) {
					final WsdlTestCase readyApiTestCase = (WsdlTestCase) component.getProperty(READY_API_TEST_CASE).getValue();
					// One holder is added per runner component, so a scenario with two runners
					// yields two entries.
					stepsList.add(new StepsHolder(scenario, readyApiTestCase, component));
				}
			}

		}
		return stepsList;
	}

	private class StepsHolder implements ScenarioStepStatisticHolder {

		private final LoadScenario scenario;
		private final WsdlTestCase testCase;
		private final ComponentItem component;

		public StepsHolder(final LoadScenario scenario, final WsdlTestCase testCase, final ComponentItem component) {
			this.scenario = scenario;
			this.testCase = testCase;
			this.component = component;
		}

		@Override
		public String getScenarioName() {
			// Joins the scenario, test suite and test case names with colons, e.g. "Load:Suite
			// A:Login".
			return String.format("%s:%s:%s", scenario.getName(), testCase.getTestSuite().getName(), testCase.getName());
		}

		@Override
		public TableModel getStatisticDataModel() {
			// The table takes its values in its constructor, so each call returns the figures
			// current at that moment.
			return new TestStepsTable();
		}

		/**
		 * The column labels in columns and the switch in getValueAt share one order, so adding or
		 * moving a column means changing both.
		 */
		private class TestStepsTable extends DefaultTableModel {

			private final List<String> columns = new ArrayList<>();
			private final List<TestStepStatistic> data = new ArrayList<>();

			public TestStepsTable() {
				columns.add("");
				columns.add("Min");
				columns.add("Max");
				columns.add("Median");
				columns.add("Last");
				columns.add("Count");
				columns.add("TPS");
				columns.add("Err");
				columns.add("Err %");

				final List<TestStep> testSteps = testCase.getTestStepList();
				for (final TestStep testStep : testSteps) {
					final StatisticVariable minStat = getStepStatisticVariable(testStep, "Min");
					final StatisticVariable maxStat = getStepStatisticVariable(testStep, "Max");
					// The "Median" column is filled from the "Avg" variable's average, not from a
					// separate median.
					final StatisticVariable avgStat = getStepStatisticVariable(testStep, "Avg");
					final StatisticVariable timeTakenStat = getStepStatisticVariable(testStep, "TimeTaken");
					final StatisticVariable transactionsStat = getStepStatisticVariable(testStep, "Transactions");
					final StatisticVariable failedStat = getStepStatisticVariable(testStep, "Failed");
					final TestStepStatistic testStepStatistic = createStatisticData(testStep.getName(), minStat, maxStat, avgStat,
							timeTakenStat, transactionsStat, failedStat);

					// A step that lacks any one of its six variables is left out of the table
					// rather than shown with blanks.
					if (testStepStatistic != null) {
						data.add(testStepStatistic);
					}
				}
				final TestStepStatistic testCaseStatistic = createStatisticData("Test Case Level",
						StepsHolder.this.component.getStatisticVariable("Min"),
						StepsHolder.this.component.getStatisticVariable("Max"),
						StepsHolder.this.component.getStatisticVariable("Avg"),
						StepsHolder.this.component.getStatisticVariable("Time Taken"),
						StepsHolder.this.component.getStatisticVariable("Completed"),
						StepsHolder.this.component.getStatisticVariable("Failures")
				);

				if (testCaseStatistic != null) {
					data.add(testCaseStatistic);
				}

			}

			private TestStepStatistic createStatisticData(final String testStepName, final StatisticVariable minStat,
					final StatisticVariable maxStat, final StatisticVariable avgStat, final StatisticVariable timeTakenStat,
					final StatisticVariable transactionsStat, final StatisticVariable failedStat) {
				// Returns null when any variable is missing, which tells both callers to drop the
				// row.
				if (minStat == null || maxStat == null || avgStat == null || timeTakenStat == null || transactionsStat == null
						|| failedStat == null) {
					return null;
				}
				// The project's execution mode is passed to every StatisticUtils call below.
				final SceneItem.RemoteMode remoteMode = loadTestFacade.getProjectItem().getExecutionMode();
				final TestStepStatistic testStepStatistic = new TestStepStatistic();
				testStepStatistic.setTestStepName(testStepName);
				testStepStatistic.setMinTimeTaken(StatisticUtils.getMinStatistic(minStat, "LAST", remoteMode).longValue());
				testStepStatistic.setMaxTimeTaken(StatisticUtils.getMaxStatistic(maxStat, "LAST", remoteMode).longValue());
				testStepStatistic.setMedianTimeTaken(StatisticUtils.getAverageStatistic(avgStat, "LAST", remoteMode).longValue());
				testStepStatistic.setTestLastTime(StatisticUtils.getAverageStatistic(timeTakenStat, "LAST", remoteMode).longValue());
				// Only TPS keeps its fractional value; the other figures are truncated to long.
				testStepStatistic.settPS(StatisticUtils.getAverageStatistic(transactionsStat, "PER_SECOND", remoteMode));
				testStepStatistic.setTransactionCount(StatisticUtils.getSumStatistic(transactionsStat, "TOTAL", remoteMode).longValue());
				testStepStatistic.setFailedAssertionsCount(StatisticUtils.getSumStatistic(failedStat, "TOTAL", remoteMode).longValue());
				// The failure ratio is a percentage: 3 failures in 12 transactions gives 25.0,
				// while 15 failures in 12 would give 125.0 and is capped at 100.0. With zero
				// transactions the ratio is set to 0 instead of dividing by zero.
				if (testStepStatistic.getTransactionCount() > 0) {
					testStepStatistic.setFailedRatio(testStepStatistic.getFailedAssertionsCount() * 100.0 / testStepStatistic.getTransactionCount());
					if (testStepStatistic.getFailedRatio() > 100.0) {
						testStepStatistic.setFailedRatio(100.0);
					}
				} else {
					testStepStatistic.setFailedRatio(0);
				}
				return testStepStatistic;
			}

			/**
			 * The name is resolved on the enclosing holder's component, because that component
			 * holds the statistic variables for all of its steps.
			 */
			private StatisticVariable getStepStatisticVariable(final TestStep testStep, final String category) {
				final String statisticVariableName = StatisticUtils.testStepStatisticVariableName(testStep.getLabel(), category);
				return StepsHolder.this.component.getStatisticVariable(statisticVariableName);
			}

			@Override
			public int getColumnCount() {
				return columns.size();
			}

			@Override
			public String getColumnName(final int column) {
				return columns.get(column);
			}

			@Override
			public int getRowCount() {
				if (data == null) {
					return 0;
				}
				return data.size();
			}

			@Override
			public Object getValueAt(final int rowIndex, final int columnIndex) {
				// A row index outside data makes the list lookup throw, while a column index above
				// 8 falls through and returns null.
				final TestStepStatistic testStepStatistic = data.get(rowIndex);
				switch (columnIndex) {
				case 0: {
					return testStepStatistic.getTestStepName();
				}
				case 1: {
					return testStepStatistic.getMinTimeTaken();
				}
				case 2: {
					return testStepStatistic.getMaxTimeTaken();
				}
				case 3: {
					return testStepStatistic.getMedianTimeTaken();
				}
				case 4: {
					return testStepStatistic.getTestLastTime();
				}
				case 5: {
					return testStepStatistic.getTransactionCount();
				}
				case 6: {
					return testStepStatistic.gettPS();
				}
				case 7: {
					return testStepStatistic.getFailedAssertionsCount();
				}
				case 8: {
					return testStepStatistic.getFailedRatio();
				}
				default:
					break;
				}
				return null;
			}

		}

	}

}
