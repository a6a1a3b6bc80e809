package com.eviware.loadui.util.cloud.amazon;

/**
 * One inbound or outbound rule: a port range of a protocol open to one source range (CIDR); -1 is a port not given.
 */
public class AmazonEC2SecurityGroupRuleInfo {

	private String protocol;
	private int fromPort;
	private int toPort;
	private String source;

	/**
	 * Creates an instance of AmazonEC2SecurityGroupRuleInfo
	 */
	public AmazonEC2SecurityGroupRuleInfo(String protocol, int fromPort, int toPort, String source) {

		this.protocol = protocol;
		this.fromPort = fromPort;
		this.toPort = toPort;
		this.source = source;
	}

	/**
	 * Gets protocol
	 */
	public String getProtocol() {

		return protocol;
	}

	/**
	 * Gets fromPort
	 */
	public int getFromPort() {

		return fromPort;
	}

	/**
	 * Gets toPort
	 */
	public int getToPort() {

		return toPort;
	}

	/**
	 * Gets source
	 */
	public String getSource() {

		return source;
	}
}
