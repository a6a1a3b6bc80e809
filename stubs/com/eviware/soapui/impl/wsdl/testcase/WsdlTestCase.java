// Stand-in for the host test tool's test case: only the members this library calls.
package com.eviware.soapui.impl.wsdl.testcase;

import com.eviware.soapui.model.testsuite.TestStep;
import com.eviware.soapui.model.testsuite.TestSuite;

import java.util.List;

public class WsdlTestCase {

	private final String name;
	private final TestSuite testSuite;
	private final List<TestStep> testSteps;

	public WsdlTestCase(final String name, final TestSuite testSuite, final List<TestStep> testSteps) {
		this.name = name;
		this.testSuite = testSuite;
		this.testSteps = testSteps;
	}

	public String getName() {
		return name;
	}

	public TestSuite getTestSuite() {
		return testSuite;
	}

	public List<TestStep> getTestStepList() {
		return testSteps;
	}
}
