/*
 * Read-only record of one machine image: its ID, name, description, architecture and tags. All
 * fields are set once in the constructor and have no setters. getTags returns the list that was
 * passed in, not a copy, so changes made through either reference show in the other.
 */
package com.eviware.loadui.util.cloud.amazon;

import java.util.List;

public class AmazonEC2AmiInfo {

	private String id;
	private String name;
	private String description;
	private String architecture;
	private List<AmazonEC2TagInfo> tags;

	/**
	 * Creates an instance of AmazonEC2AmiInfo
	 */
	public AmazonEC2AmiInfo(String id, String name, String description, String architecture, List<AmazonEC2TagInfo> tags) {

		this.id = id;
		this.name = name;
		this.description = description;
		this.architecture = architecture;
		this.tags = tags;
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
	 * Gets architecture
	 */
	public String getArchitecture() {

		return architecture;
	}

	/**
	 * Gets tags
	 */
	public List<AmazonEC2TagInfo> getTags() {

		return tags;
	}
}
