package com.eviware.loadui.util.cloud.amazon;

public class AmazonEC2AccountInfo {

	private String id;

	/**
	 * Creates an instance of AmazonEC2AccountInfo
	 */
	public AmazonEC2AccountInfo(String id) {

		this.id = id;
	}

	/**
	 * Gets id
	 */
	public String getId() {

		return id;
	}
}
