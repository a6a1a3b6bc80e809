/*
 * Carries the only EC2 connection setting, a region's display name such as "EU (Ireland)", which
 * is handed to the provider's connect.
 */
package com.eviware.loadui.util.cloud.amazon;

import com.eviware.loadui.util.cloud.common.CloudConnectionParams;

public class AmazonEC2ConnectionParams implements CloudConnectionParams {

	private String regionDisplayName;

	/**
	 * Creates an instance of AmazonEC2ConnectionParams
	 */
	public AmazonEC2ConnectionParams(String regionDisplayName) {

		this.regionDisplayName = regionDisplayName;
	}

	/**
	 * Gets regionDisplayName
	 */
	public String getRegionDisplayName() {

		return regionDisplayName;
	}
}
