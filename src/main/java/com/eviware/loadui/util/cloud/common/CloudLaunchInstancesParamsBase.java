package com.eviware.loadui.util.cloud.common;

/**
 * Launch options shared by every cloud provider.
 */
public class CloudLaunchInstancesParamsBase implements CloudLaunchInstancesParams {

	private String templateName;
	private int instancesCount;

	/**
	 * Creates an instance of CloudLaunchInstancesParamsBase
	 */
	public CloudLaunchInstancesParamsBase(String templateName, int instancesCount) {

		this.templateName = templateName;
		this.instancesCount = instancesCount;
	}

	/**
	 * Gets imageId: the template name, which on EC2 is an AMI ID
	 */
	public String getImageId() {
		return templateName;
	}

	/**
	 * Gets count
	 */
	public int getCount() {
		return instancesCount;
	}
}
