/*
 * Adapts the AWS EC2 client to the generic cloud provider base, turning SDK requests and results
 * into this package's info objects and wrapping failures in Exceptions whose text comes from
 * message templates. doConnect must run first: it builds the client and picks the region endpoint,
 * and nearly every other call goes through that one client field. Launching runs instances, can
 * poll until all are running, then tags them with a retry loop. Any launch failure terminates the
 * instances collected so far before rethrowing one combined message. doDisconnect clears the
 * client and the region.
 */
package com.eviware.loadui.util.cloud.amazon;

import com.amazonaws.services.ec2.AmazonEC2;
import com.amazonaws.services.ec2.model.AuthorizeSecurityGroupIngressRequest;
import com.amazonaws.services.ec2.model.AvailabilityZone;
import com.amazonaws.services.ec2.model.CreateSecurityGroupRequest;
import com.amazonaws.services.ec2.model.CreateSecurityGroupResult;
import com.amazonaws.services.ec2.model.CreateTagsRequest;
import com.amazonaws.services.ec2.model.DeleteSecurityGroupRequest;
import com.amazonaws.services.ec2.model.DescribeAvailabilityZonesResult;
import com.amazonaws.services.ec2.model.DescribeImagesRequest;
import com.amazonaws.services.ec2.model.DescribeImagesResult;
import com.amazonaws.services.ec2.model.DescribeInstancesRequest;
import com.amazonaws.services.ec2.model.DescribeInstancesResult;
import com.amazonaws.services.ec2.model.DescribeRegionsResult;
import com.amazonaws.services.ec2.model.DescribeSecurityGroupsResult;
import com.amazonaws.services.ec2.model.GroupIdentifier;
import com.amazonaws.services.ec2.model.Image;
import com.amazonaws.services.ec2.model.Instance;
import com.amazonaws.services.ec2.model.InstanceState;
import com.amazonaws.services.ec2.model.IpPermission;
import com.amazonaws.services.ec2.model.Placement;
import com.amazonaws.services.ec2.model.Region;
import com.amazonaws.services.ec2.model.Reservation;
import com.amazonaws.services.ec2.model.RevokeSecurityGroupIngressRequest;
import com.amazonaws.services.ec2.model.RunInstancesRequest;
import com.amazonaws.services.ec2.model.RunInstancesResult;
import com.amazonaws.services.ec2.model.SecurityGroup;
import com.amazonaws.services.ec2.model.Tag;
import com.amazonaws.services.ec2.model.TerminateInstancesRequest;
import com.eviware.loadui.api.base.AbsoluteTime;
import com.eviware.loadui.util.cloud.common.CloudConnectionParams;
import com.eviware.loadui.util.cloud.common.CloudLaunchInstancesParams;
import com.eviware.loadui.util.cloud.common.CloudProviderBase;
import com.eviware.loadui.util.cloud.common.CloudTerminateInstancesParams;
import com.eviware.soapui.support.MessageSupport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;
import javax.validation.constraints.NotNull;

/**
 * Credentials live as long as the provider, while the client and the current region exist only
 * between doConnect and doDisconnect.
 */
public class AmazonEC2Provider extends CloudProviderBase
{
	private static final MessageSupport messages = MessageSupport.getMessages( AmazonEC2Provider.class );

	/**
	 * Upper bound for the retry loop in setInstanceTags; it is checked only after a full pass over
	 * the untagged instances, so a slow pass can run past it.
	 */
	private static final long SETTING_TAGS_TIMEOUT = 180 * 1000; // 3 min.
	/**
	 * Shared by launchInstances and terminateInstances when they wait for a state.
	 */
	private static final long WAIT_FOR_INSTANCES_STATE_TIMEOUT = 600 * 1000; // 10 min.
	/**
	 * Pause between polls in both waitForInstancesState and setInstanceTags.
	 */
	private static final long THREAD_SLEEP_INTERVAL = 1 * 1000; // 1 sec.

	private AmazonEC2Credentials credentials;
	/**
	 * Null until doConnect and again after doDisconnect; every service call below goes through it.
	 */
	private AmazonEC2 amazonEC2;
	/**
	 * Set by doConnect; getCurrentRegionInfo and getInstanceTypesInfo depend on it.
	 */
	private AmazonEC2RegionInfo currentRegionInfo;

	/**
	 * Only stores the credentials; no client exists until doConnect runs.
	 */
	public AmazonEC2Provider( final AmazonEC2Credentials credentials )
	{
		super();

		this.credentials = credentials;
	}

	/**
	 * Adds a newline only between parts, so "" plus "A" gives "A" and "A" plus "B" gives "A\nB";
	 * message must not be null.
	 */
	private String appendMessage( String message, final String messageToBeAppended )
	{
		if( !message.isEmpty() )
		{
			message += "\n";
		}
		message += messageToBeAppended;

		return message;
	}

	/**
	 * Fills the details template with the short description first and the detail text second.
	 */
	private String getErrorMessage( final String shortErrorDescription, final String errorMessage )
	{
		return String.format( messages.get( "AmazonEC2Provider.Error.ErrorDetailsTemplate" ), shortErrorDescription,
				errorMessage );
	}

	/**
	 * Declared void but always throws, so callers still need their own return path after it.
	 */
	private void throwException( final String shortErrorDescription, final String errorMessage, final Exception e )
			throws Exception
	{
		String message = getErrorMessage( shortErrorDescription, errorMessage );

		throwException( message, e );
	}

	/**
	 * Keeps e as the cause so the original stack trace survives the rewording.
	 */
	private void throwException( final String errorMessage, final Exception e ) throws Exception
	{
		throw new Exception( errorMessage, e );
	}

	/**
	 * A null name gives the default region without a service call; any other name is matched
	 * exactly against the live region list from describeRegions, and no match throws.
	 */
	private AmazonEC2RegionInfo getRegionInfoByDisplayName( final String regionDisplayName ) throws Exception
	{
		AmazonEC2RegionInfo regionInfo = null;

		if( regionDisplayName == null )
		{
			regionInfo = getDefaultRegionInfo();
		}
		else
		{
			// Get region info by the display name.
			for( AmazonEC2RegionInfo tmpRegionInfo : getRegionsInfo() )
			{
				if( tmpRegionInfo.getDisplayName().equals( regionDisplayName ) )
				{
					regionInfo = tmpRegionInfo;
					break;
				}
			}

			if( regionInfo == null )
			{
				throw new Exception( String.format( messages.get( "AmazonEC2Provider.Error.UnableToGetRegionInfo" ),
						regionDisplayName ) );
			}
		}

		return regionInfo;
	}

	/**
	 * A null params object falls back to the default region's display name, which is then looked
	 * up like any other name.
	 */
	@Override
	protected void doConnect( @Nullable final CloudConnectionParams connectionParams ) throws Exception
	{
		AmazonEC2ConnectionParams amazonEC2ConnectionParams;

		if( connectionParams != null )
		{
			amazonEC2ConnectionParams = ( AmazonEC2ConnectionParams )connectionParams;
		}
		else
		{
			amazonEC2ConnectionParams = new AmazonEC2ConnectionParams( getDefaultRegionInfo().getDisplayName() );
		}

		// The client has to exist before the lookup below, because getRegionsInfo calls
		// describeRegions on it; the endpoint is set only once the region is known.
		amazonEC2 = new AmazonEC2ClientWrapper( credentials );

		currentRegionInfo = getRegionInfoByDisplayName( amazonEC2ConnectionParams.getRegionDisplayName() );
		amazonEC2.setEndpoint( currentRegionInfo.getEndpoint() );
	}

	/**
	 * A cheap round trip to the service; any failure from describeRegions propagates to the
	 * caller.
	 */
	@Override
	public void checkConnection() throws Exception
	{
		getRegionsInfo();
	}

	/**
	 * Polls getInstancesInfo once per second until every listed instance reports desiredState.
	 * Returning normally means success; every other exit throws an Exception built from the last
	 * poll's results.
	 */
	private void waitForInstancesState( final List<String> instanceIDs, final AmazonEC2InstanceState desiredState,
			final long timeout ) throws Exception
	{
		boolean allInstancesHaveDesiredState;
		boolean timeoutHasExpired;
		String instancesNotInDesiredState;
		String errorMessage;
		long startTime = AbsoluteTime.currentTimeMillis();

		do
		{
			// Reset on every pass, so only the last poll shows up in the final error.
			allInstancesHaveDesiredState = true;
			instancesNotInDesiredState = "";
			errorMessage = "";

			try
			{
				List<AmazonEC2InstanceInfo> ec2InstancesInfo = getInstancesInfo( instanceIDs );

				for( AmazonEC2InstanceInfo ec2InstanceInfo : ec2InstancesInfo )
				{
					if( ec2InstanceInfo.getState() != desiredState )
					{
						instancesNotInDesiredState += String.format( "%s (%s), ", ec2InstanceInfo.getId(),
								ec2InstanceInfo.getStateName() );

						// Terminated state will never be changed to another.
						if( ec2InstanceInfo.getState() != AmazonEC2InstanceState.TERMINATED )
						{
							allInstancesHaveDesiredState = false;
						}
					}
				}

				// Succeeds only when no instance was listed, terminated ones included.
				if( allInstancesHaveDesiredState && instancesNotInDesiredState.isEmpty() )
				{
					return;
				}

				// Cuts the trailing ", ": "i-1 (pending), " becomes "i-1 (pending)".
				if( instancesNotInDesiredState.length() > 1 )
				{
					instancesNotInDesiredState = instancesNotInDesiredState.substring( 0,
							instancesNotInDesiredState.length() - 2 );
				}
			}
			catch( Exception e )
			{
				// A failed describe call counts as not ready, so polling goes on until the timeout
				// and only the latest error text is kept.
				errorMessage = e.getMessage();
				allInstancesHaveDesiredState = false;
			}

			// Checked after the poll, so at least one poll always happens, even with a zero
			// timeout.
			timeoutHasExpired = ( ( AbsoluteTime.currentTimeMillis() - startTime ) > timeout );
			if( allInstancesHaveDesiredState == true || timeoutHasExpired == true )
			{
				break;
			}

			Thread.sleep( THREAD_SLEEP_INTERVAL );
		}
		while( true );

		// Reaching here always means failure; up to three parts are joined by newlines: the
		// instances not in the state, the last error and the timeout note.
		String errorMessageDetails = "";

		if( !instancesNotInDesiredState.isEmpty() )
		{
			String instancesNotInDesiredStateError = String.format(
					messages.get( "AmazonEC2Provider.Error.NotAllInstancesHaveDesiredState" ), desiredState.getName(),
					instancesNotInDesiredState );

			errorMessageDetails = appendMessage( errorMessageDetails, instancesNotInDesiredStateError );
		}
		if( !errorMessage.isEmpty() )
		{
			errorMessageDetails = appendMessage( errorMessageDetails, errorMessage );
		}
		if( timeoutHasExpired == true )
		{
			errorMessageDetails = appendMessage( errorMessageDetails,
					messages.get( "AmazonEC2Provider.Error.TimeoutHasExpired" ) );
		}

		throw new Exception( errorMessageDetails );
	}

	/**
	 * Returns the IDs of exactly getCount() new instances, running and tagged when
	 * waitForInstancesState is true; on any failure it tries to terminate what it collected and
	 * throws.
	 */
	@Override
	public List<String> launchInstances( final CloudLaunchInstancesParams launchInstancesParams,
			final boolean waitForInstancesState ) throws Exception
	{
		List<String> instancesIDs = new ArrayList<>();

		try
		{
			AmazonEC2LaunchInstancesParams amazonEC2LaunchInstancesParams = ( AmazonEC2LaunchInstancesParams )launchInstancesParams;

			RunInstancesRequest runInstancesRequest = new RunInstancesRequest();

			runInstancesRequest.setImageId( amazonEC2LaunchInstancesParams.getImageId() );
			// Minimum and maximum are both the requested count, so a partial launch is not
			// accepted; the size check below enforces this again.
			runInstancesRequest.setMaxCount( amazonEC2LaunchInstancesParams.getCount() );
			runInstancesRequest.setMinCount( amazonEC2LaunchInstancesParams.getCount() );
			runInstancesRequest.setInstanceType( amazonEC2LaunchInstancesParams.getInstancesType() );
			runInstancesRequest.setSecurityGroups( amazonEC2LaunchInstancesParams.getSecurityGroupNames() );
			runInstancesRequest.setMonitoring( amazonEC2LaunchInstancesParams.getCloudWatchMonitoring() );

			Placement placement = new Placement().withAvailabilityZone( amazonEC2LaunchInstancesParams
					.getAvailabilityZone() );
			runInstancesRequest.setPlacement( placement );

			RunInstancesResult runInstancesResult = amazonEC2.runInstances( runInstancesRequest );

			List<Instance> instances = runInstancesResult.getReservation().getInstances();
			if( instances.size() == amazonEC2LaunchInstancesParams.getCount() )
			{
				for( Instance instance : instances )
				{
					instancesIDs.add( instance.getInstanceId() );
				}

				// Waiting comes before tagging, so tags are written to instances that already run;
				// tagging has its own retry in either case.
				if( waitForInstancesState )
				{
					waitForInstancesState( instancesIDs, AmazonEC2InstanceState.RUNNING, WAIT_FOR_INSTANCES_STATE_TIMEOUT );
				}

				// Tagging errors reach the catch below as well, so instances that fail to tag are
				// terminated.
				setInstanceTags( instancesIDs, amazonEC2LaunchInstancesParams.getTags() );
			}
			else
			{
				throw new Exception( String.format(
						messages.get( "AmazonEC2Provider.Error.UnableToLaunchRequestedNumberOfInstances" ),
						amazonEC2LaunchInstancesParams.getCount(), instances.size() ) );
			}
		}
		catch( Exception e )
		{
			String terminateErrorMessage = "";
			try
			{
				// Terminates with waiting, using the IDs gathered so far, which is empty if the
				// failure came before they were read.
				terminateInstances( new AmazonEC2TerminateInstancesParams( instancesIDs ), true );
			}
			catch( Exception e1 )
			{
				terminateErrorMessage = e1.getMessage();
			}

			String errorMessage = getErrorMessage( messages.get( "AmazonEC2Provider.Error.UnableToLaunchInstances" ),
					e.getMessage() );
			// A termination failure is added to the launch error rather than replacing it.
			if( !terminateErrorMessage.isEmpty() )
			{
				errorMessage = appendMessage( errorMessage, terminateErrorMessage );
			}

			throwException( errorMessage, e );
		}

		return instancesIDs;
	}

	/**
	 * A parameter object of another type fails the cast, and that failure is wrapped like any
	 * service error.
	 */
	@Override
	public void terminateInstances( final CloudTerminateInstancesParams terminateInstancesParams,
			final boolean waitForInstancesState ) throws Exception
	{
		try
		{
			AmazonEC2TerminateInstancesParams amazonEC2TerminateInstancesParams = ( AmazonEC2TerminateInstancesParams )terminateInstancesParams;

			amazonEC2.terminateInstances( new TerminateInstancesRequest( amazonEC2TerminateInstancesParams
					.getInstanceIds() ) );

			// Waiting here uses the same ten-minute bound as launching.
			if( waitForInstancesState )
			{
				waitForInstancesState( amazonEC2TerminateInstancesParams.getInstanceIds(),
						AmazonEC2InstanceState.TERMINATED, WAIT_FOR_INSTANCES_STATE_TIMEOUT );
			}
		}
		catch( Exception e )
		{
			throwException( messages.get( "AmazonEC2Provider.Error.UnableToTerminateInstances" ), e.getMessage(), e );
		}
	}

	/**
	 * Afterwards, getCurrentRegionInfo throws its descriptive exception, and the methods that call
	 * amazonEC2 directly throw NullPointerException.
	 */
	@Override
	protected void doDisconnect() throws Exception
	{
		currentRegionInfo = null;
		amazonEC2 = null;
	}

	/**
	 * Fixed account ID with no service call; getLoadUINGAmisInfo uses it as the image owner
	 * filter.
	 */
	public AmazonEC2AccountInfo getLoadUINGAccountInfo()
	{
		return new AmazonEC2AccountInfo( "YOUR_LOADUI_NG_AWS_ACCOUNT_ID" );
	}

	/**
	 * Takes the account ID from the owner of the first security group returned; when no group is
	 * returned there is no ID to read and the method throws.
	 */
	public AmazonEC2AccountInfo getAccountInfo() throws Exception
	{
		DescribeSecurityGroupsResult describeSecurityGroupsResult = amazonEC2.describeSecurityGroups();

		List<SecurityGroup> securityGroups = describeSecurityGroupsResult.getSecurityGroups();
		if( securityGroups.size() > 0 )
		{
			SecurityGroup aSecurityGroup = securityGroups.get( 0 );
			return new AmazonEC2AccountInfo( aSecurityGroup.getOwnerId() );
		}
		else
		{
			throw new Exception( messages.get( "AmazonEC2Provider.Error.UnableToGetAccountInfo" ) );
		}
	}

	/**
	 * Maps region codes to localized display names; an unknown code falls back to the raw code, so
	 * regions missing here still get a unique name that the display-name lookup can match.
	 */
	private String getRegionDisplayName( final String regionName )
	{
		switch( regionName )
		{
		case "us-east-1":
			return messages.get( "AmazonEC2Provider.Region.USEastNVirginia.DisplayName" );
		case "us-west-1":
			return messages.get( "AmazonEC2Provider.Region.USWestNCalifornia.DisplayName" );
		case "us-west-2":
			return messages.get( "AmazonEC2Provider.Region.USWestOregon.DisplayName" );
		case "eu-west-1":
			return messages.get( "AmazonEC2Provider.Region.EUWestIreland.DisplayName" );
		case "eu-central-1":
			return messages.get( "AmazonEC2Provider.Region.EUCentralFrankfurt.DisplayName" );
		case "ap-northeast-1":
			return messages.get( "AmazonEC2Provider.Region.AsiaPacificTokyo.DisplayName" );
		case "ap-southeast-1":
			return messages.get( "AmazonEC2Provider.Region.AsiaPacificSingapore.DisplayName" );
		case "ap-southeast-2":
			return messages.get( "AmazonEC2Provider.Region.AsiaPacificSydney.DisplayName" );
		case "ap-northeast-2":
			return messages.get( "AmazonEC2Provider.Region.AsiaPacificSeoul.DisplayName" );
		case "sa-east-1":
			return messages.get( "AmazonEC2Provider.Region.SouthAmericaSaoPaulo.DisplayName" );
		case "cn-north-1":
			return messages.get( "AmazonEC2Provider.Region.ChinaBeijing.DisplayName" );
		default:
			return regionName;
		}
	}

	/**
	 * Built locally without a service call; its display name comes from the same key that
	 * getRegionDisplayName uses for "us-east-1", so doConnect's lookup can find it in the live
	 * list.
	 */
	public AmazonEC2RegionInfo getDefaultRegionInfo()
	{
		return new AmazonEC2RegionInfo( "us-east-1",
				messages.get( "AmazonEC2Provider.Region.USEastNVirginia.DisplayName" ), "ec2.us-east-1.amazonaws.com" );
	}

	/**
	 * Throws instead of returning null so callers get a message saying there is no connection.
	 */
	public AmazonEC2RegionInfo getCurrentRegionInfo() throws Exception
	{
		if( currentRegionInfo == null )
		{
			throw new Exception( getErrorMessage( messages.get( "AmazonEC2Provider.Error.UnableToGetCurrentRegionInfo" ),
					messages.get( "AmazonEC2Provider.Error.ThereIsNoConnectionToAmazonEC2" ) ) );
		}

		return currentRegionInfo;
	}

	/**
	 * One entry per region the service reports, with the display name taken from
	 * getRegionDisplayName and the endpoint from the service.
	 */
	public List<AmazonEC2RegionInfo> getRegionsInfo()
	{
		DescribeRegionsResult describeRegionsResult = amazonEC2.describeRegions();

		List<AmazonEC2RegionInfo> regionsInfo = new ArrayList<>();
		for( Region region : describeRegionsResult.getRegions() )
		{
			String displayName = getRegionDisplayName( region.getRegionName() );
			regionsInfo.add( new AmazonEC2RegionInfo( region.getRegionName(), displayName, region.getEndpoint() ) );
		}

		return regionsInfo;
	}

	/**
	 * Keeps only the zone names, for the current client endpoint's region.
	 */
	public List<AmazonEC2AvailabilityZoneInfo> getAvailabilityZonesInfo()
	{
		DescribeAvailabilityZonesResult describeAvailabilityZonesResult = amazonEC2.describeAvailabilityZones();

		List<AmazonEC2AvailabilityZoneInfo> availabilityZonesInfo = new ArrayList<>();
		for( AvailabilityZone availabilityZone : describeAvailabilityZonesResult.getAvailabilityZones() )
		{
			availabilityZonesInfo.add( new AmazonEC2AvailabilityZoneInfo( availabilityZone.getZoneName() ) );
		}

		return availabilityZonesInfo;
	}

	/**
	 * Copies SDK tags one to one, in the same order.
	 */
	private List<AmazonEC2TagInfo> getTagsInfo( final List<Tag> tags )
	{
		List<AmazonEC2TagInfo> tagsInfo = new ArrayList<>();

		for( Tag tag : tags )
		{
			tagsInfo.add( new AmazonEC2TagInfo( tag.getKey(), tag.getValue() ) );
		}

		return tagsInfo;
	}

	/**
	 * The info's name becomes the SDK tag key.
	 */
	private List<Tag> getTags( final List<AmazonEC2TagInfo> tagsInfo )
	{
		List<Tag> tags = new ArrayList<>();

		for( AmazonEC2TagInfo tagInfo : tagsInfo )
		{
			tags.add( new Tag( tagInfo.getName(), tagInfo.getValue() ) );
		}

		return tags;
	}

	/**
	 * A null argument leaves that filter off the request; the results are then narrowed to images
	 * whose type string equals AmazonEC2ImageType.AMI's name.
	 */
	private List<AmazonEC2AmiInfo> getAmisInfo( @Nullable final List<String> amiIDs, @Nullable final String owner )
	{
		DescribeImagesRequest describeImagesRequest = new DescribeImagesRequest();
		if( amiIDs != null )
		{
			describeImagesRequest.setImageIds( amiIDs );
		}
		if( owner != null )
		{
			describeImagesRequest.setOwners( Collections.singletonList( owner ) );
		}

		DescribeImagesResult describeImagesResult = amazonEC2.describeImages( describeImagesRequest );

		List<AmazonEC2AmiInfo> amisInfo = new ArrayList<>();
		String amiImageTypeAsString = AmazonEC2ImageType.AMI.getName();

		for( Image image : describeImagesResult.getImages() )
		{
			if( image.getImageType().equals( amiImageTypeAsString ) )
			{
				AmazonEC2AmiInfo amiInfo = new AmazonEC2AmiInfo( image.getImageId(), image.getName(), image
						.getDescription(), image.getArchitecture(), getTagsInfo( image.getTags() ) );
				amisInfo.add( amiInfo );
			}
		}

		return amisInfo;
	}

	/**
	 * Asks for one image ID with no owner filter; an empty result, including one where the image's
	 * type was filtered out, throws.
	 */
	private AmazonEC2AmiInfo getAmiInfo( @NotNull final String amiID ) throws Exception
	{
		List<AmazonEC2AmiInfo> amisInfo = getAmisInfo( Collections.singletonList( amiID ), null );

		if( amisInfo.size() == 0 )
		{
			throw new Exception( String.format( messages.get( "AmazonEC2Provider.Error.UnableToGetAmiInfo" ), amiID ) );
		}

		return amisInfo.get( 0 );
	}

	/**
	 * Lists the images owned by the fixed account from getLoadUINGAccountInfo.
	 */
	public List<AmazonEC2AmiInfo> getLoadUINGAmisInfo() throws Exception
	{
		return getAmisInfo( null, getLoadUINGAccountInfo().getId() );
	}

	/**
	 * Costs two calls, one for the account ID and one for the images.
	 */
	public List<AmazonEC2AmiInfo> getMyAmisInfo() throws Exception
	{
		return getAmisInfo( null, getAccountInfo().getId() );
	}

	private List<String> getSecurityGroupNames( final List<GroupIdentifier> groupIdentifiers )
	{
		List<String> securityGroupNames = new ArrayList<>();

		for( GroupIdentifier groupIdentifier : groupIdentifiers )
		{
			securityGroupNames.add( groupIdentifier.getGroupName() );
		}

		return securityGroupNames;
	}

	/**
	 * Milliseconds from launch until now, measured with AbsoluteTime's clock.
	 */
	private long getUsagePeriodMs( final Date launchTime )
	{
		return AbsoluteTime.currentTimeMillis() - launchTime.getTime();
	}

	/**
	 * Maps the six listed EC2 state codes to the enum; any other code gives UNKNOWN.
	 */
	private AmazonEC2InstanceState getInstanceState( final InstanceState instanceState )
	{
		// EC2 instance state codes.
		switch( instanceState.getCode() )
		{
		case 0:
			return AmazonEC2InstanceState.PENDING;
		case 16:
			return AmazonEC2InstanceState.RUNNING;
		case 32:
			return AmazonEC2InstanceState.SHUTTING_DOWN;
		case 48:
			return AmazonEC2InstanceState.TERMINATED;
		case 64:
			return AmazonEC2InstanceState.STOPPING;
		case 80:
			return AmazonEC2InstanceState.STOPPED;

		default:
			return AmazonEC2InstanceState.UNKNOWN;
		}
	}

	/**
	 * A null list asks for every instance in the current region; instances from all reservations
	 * are flattened into one list.
	 */
	public List<AmazonEC2InstanceInfo> getInstancesInfo( @Nullable final List<String> instanceIDs )
	{
		DescribeInstancesRequest describeInstancesRequest = new DescribeInstancesRequest();
		if( instanceIDs != null )
		{
			describeInstancesRequest.setInstanceIds( instanceIDs );
		}

		DescribeInstancesResult describeInstancesResult = amazonEC2.describeInstances( describeInstancesRequest );

		List<AmazonEC2InstanceInfo> instancesInfo = new ArrayList<>();
		for( Reservation reservation : describeInstancesResult.getReservations() )
		{
			for( Instance instance : reservation.getInstances() )
			{
				instancesInfo
						.add( new AmazonEC2InstanceInfo( instance.getInstanceId(), instance.getImageId(), instance
								.getPlacement().getAvailabilityZone(), instance.getInstanceType(),
								getSecurityGroupNames( instance.getSecurityGroups() ), instance.getLaunchTime(),
								getUsagePeriodMs( instance.getLaunchTime() ), instance.getArchitecture(), instance
										.getPlatform(), instance.getPublicIpAddress(), instance.getPrivateIpAddress(),
								instance.getPublicDnsName(), instance.getPrivateDnsName(), instance.getVpcId(),
								instance.getSubnetId(), getInstanceState( instance.getState() ), instance.getState()
										.getName(), instance.getStateReason() != null ? instance.getStateReason()
										.getMessage() : "", instance.getStateTransitionReason(),
								getTagsInfo( instance.getTags() ) ) );
			}
		}

		return instancesInfo;
	}

	/**
	 * Requires a connection, because getCurrentRegionInfo throws otherwise. With no AMI or an
	 * "x86_64" AMI, Virginia gets 20 types and Frankfurt 18 (no G2 or HS1); an AMI with any other
	 * architecture gives an empty list.
	 */
	public List<AmazonEC2InstanceTypeInfo> getInstanceTypesInfo( @Nullable final String amiID ) throws Exception
	{
		AmazonEC2Region region = getCurrentRegionInfo().getRegion();
		AmazonEC2AmiInfo amiInfo = null;
		if( amiID != null )
		{
			amiInfo = getAmiInfo( amiID );
		}

		List<AmazonEC2InstanceTypeInfo> instanceTypesInfo = new ArrayList<>();

		if( amiInfo == null || amiInfo.getArchitecture().equals( "x86_64" ) )
		{
			instanceTypesInfo.add( new AmazonEC2InstanceTypeInfo( AmazonEC2InstanceType.M3_MEDIUM ) );
			instanceTypesInfo.add( new AmazonEC2InstanceTypeInfo( AmazonEC2InstanceType.M3_LARGE ) );
			instanceTypesInfo.add( new AmazonEC2InstanceTypeInfo( AmazonEC2InstanceType.M3_XLARGE ) );
			instanceTypesInfo.add( new AmazonEC2InstanceTypeInfo( AmazonEC2InstanceType.M3_2XLARGE ) );

			instanceTypesInfo.add( new AmazonEC2InstanceTypeInfo( AmazonEC2InstanceType.C3_LARGE ) );
			instanceTypesInfo.add( new AmazonEC2InstanceTypeInfo( AmazonEC2InstanceType.C3_XLARGE ) );
			instanceTypesInfo.add( new AmazonEC2InstanceTypeInfo( AmazonEC2InstanceType.C3_2XLARGE ) );
			instanceTypesInfo.add( new AmazonEC2InstanceTypeInfo( AmazonEC2InstanceType.C3_4XLARGE ) );
			instanceTypesInfo.add( new AmazonEC2InstanceTypeInfo( AmazonEC2InstanceType.C3_8XLARGE ) );

			// São Paulo keeps only the 9 M3 and C3 types, since this block and the HS1 list below
			// both exclude it.
			if( region != AmazonEC2Region.SOUTH_AMERICA_SAO_PAULO )
			{
				if( region != AmazonEC2Region.EU_CENTRAL_FRANKFURT )
				{
					instanceTypesInfo.add( new AmazonEC2InstanceTypeInfo( AmazonEC2InstanceType.G2_2XLARGE ) );
				}
				instanceTypesInfo.add( new AmazonEC2InstanceTypeInfo( AmazonEC2InstanceType.R3_LARGE ) );
				instanceTypesInfo.add( new AmazonEC2InstanceTypeInfo( AmazonEC2InstanceType.R3_XLARGE ) );
				instanceTypesInfo.add( new AmazonEC2InstanceTypeInfo( AmazonEC2InstanceType.R3_2XLARGE ) );
				instanceTypesInfo.add( new AmazonEC2InstanceTypeInfo( AmazonEC2InstanceType.R3_4XLARGE ) );
				instanceTypesInfo.add( new AmazonEC2InstanceTypeInfo( AmazonEC2InstanceType.R3_8XLARGE ) );

				instanceTypesInfo.add( new AmazonEC2InstanceTypeInfo( AmazonEC2InstanceType.I2_XLARGE ) );
				instanceTypesInfo.add( new AmazonEC2InstanceTypeInfo( AmazonEC2InstanceType.I2_2XLARGE ) );
				instanceTypesInfo.add( new AmazonEC2InstanceTypeInfo( AmazonEC2InstanceType.I2_4XLARGE ) );
				instanceTypesInfo.add( new AmazonEC2InstanceTypeInfo( AmazonEC2InstanceType.I2_8XLARGE ) );
			}

			// HS1 is added only for the six regions listed here.
			if( region == AmazonEC2Region.US_EAST_N_VIRGINIA || region == AmazonEC2Region.US_WEST_OREGON
					|| region == AmazonEC2Region.EU_WEST_IRELAND || region == AmazonEC2Region.ASIA_PACIFIC_TOKYO
					|| region == AmazonEC2Region.ASIA_PACIFIC_SINGAPORE || region == AmazonEC2Region.ASIA_PACIFIC_SYDNEY )
			{
				instanceTypesInfo.add( new AmazonEC2InstanceTypeInfo( AmazonEC2InstanceType.HS1_8XLARGE ) );
			}
		}

		return instanceTypesInfo;
	}

	/**
	 * A null port becomes -1, so the rule objects always carry an int.
	 */
	private int getPort( final Integer port )
	{
		if( port != null )
		{
			return port;
		}
		else
		{
			return -1;
		}
	}

	/**
	 * Each permission expands to one rule per IP range, so tcp 22-22 with two ranges gives two
	 * rules; a permission with no ranges still gives one rule with an empty source.
	 */
	private List<AmazonEC2SecurityGroupRuleInfo> getSecurityGroupRulesInfo( final List<IpPermission> ipPermissions )
	{
		List<AmazonEC2SecurityGroupRuleInfo> securityGroupRulesInfo = new ArrayList<>();

		for( IpPermission ipPermission : ipPermissions )
		{
			List<String> ipRanges = ipPermission.getIpRanges();
			if( ipRanges == null )
			{
				ipRanges = new ArrayList<>();
			}
			if( ipRanges.size() == 0 )
			{
				ipRanges.add( "" );
			}

			for( String ipRange : ipRanges )
			{
				AmazonEC2SecurityGroupRuleInfo securityGroupRuleInfo = new AmazonEC2SecurityGroupRuleInfo(
						ipPermission.getIpProtocol(), getPort( ipPermission.getFromPort() ),
						getPort( ipPermission.getToPort() ), ipRange );

				securityGroupRulesInfo.add( securityGroupRuleInfo );
			}
		}

		return securityGroupRulesInfo;
	}

	public String getDefaultSecurityGroupName()
	{
		return messages.get( "AmazonEC2Provider.SecurityGroup.Default.Name" );
	}

	/**
	 * Both inbound and outbound permissions are converted for each group.
	 */
	public List<AmazonEC2SecurityGroupInfo> getSecurityGroupsInfo()
	{
		DescribeSecurityGroupsResult describeSecurityGroupsResult = amazonEC2.describeSecurityGroups();

		List<AmazonEC2SecurityGroupInfo> amazonEC2SecurityGroupsInfo = new ArrayList<>();

		for( SecurityGroup securityGroup : describeSecurityGroupsResult.getSecurityGroups() )
		{
			AmazonEC2SecurityGroupInfo amazonEC2SecurityGroupInfo = new AmazonEC2SecurityGroupInfo( securityGroup
					.getGroupId(), securityGroup.getGroupName(), securityGroup.getDescription(),
					getSecurityGroupRulesInfo( securityGroup.getIpPermissions() ),
					getSecurityGroupRulesInfo( securityGroup.getIpPermissionsEgress() ) );

			amazonEC2SecurityGroupsInfo.add( amazonEC2SecurityGroupInfo );
		}

		return amazonEC2SecurityGroupsInfo;
	}

	/**
	 * Returns the ID the service assigns to the new group.
	 */
	public String createSecurityGroup( final String groupName, final String groupDescription )
	{
		CreateSecurityGroupRequest createSecurityGroupRequest = new CreateSecurityGroupRequest( groupName,
				groupDescription );

		CreateSecurityGroupResult createSecurityGroupResult = amazonEC2.createSecurityGroup( createSecurityGroupRequest );

		return createSecurityGroupResult.getGroupId();
	}

	public void deleteSecurityGroup( final String securityGroupId )
	{
		amazonEC2.deleteSecurityGroup( new DeleteSecurityGroupRequest().withGroupId( securityGroupId ) );
	}

	/**
	 * One permission per rule, with the rule's source as its only IP range; it is the reverse of
	 * getSecurityGroupRulesInfo for rules that have a source.
	 */
	private List<IpPermission> getIpPermissions( final List<AmazonEC2SecurityGroupRuleInfo> securityGroupRulesInfo )
	{
		List<IpPermission> ipPermissions = new ArrayList<>();

		for( AmazonEC2SecurityGroupRuleInfo securityGroupRuleInfo : securityGroupRulesInfo )
		{
			IpPermission ipPermission = new IpPermission();
			ipPermission.setIpProtocol( securityGroupRuleInfo.getProtocol() );
			ipPermission.setFromPort( securityGroupRuleInfo.getFromPort() );
			ipPermission.setToPort( securityGroupRuleInfo.getToPort() );
			ipPermission.setIpRanges( Collections.singletonList( securityGroupRuleInfo.getSource() ) );
			ipPermissions.add( ipPermission );
		}

		return ipPermissions;
	}

	/**
	 * All the rules go in one request, so the service takes them together.
	 */
	public void addInboundSecurityGroupRules( final String groupId,
			final List<AmazonEC2SecurityGroupRuleInfo> securityGroupRulesInfo )
	{
		AuthorizeSecurityGroupIngressRequest authorizeSecurityGroupIngressRequest = new AuthorizeSecurityGroupIngressRequest()
				.withGroupId( groupId ).withIpPermissions( getIpPermissions( securityGroupRulesInfo ) );

		amazonEC2.authorizeSecurityGroupIngress( authorizeSecurityGroupIngressRequest );
	}

	/**
	 * The rules are built the same way as when adding, so revoking a rule needs the same protocol,
	 * ports and source it was added with.
	 */
	public void deleteInboundSecurityGroupRules( final String groupId,
			final List<AmazonEC2SecurityGroupRuleInfo> securityGroupRulesInfo )
	{
		RevokeSecurityGroupIngressRequest revokeSecurityGroupIngressRequest = new RevokeSecurityGroupIngressRequest()
				.withGroupId( groupId ).withIpPermissions( getIpPermissions( securityGroupRulesInfo ) );

		amazonEC2.revokeSecurityGroupIngress( revokeSecurityGroupIngressRequest );
	}

	/**
	 * Keeps first-seen order, so ["a", "b", "a"] becomes ["a", "b"].
	 */
	private List<String> removeDuplicates( final List<String> listToFilter )
	{
		Set<String> hs = new LinkedHashSet<>();
		hs.addAll( listToFilter );

		return new ArrayList<>( hs );
	}

	/**
	 * Every ID is checked for the "i-" prefix before any call is made. Untagged instances are then
	 * retried once per second until all are tagged or SETTING_TAGS_TIMEOUT passes.
	 */
	private void setInstanceTags( final List<String> instanceIDs, final List<AmazonEC2TagInfo> tagsInfo )
			throws Exception
	{
		long startTime = AbsoluteTime.currentTimeMillis();

		for( String instanceID : instanceIDs )
		{
			if( !instanceID.startsWith( "i-" ) )
			{
				throw new Exception( messages.get( "AmazonEC2Provider.Error.UnableToSetTagsForAnyResourcesExceptForInstances" ) );
			}
		}

		// The two lists run in parallel: the same index refers to the same instance and its last
		// error.
		final List<String> instancesNotTagged = new ArrayList<String>( instanceIDs );
		List<String> taggingErrorMessages = new ArrayList<String>( Collections.nCopies( instanceIDs.size(), "" ) );

		CreateTagsRequest createTagsRequest = new CreateTagsRequest();
		// A single-element resource list is reused; slot 0 is overwritten for each instance, so
		// each request tags one instance.
		createTagsRequest.setResources( Collections.singletonList( "" ) );
		createTagsRequest.setTags( getTags( tagsInfo ) );

		do
		{
			// Walks backwards so that removing the current index does not shift entries not yet
			// visited.
			for( int instanceIndex = instancesNotTagged.size() - 1; instanceIndex >= 0; instanceIndex-- )
			{
				createTagsRequest.getResources().set( 0, instancesNotTagged.get( instanceIndex ) );

				try
				{
					amazonEC2.createTags( createTagsRequest );
					// Both lists lose the same index together to stay aligned.
					instancesNotTagged.remove( instanceIndex );
					taggingErrorMessages.remove( instanceIndex );
				}
				catch( Exception e )
				{
					taggingErrorMessages.set( instanceIndex, e.getMessage() );
				}
			}

			if( instancesNotTagged.isEmpty() )
			{
				break;
			}
			else
			{
				if( ( AbsoluteTime.currentTimeMillis() - startTime ) > SETTING_TAGS_TIMEOUT )
				{
					List<String> taggingErrorSummarizedMessages = removeDuplicates( taggingErrorMessages );
					String taggingErrorAggregateMessage = "";
					// Different errors are reported per instance; when every remaining instance
					// failed with the same text, one message lists all their IDs, so three
					// instances with one shared error give one line.
					if( taggingErrorSummarizedMessages.size() != 1 )
					{
						for( int instanceIndex = 0; instanceIndex < taggingErrorMessages.size(); instanceIndex++ )
						{
							taggingErrorMessages.set(
									instanceIndex,
									getErrorMessage(
											String.format(
													messages.get( "AmazonEC2Provider.Error.UnableToSetTagsForInstance" ),
													instancesNotTagged.get( instanceIndex ) ),
											taggingErrorMessages.get( instanceIndex ) ) );
						}

						// The list's toString joins the per-instance messages in brackets,
						// separated by commas.
						taggingErrorAggregateMessage = taggingErrorMessages.toString();
					}
					else
					{
						taggingErrorAggregateMessage = getErrorMessage(
								String.format(
										messages.get( "AmazonEC2Provider.Error.UnableToSetTagsForInstances" ),
										instancesNotTagged.toString().replace( "\n", ", " ) ),
								taggingErrorSummarizedMessages.get( 0 ) );

					}

					throw new Exception( taggingErrorAggregateMessage );
				}

				Thread.sleep( THREAD_SLEEP_INTERVAL );
			}
		}
		while( true );
	}
}
