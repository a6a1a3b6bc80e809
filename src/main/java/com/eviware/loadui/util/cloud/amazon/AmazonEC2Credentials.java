/*
 * Hands an access key ID and a secret key to the AWS SDK through the AWSCredentials interface;
 * both are stored as given, with no null or format check.
 */
package com.eviware.loadui.util.cloud.amazon;

import com.amazonaws.auth.AWSCredentials;

public class AmazonEC2Credentials implements AWSCredentials {

	private String accessKeyId;
	private String secretKey;

	/**
	 * Creates an instance of AmazonEC2Credentials
	 */
	public AmazonEC2Credentials(String accessKeyId, String secretKey) {

		this.accessKeyId = accessKeyId;
		this.secretKey = secretKey;
	}

	/**
	 * Gets accessKeyId
	 */
	@Override
	public String getAWSAccessKeyId() {

		return accessKeyId;
	}

	/**
	 * Gets secretKey
	 */
	@Override
	public String getAWSSecretKey() {

		return secretKey;
	}
}
