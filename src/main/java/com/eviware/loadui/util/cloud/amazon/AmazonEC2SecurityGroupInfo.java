/*
 * Read-only description of one security group: its ID, name, description, and inbound and outbound
 * rule lists, all set once in the constructor. The lists are returned as passed in; the provider
 * test reads a newly added rule with getInboundRules().get(0) and expects an empty list after the
 * rule is deleted.
 */
package com.eviware.loadui.util.cloud.amazon;

import java.util.List;

public class AmazonEC2SecurityGroupInfo {

	private String id;
	private String name;
	private String description;
	private List<AmazonEC2SecurityGroupRuleInfo> inboundRules;
	private List<AmazonEC2SecurityGroupRuleInfo> outboundRules;

	/**
	 * Creates an instance of AmazonEC2SecurityGroupInfo
	 */
	public AmazonEC2SecurityGroupInfo(String id, String name, String description, List<AmazonEC2SecurityGroupRuleInfo> inboundRules, List<AmazonEC2SecurityGroupRuleInfo> outboundRules) {

		this.id = id;
		this.name = name;
		this.description = description;
		this.inboundRules = inboundRules;
		this.outboundRules = outboundRules;
	}

	/**
	 * Gets id
	 */
	public String getId() {

		return id;
	}

	/**
	 * Gets name
	 */
	public String getName() {

		return name;
	}

	/**
	 * Gets description
	 */
	public String getDescription() {

		return description;
	}

	/**
	 * Gets inboundRules
	 */
	public List<AmazonEC2SecurityGroupRuleInfo> getInboundRules() {

		return inboundRules;
	}

	/**
	 * Gets outboundRules
	 */
	public List<AmazonEC2SecurityGroupRuleInfo> getOutboundRules() {

		return outboundRules;
	}
}
