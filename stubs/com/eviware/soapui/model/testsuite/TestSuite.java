// Stand-in for the host test tool's test suite: only the members this library calls.
package com.eviware.soapui.model.testsuite;

public interface TestSuite {

	String getName();
}
