package com.eviware.loadui.util.cloud.amazon;

public enum AmazonEC2InstanceState
{
	PENDING( "pending" ), RUNNING( "running" ), SHUTTING_DOWN( "shutting-down" ), TERMINATED( "terminated" ),
	STOPPING( "stopping" ), STOPPED( "stopped" ), UNKNOWN( "unknown" );

	private final String name;

	AmazonEC2InstanceState( final String name )
	{
		this.name = name;
	}

	/**
	 * Gets name: the instance state as EC2 names it
	 */
	public String getName()
	{
		return name;
	}
}
