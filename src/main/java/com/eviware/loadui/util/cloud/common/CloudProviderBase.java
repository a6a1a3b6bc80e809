/*
 * Template for cloud providers. The public connect and disconnect only delegate to the protected
 * doConnect and doDisconnect hooks, while checkConnection, launch and termination are left
 * abstract. connect passes null straight through, so each subclass decides what null means; the
 * EC2 provider test expects it to select the default region.
 */
package com.eviware.loadui.util.cloud.common;

import java.util.List;

import javax.annotation.Nullable;

/**
 * A cloud provider that connects to a region and launches and terminates instances there.
 */
public abstract class CloudProviderBase
{
	public void connect( @Nullable final CloudConnectionParams connectionParams ) throws Exception
	{
		doConnect( connectionParams );
	}

	public void disconnect() throws Exception
	{
		doDisconnect();
	}

	protected abstract void doConnect( @Nullable CloudConnectionParams connectionParams ) throws Exception;

	protected abstract void doDisconnect() throws Exception;

	public abstract void checkConnection() throws Exception;

	public abstract List<String> launchInstances( CloudLaunchInstancesParams launchInstancesParams,
			boolean waitForInstancesState ) throws Exception;

	public abstract void terminateInstances( CloudTerminateInstancesParams terminateInstancesParams,
			boolean waitForInstancesState ) throws Exception;
}
