package com.eviware.loadui.util.cloud.amazon;

public class AmazonEC2AvailabilityZoneInfo {

	private String name;

	/**
	 * Creates an instance of AmazonEC2AvailabilityZoneInfo
	 */
	public AmazonEC2AvailabilityZoneInfo(String name) {

		this.name = name;
	}

	/**
	 * Gets name
	 */
	public String getName() {

		return name;
	}
}
