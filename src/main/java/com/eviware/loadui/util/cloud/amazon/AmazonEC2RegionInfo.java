/*
 * Describes one EC2 region by name, display name and endpoint, plus an AmazonEC2Region value
 * derived from the name when the object is built. toString shows the display name. Equality and
 * hashing use the three strings, ignoring case.
 */
package com.eviware.loadui.util.cloud.amazon;

import java.util.Locale;
import java.util.Objects;

public class AmazonEC2RegionInfo {

	private AmazonEC2Region region;
	private String name;
	private String displayName;
	private String endpoint;

	/**
	 * Creates an instance of AmazonEC2RegionInfo
	 */
	public AmazonEC2RegionInfo(String name, String displayName, String endpoint) {

		// The region is fixed here from the name; a name not listed below, such as "us-east-2",
		// gives UNKNOWN, and a null name throws NullPointerException from the string switch.
		this.region = getRegion(name);
		this.name = name;
		this.displayName = displayName;
		this.endpoint = endpoint;
	}

	private AmazonEC2Region getRegion(String regionName) {

		// Matching is case-sensitive, so "US-EAST-1" gives UNKNOWN while "us-east-1" gives
		// US_EAST_N_VIRGINIA.
		switch (regionName) {
		case "ap-northeast-1":
			return AmazonEC2Region.ASIA_PACIFIC_TOKYO;
		case "ap-southeast-1":
			return AmazonEC2Region.ASIA_PACIFIC_SINGAPORE;
		case "ap-southeast-2":
			return AmazonEC2Region.ASIA_PACIFIC_SYDNEY;
		case "eu-central-1":
			return AmazonEC2Region.EU_CENTRAL_FRANKFURT;
		case "eu-west-1":
			return AmazonEC2Region.EU_WEST_IRELAND;
		case "sa-east-1":
			return AmazonEC2Region.SOUTH_AMERICA_SAO_PAULO;
		case "us-east-1":
			return AmazonEC2Region.US_EAST_N_VIRGINIA;
		case "us-west-1":
			return AmazonEC2Region.US_WEST_N_CALIFORNIA;
		case "us-west-2":
			return AmazonEC2Region.US_WEST_OREGON;

        default:
            return AmazonEC2Region.UNKNOWN;
        }
    }

	/**
	 * Gets region
	 */
	public AmazonEC2Region getRegion() {

		return region;
	}

	/**
	 * Gets name
	 */
	public String getName() {

		return name;
	}

	/**
	 * Gets displayName
	 */
	public String getDisplayName() {

		return displayName;
	}

	/**
	 * Gets endpoint
	 */
	public String getEndpoint() {

		return endpoint;
	}

	@Override
	public String toString() {

		return getDisplayName();
	}

	@Override
	public boolean equals(Object o) {

		// All three strings must match ignoring case, and region is not compared directly, so
		// objects named "us-east-1" and "US-EAST-1" with matching other fields are equal even
		// though their region values differ.
		if (o instanceof AmazonEC2RegionInfo) {

			if (name.equalsIgnoreCase(((AmazonEC2RegionInfo)o).name)) {
				if (displayName.equalsIgnoreCase(((AmazonEC2RegionInfo)o).displayName)) {
					if (endpoint.equalsIgnoreCase(((AmazonEC2RegionInfo)o).endpoint)) {
						return true;
					}
				}
			}
		}

		return false;
	}

	/**
	 * Agrees with equals: name, displayName and endpoint, ignoring case.
	 */
	@Override
	public int hashCode() {

		return Objects.hash(name.toLowerCase(Locale.ROOT), displayName.toLowerCase(Locale.ROOT),
				endpoint.toLowerCase(Locale.ROOT));
	}
}
