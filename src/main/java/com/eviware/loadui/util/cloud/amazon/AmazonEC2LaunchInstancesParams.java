/*
 * Carries the settings for launching EC2 instances: instance type, security groups, CloudWatch
 * monitoring, availability zone and tags. These sit on top of the template name and count kept by
 * CloudLaunchInstancesParamsBase. All values are set once in the constructor and only read back
 * through getters.
 */
package com.eviware.loadui.util.cloud.amazon;

import com.eviware.loadui.util.cloud.common.CloudLaunchInstancesParamsBase;

import java.util.List;

public class AmazonEC2LaunchInstancesParams extends CloudLaunchInstancesParamsBase {

	private String instancesType;
	private List<String> securityGroupNames;
	private boolean cloudWatchMonitoring;
	private String availabilityZone;
	private List<AmazonEC2TagInfo> tags;

	/**
	 * Creates an instance of AmazonEC2LaunchInstancesParams
	 */
	public AmazonEC2LaunchInstancesParams(String templateName, int instancesCount,
			String instancesType, List<String> securityGroupNames, boolean cloudWatchMonitoring, String availabilityZone, List<AmazonEC2TagInfo> tags) {

		super(templateName, instancesCount);

		this.instancesType = instancesType;
		// Both lists are kept as the references passed in and returned as they are, so later
		// changes by the caller show through getSecurityGroupNames and getTags.
		this.securityGroupNames = securityGroupNames;
		this.cloudWatchMonitoring = cloudWatchMonitoring;
		this.availabilityZone = availabilityZone;
		this.tags = tags;
	}

	/**
	 * Gets instancesType
	 */
	public String getInstancesType() {
		return instancesType;
	}

	/**
	 * Gets securityGroupNames
	 */
	public List<String> getSecurityGroupNames() {
		return securityGroupNames;
	}

	/**
	 * Gets cloudWatchMonitoring
	 */
	public boolean getCloudWatchMonitoring() {
		return cloudWatchMonitoring;
	}

	/**
	 * Gets availabilityZone
	 */
	public String getAvailabilityZone() {
		return availabilityZone;
	}

	/**
	 * Gets tags
	 */
	public List<AmazonEC2TagInfo> getTags() {
		return tags;
	}
}
