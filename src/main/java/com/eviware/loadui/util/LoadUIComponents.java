/*
 * Known component types, each holding its display name, such as "TestCase Runner".
 */
package com.eviware.loadui.util;

public enum LoadUIComponents {
	READYAPI_TESTCASE_RUNNER("TestCase Runner");

	private final String name;

	LoadUIComponents(final String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
