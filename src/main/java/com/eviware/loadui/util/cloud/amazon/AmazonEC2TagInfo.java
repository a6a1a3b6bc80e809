package com.eviware.loadui.util.cloud.amazon;

public class AmazonEC2TagInfo {

	private String name;
	private String value;

	/**
	 * Creates an instance of AmazonEC2TagInfo
	 */
	public AmazonEC2TagInfo(String name, String value) {

		this.name = name;
		this.value = value;
	}

	/**
	 * Gets name
	 */
	public String getName() {

		return name;
	}

	/**
	 * Gets value
	 */
	public String getValue() {

		return value;
	}
}
