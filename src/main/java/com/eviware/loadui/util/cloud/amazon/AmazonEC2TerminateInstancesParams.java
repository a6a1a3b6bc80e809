/*
 * Names by ID the instances to terminate, usually the list launchInstances returned; the list is
 * kept and returned by reference, not copied.
 */
package com.eviware.loadui.util.cloud.amazon;

import com.eviware.loadui.util.cloud.common.CloudTerminateInstancesParams;
import java.util.List;

public class AmazonEC2TerminateInstancesParams implements CloudTerminateInstancesParams {

	private List<String> instanceIds;

	/**
	 * Creates an instance of AmazonEC2TerminateInstancesParams
	 */
	public AmazonEC2TerminateInstancesParams(List<String> instanceIds) {

		this.instanceIds = instanceIds;
	}

	/**
	 * Gets instanceIds
	 */
	public List<String> getInstanceIds() {

		return instanceIds;
	}
}
