/*
 * Read-only snapshot of one EC2 instance as described at a single moment: identity, placement,
 * network addresses, state and tags. The single constructor sets every field, and each field has
 * only a getter, so a fresher view needs a new object from the provider. State is held twice, as
 * the enum state and the string stateName; the provider test compares the first with RUNNING and
 * the second with "terminated".
 */
package com.eviware.loadui.util.cloud.amazon;

import java.util.Date;
import java.util.List;

/**
 * usagePeriodMs is the time since launch when the instance was described.
 */
public class AmazonEC2InstanceInfo {

	private String id;
	private String imageId;
	private String availabilityZone;
	private String type;
	/**
	 * Held by reference, so later changes to the caller's list show through getSecurityGroupNames.
	 */
	private List<String> securityGroupNames;
	/**
	 * A java.util.Date is mutable and is returned as stored, so a caller that changes it changes
	 * this snapshot too.
	 */
	private Date launchTime;
	/**
	 * Fixed at construction, so it does not grow while the object is held; only describing the
	 * instance again yields a current figure.
	 */
	private long usagePeriodMs;
	private String architecture;
	private String platform;
	private String publicIpAddress;
	private String privateIpAddress;
	private String publicDnsName;
	private String privateDnsName;
	private String vpcId;
	private String subnetId;
	/**
	 * state and stateName arrive as separate constructor arguments, and nothing here checks that
	 * stateName equals state.getName().
	 */
	private AmazonEC2InstanceState state;
	private String stateName;
	private String stateReason;
	private String stateTransitionReason;
	/**
	 * The example and the provider test read tags.get(0) as the one tag given at launch.
	 */
	private List<AmazonEC2TagInfo> tags;

	/**
	 * Creates an instance of AmazonEC2InstanceInfo
	 */
	public AmazonEC2InstanceInfo(String id, String imageId, String availabilityZone, String type, List<String> securityGroupNames, Date launchTime, long usagePeriodMs, String architecture, String platform, String publicIpAddress, String privateIpAddress, String publicDnsName, String privateDnsName, String vpcId, String subnetId, AmazonEC2InstanceState state, String stateName, String stateReason, String stateTransitionReason, List<AmazonEC2TagInfo> tags) {

		// Twenty arguments are assigned in declaration order, many of them adjacent Strings, so a
		// call site that swaps two of them still compiles; match each position against the field
		// list.
		this.id = id;
		this.imageId = imageId;
		this.availabilityZone = availabilityZone;
		this.type = type;
		this.securityGroupNames = securityGroupNames;
		this.launchTime = launchTime;
		this.usagePeriodMs = usagePeriodMs;
		this.architecture = architecture;
		this.platform = platform;
		this.publicIpAddress = publicIpAddress;
		this.privateIpAddress = privateIpAddress;
		this.publicDnsName = publicDnsName;
		this.privateDnsName = privateDnsName;
		this.vpcId = vpcId;
		this.subnetId = subnetId;
		this.state = state;
		this.stateName = stateName;
		this.stateReason = stateReason;
		this.stateTransitionReason = stateTransitionReason;
		this.tags = tags;
	}

	/**
	 * Gets id
	 */
	public String getId() {

		return id;
	}

	/**
	 * Gets imageId
	 */
	public String getImageId() {

		return imageId;
	}

	/**
	 * Gets availabilityZone
	 */
	public String getAvailabilityZone() {

		return availabilityZone;
	}

	/**
	 * Gets type
	 */
	public String getType() {

		return type;
	}

	/**
	 * Gets securityGroupNames
	 */
	public List<String> getSecurityGroupNames() {

		return securityGroupNames;
	}

	/**
	 * Gets launchTime
	 */
	public Date getLaunchTime() {

		return launchTime;
	}

	/**
	 * Gets usagePeriodMs
	 */
	public long getUsagePeriodMs() {

		return usagePeriodMs;
	}

	/**
	 * Gets architecture
	 */
	public String getArchitecture() {

		return architecture;
	}

	/**
	 * Gets platform
	 */
	public String getPlatform() {

		return platform;
	}

	/**
	 * Gets publicIpAddress
	 */
	public String getPublicIpAddress() {

		return publicIpAddress;
	}

	/**
	 * Gets privateIpAddress
	 */
	public String getPrivateIpAddress() {

		return privateIpAddress;
	}

	/**
	 * Gets publicDnsName
	 */
	public String getPublicDnsName() {

		return publicDnsName;
	}

	/**
	 * Gets privateDnsName
	 */
	public String getPrivateDnsName() {

		return privateDnsName;
	}

	/**
	 * Gets vpcId
	 */
	public String getVpcId() {

		return vpcId;
	}

	/**
	 * Gets subnetId
	 */
	public String getSubnetId() {

		return subnetId;
	}

	/**
	 * Gets state
	 */
	public AmazonEC2InstanceState getState() {

		return state;
	}

	/**
	 * Gets stateName
	 */
	public String getStateName() {

		return stateName;
	}

	/**
	 * Gets stateReason
	 */
	public String getStateReason() {

		return stateReason;
	}

	/**
	 * Gets stateTransitionReason
	 */
	public String getStateTransitionReason() {

		return stateTransitionReason;
	}

	/**
	 * Gets tags
	 */
	public List<AmazonEC2TagInfo> getTags() {

		return tags;
	}
}
