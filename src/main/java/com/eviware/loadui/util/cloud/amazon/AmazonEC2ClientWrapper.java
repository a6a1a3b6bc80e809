package com.eviware.loadui.util.cloud.amazon;

import com.amazonaws.services.ec2.AmazonEC2Client;

/**
 * The EC2 client of a provider. The system property loadui.ec2.endpoint, when set, replaces the
 * default endpoint it starts at.
 */
public class AmazonEC2ClientWrapper extends AmazonEC2Client
{
	public AmazonEC2ClientWrapper( final AmazonEC2Credentials credentials )
	{
		super( credentials );

		String endpoint = System.getProperty( "loadui.ec2.endpoint" );
		if( endpoint != null )
		{
			setEndpoint( endpoint );
		}
	}
}
