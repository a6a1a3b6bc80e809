/*
 * Fixed set of twenty EC2 instance types, each holding the string EC2 uses, such as "m3.medium"
 * for M3_MEDIUM. A constant's name is its string upper-cased with the dot replaced by an
 * underscore; getName returns the string.
 */
package com.eviware.loadui.util.cloud.amazon;

public enum AmazonEC2InstanceType
{
	M3_MEDIUM( "m3.medium" ), M3_LARGE( "m3.large" ), M3_XLARGE( "m3.xlarge" ), M3_2XLARGE( "m3.2xlarge" ), C3_LARGE( "c3.large" ),
	C3_XLARGE( "c3.xlarge" ), C3_2XLARGE( "c3.2xlarge" ), C3_4XLARGE( "c3.4xlarge" ), C3_8XLARGE( "c3.8xlarge" ), G2_2XLARGE( "g2.2xlarge" ),
	R3_LARGE( "r3.large" ), R3_XLARGE( "r3.xlarge" ), R3_2XLARGE( "r3.2xlarge" ), R3_4XLARGE( "r3.4xlarge" ), R3_8XLARGE( "r3.8xlarge" ),
	I2_XLARGE( "i2.xlarge" ), I2_2XLARGE( "i2.2xlarge" ), I2_4XLARGE( "i2.4xlarge" ), I2_8XLARGE( "i2.8xlarge" ), HS1_8XLARGE( "hs1.8xlarge" );

	private final String name;

	AmazonEC2InstanceType( final String name )
	{
		this.name = name;
	}

	/**
	 * Gets name: the instance type as EC2 names it
	 */
	public String getName()
	{
		return name;
	}
}
