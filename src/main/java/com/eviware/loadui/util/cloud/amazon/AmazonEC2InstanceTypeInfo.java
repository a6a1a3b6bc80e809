package com.eviware.loadui.util.cloud.amazon;

public class AmazonEC2InstanceTypeInfo {

	private AmazonEC2InstanceType type;

	/**
	 * Creates an instance of AmazonEC2InstanceTypeInfo
	 */
	public AmazonEC2InstanceTypeInfo(AmazonEC2InstanceType type) {

		this.type = type;
	}

	/**
	 * Gets type
	 */
	public AmazonEC2InstanceType getType() {

		return type;
	}
}
