// Stand-in for the host test tool's test step: only the members this library calls.
package com.eviware.soapui.model.testsuite;

public interface TestStep {

	String getName();

	String getLabel();
}
