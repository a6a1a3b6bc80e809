/*
 * Tests TestStepsMetricsProvider with in-memory fakes for the facade, scenarios, components, test
 * cases and statistic variables, and tests StatisticUtils' aggregation directly. runner builds a
 * TestCase Runner component; for each step and for the test case, addRow writes six variables
 * (four times, transactions and failures), each with a local source and an "agent" source.
 * assertRow gives the cells those variables should produce when read in REMOTE mode. The facade's
 * project item returns the RemoteMode passed to provider, so each test chooses local or remote
 * reading.
 */
package com.eviware.loadui.util.statistics.testSteps;

import static org.junit.Assert.assertEquals;

import com.eviware.loadui.api.model.ComponentItem;
import com.eviware.loadui.api.model.ProjectItem;
import com.eviware.loadui.api.model.SceneItem;
import com.eviware.loadui.api.model.SceneItem.RemoteMode;
import com.eviware.loadui.api.property.Property;
import com.eviware.loadui.api.statistics.ScenarioStepStatProvider.ScenarioStepStatisticHolder;
import com.eviware.loadui.api.statistics.Statistic;
import com.eviware.loadui.api.statistics.StatisticVariable;
import com.eviware.loadui.util.LoadUIComponents;
import com.eviware.loadui.util.statistics.StatisticUtils;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.model.testsuite.TestStep;
import com.smartbear.load.facade.LoadScenario;
import com.smartbear.load.facade.LoadTestFacade;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.table.TableModel;

import org.junit.Test;

public class TestStepsMetricsProviderTest {

	/**
	 * Tolerance for comparing doubles.
	 */
	private static final double E = 1e-9;
	/**
	 * Statistic names each fake variable holds, in the order variable takes its values.
	 */
	private static final String[] STATS = { "LAST", "PER_SECOND", "TOTAL" };
	/**
	 * Categories of a step's variables, joined to its label by testStepStatisticVariableName;
	 * addRow relies on this order.
	 */
	private static final String[] STEP_VARS = { "Min", "Max", "Avg", "TimeTaken", "Transactions", "Failed" };
	/**
	 * Names of the test-case-level variables, used without a label, in the same order as
	 * STEP_VARS.
	 */
	private static final String[] CASE_VARS = { "Min", "Max", "Avg", "Time Taken", "Completed", "Failures" };

	@Test
	public void buildsOneTablePerRunnerFromTheVariables() {
		// A Step has a name and a label; variables are found by label, while rows are titled by
		// name.
		Component login = runner("Login", "Suite A", new Step("Open", "open-label"), new Step("Submit", "s-label"));
		Component checkout = runner("Checkout", "Suite B", new Step("Cart", "c1"), new Step("Pay", "c2"));
		// Delay has another type and no test case, so only the two runners produce tables, one
		// each.
		List<ScenarioStepStatisticHolder> holders = provider(RemoteMode.REMOTE,
				scenario("First", new Component("Delay", null), login), scenario("Second", checkout)).getScenarioStatistics();

		assertEquals(2, holders.size());
		// A table's name joins the scenario name, the suite name and the test case name with
		// colons.
		assertEquals("First:Suite A:Login", holders.get(0).getScenarioName());
		assertEquals("Second:Suite B:Checkout", holders.get(1).getScenarioName());
		TableModel table = holders.get(0).getStatisticDataModel();
		String[] headers = { "", "Min", "Max", "Median", "Last", "Count", "TPS", "Err", "Err %" };
		assertEquals(headers.length, table.getColumnCount());
		for (int i = 0; i < headers.length; i++) {
			assertEquals(headers[i], table.getColumnName(i));
		}
		// One row for each step, plus a closing "Test Case Level" row.
		assertEquals(3, table.getRowCount());
		// Open was added with base 10, 12 transactions and 3 failures; REMOTE sums the local and
		// agent TOTALs, giving a count of 24 and 6 failures.
		assertRow(table, 0, "Open", 10, 24, 6);
		assertRow(table, 1, "Submit", 20, 24, 6);
		// The test case row was added with base 100, 40 transactions and 10 failures, which double
		// to 80 and 20.
		assertRow(table, 2, "Test Case Level", 100, 80, 20);
		assertRow(holders.get(1).getStatisticDataModel(), 1, "Pay", 20, 24, 6);
	}

	@Test
	public void stepMissingAVariableGivesNoRow() {
		Component login = runner("Login", "Suite", new Step("Open", "open-label"), new Step("Submit", "s-label"));
		// Removing one of Open's six variables drops the Open row entirely instead of filling it
		// with zeros.
		login.vars().remove(StatisticUtils.testStepStatisticVariableName("open-label", "TimeTaken"));
		TableModel table = firstTable(login);

		assertEquals(2, table.getRowCount());
		assertEquals("Submit", table.getValueAt(0, 0));
		assertEquals("Test Case Level", table.getValueAt(1, 0));
	}

	@Test
	public void errorPercentageIsCappedAndZeroWithoutTransactions() {
		Component runner = runner("Case", "Suite", new Step("A", "a"), new Step("B", "b"), new Step("C", "c"));
		// firstTable reads in LOCAL mode, so only the local TOTALs count: 3 failures out of 12
		// give 25%.
		addRow(runner.vars(), names("a"), 10, 12, 3);
		// 15 failures out of 12 would be 125%, which is expected to show as 100.
		addRow(runner.vars(), names("b"), 10, 12, 15);
		// With zero transactions the percentage is 0.0 rather than a division by zero.
		addRow(runner.vars(), names("c"), 10, 0, 5);
		TableModel table = firstTable(runner);

		assertEquals(25.0, (Double) table.getValueAt(0, 8), E);
		assertEquals(100.0, (Double) table.getValueAt(1, 8), E);
		assertEquals(0.0, (Double) table.getValueAt(2, 8), E);
	}

	@Test
	public void localReadsOnlyLocalSourceAndRemoteAggregatesAllSources() {
		Var v = new Var();
		v.put("local", "LAST", 4);
		v.put("agent-1", "LAST", 10);
		v.put("agent-2", "TOTAL", 99);

		assertStats(v, "LAST", RemoteMode.LOCAL, 4, 4, 4, 4);
		// The local source has no TOTAL, so all four aggregates fall back to 0, the sum included.
		assertStats(v, "TOTAL", RemoteMode.LOCAL, 0, 0, 0, 0);
		// agent-2 has no LAST and is skipped, so the average is (4 + 10) / 2 = 7, not 14 / 3.
		assertStats(v, "LAST", RemoteMode.REMOTE, 4, 10, 7, 14);
		// No source holds PER_SECOND, so every aggregate is 0.
		assertStats(v, "PER_SECOND", RemoteMode.REMOTE, 0, 0, 0, 0);
	}

	private static void assertStats(Var v, String name, RemoteMode mode, double min, double max, double avg, double sum) {
		assertEquals(min, StatisticUtils.getMinStatistic(v, name, mode), E);
		assertEquals(max, StatisticUtils.getMaxStatistic(v, name, mode), E);
		assertEquals(avg, StatisticUtils.getAverageStatistic(v, name, mode), E);
		assertEquals(sum, StatisticUtils.getSumStatistic(v, name, mode), E);
	}

	// Expected cells of a row built by addRow, read in REMOTE mode.
	private static void assertRow(TableModel table, int row, String name, long base, long count, long failed) {
		// For base b: Min is the lowest LAST of the Min variable (b+1 local, b+3 agent); Max is
		// the highest of b+3 and b+5; Median and Last are the means of b+5/b+7 and b+7/b+9; Count
		// and Err are summed TOTALs; TPS is the mean PER_SECOND, b+1.5. The long expectations box
		// to Long and the rest to Double, so the table must return those exact types.
		Object[] expected = { name, base + 1, base + 5, base + 6, base + 8, count, base + 1.5, failed,
				failed * 100.0 / count };
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i], table.getValueAt(row, i));
		}
	}

	private static TableModel firstTable(Component runner) {
		// Wraps the runner in one scenario in LOCAL mode and returns the first table.
		return provider(RemoteMode.LOCAL, scenario("S", runner)).getScenarioStatistics().get(0).getStatisticDataModel();
	}

	/**
	 * Step i gets base 10*(i+1), 12 transactions and 3 failures; the test case row gets base 100,
	 * 40 transactions and 10 failures.
	 */
	private static Component runner(String name, String suite, TestStep... steps) {
		// The lambda supplies the suite name that ends up in the table name.
		Component runner = new Component(LoadUIComponents.READYAPI_TESTCASE_RUNNER.getName(),
				new WsdlTestCase(name, () -> suite, Arrays.asList(steps)));
		for (int i = 0; i < steps.length; i++) {
			addRow(runner.vars(), names(steps[i].getLabel()), 10 * (i + 1), 12, 3);
		}
		addRow(runner.vars(), CASE_VARS, 100, 40, 10);
		return runner;
	}

	private static String[] names(String label) {
		// For example, label "a" gives a:Min, a:Max, a:Avg, a:TimeTaken, a:Transactions and
		// a:Failed.
		return Arrays.stream(STEP_VARS).map(c -> StatisticUtils.testStepStatisticVariableName(label, c))
				.toArray(String[]::new);
	}

	private static void addRow(Map<String, StatisticVariable> vars, String[] names, int base, double transactions,
			double failed) {
		// The four time variables get local LAST values base+1, base+3, base+5 and base+7, with no
		// PER_SECOND or TOTAL.
		for (int i = 0; i < 4; i++) {
			vars.put(names[i], variable(base + 1 + 2 * i, 0, 0));
		}
		// Transactions: local PER_SECOND is base+0.5, and TOTAL is the transaction count.
		vars.put(names[4], variable(0, base + 0.5, transactions));
		// Failures: only TOTAL is set.
		vars.put(names[5], variable(0, 0, failed));
	}

	// A second source "agent" has LAST and PER_SECOND 2 higher and the same TOTAL.
	private static Var variable(double... values) {
		Var v = new Var();
		for (int i = 0; i < STATS.length; i++) {
			v.put(StatisticVariable.LOCAL_SOURCE, STATS[i], values[i]);
			// i < 2 selects LAST and PER_SECOND, following the order of STATS.
			v.put("agent", STATS[i], i < 2 ? values[i] + 2 : values[i]);
		}
		return v;
	}

	private static LoadScenario scenario(String name, ComponentItem... components) {
		// getComponents is the SceneItem's only method, so a lambda serves as the scene.
		return new Scenario(name, () -> Arrays.asList(components));
	}

	private static TestStepsMetricsProvider provider(RemoteMode mode, LoadScenario... scenarios) {
		// The lambda acts as the ProjectItem, returning mode from getExecutionMode.
		return new TestStepsMetricsProvider(new Facade(Arrays.asList(scenarios), () -> mode));
	}

	/**
	 * Record components named getName and getLabel produce accessors with exactly those names,
	 * which supply TestStep's methods.
	 */
	private record Step(String getName, String getLabel) implements TestStep {
	}

	private record Scenario(String getName, SceneItem getSceneItem) implements LoadScenario {
	}

	private record Facade(Collection<LoadScenario> getScenarios, ProjectItem getProjectItem) implements LoadTestFacade {
	}

	private record Component(String getType, Object testCase, Map<String, StatisticVariable> vars)
			implements ComponentItem {

		Component(String type, Object testCase) {
			// Starts with an empty, mutable map so that runner can add variables and Delay can
			// have none.
			this(type, testCase, new HashMap<>());
		}

		public Property<?> getProperty(String name) {
			// Only the READY_API_TEST_CASE property exists, and its value is the test case object;
			// any other name gives null.
			return TestStepsMetricsProvider.READY_API_TEST_CASE.equals(name) ? () -> testCase : null;
		}

		public StatisticVariable getStatisticVariable(String name) {
			// An unknown name gives null, as ComponentItem's contract allows.
			return vars.get(name);
		}
	}

	private static final class Var implements StatisticVariable {
		/**
		 * LinkedHashMap keeps sources in insertion order, so getSources lists local before the
		 * agents.
		 */
		private final Map<String, Map<String, Double>> sources = new LinkedHashMap<>();

		void put(String source, String statistic, double value) {
			sources.computeIfAbsent(source, s -> new HashMap<>()).put(statistic, value);
		}

		public Set<String> getSources() {
			return sources.keySet();
		}

		public Statistic<?> getStatistic(String statisticName, String source) {
			// An unknown source or statistic gives null, which StatisticUtils filters out.
			Double value = sources.getOrDefault(source, Map.of()).get(statisticName);
			return value == null ? null : () -> value;
		}
	}
}
