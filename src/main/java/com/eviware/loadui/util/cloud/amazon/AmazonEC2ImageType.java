package com.eviware.loadui.util.cloud.amazon;

public enum AmazonEC2ImageType
{
	AMI( "machine" );

	private final String name;

	AmazonEC2ImageType( final String name )
	{
		this.name = name;
	}

	/**
	 * Gets name: the image type as EC2 names it
	 */
	public String getName()
	{
		return name;
	}
}
