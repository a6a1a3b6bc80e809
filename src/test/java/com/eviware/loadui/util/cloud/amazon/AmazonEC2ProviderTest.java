/*
 * Exercises AmazonEC2Provider end to end against Ec2StandIn, a local EC2 endpoint started once per
 * class with its image list read from stubs/ec2/images.txt. Setting loadui.ec2.endpoint before any
 * provider exists redirects the client, and the property is cleared after the class. Each test
 * builds its own provider through the instance field and connects it itself. Helpers map lists to
 * strings, check failure messages and find a security group by ID.
 */
package com.eviware.loadui.util.cloud.amazon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ec2.Ec2StandIn;

import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs the provider against the EC2 stand-in, started on a free port of this machine.
 */
public class AmazonEC2ProviderTest
{
	/**
	 * Shared by all tests in the class; started by startEc2 and stopped by stopEc2.
	 */
	private static Ec2StandIn ec2;

	/**
	 * JUnit builds a new test object for each method, so each test gets a fresh provider, created
	 * after startEc2 has set the endpoint property.
	 */
	private final AmazonEC2Provider provider = new AmazonEC2Provider( new AmazonEC2Credentials( "key", "secret" ) );

	@BeforeClass
	public static void startEc2() throws Exception
	{
		ec2 = Ec2StandIn.start( 0, Paths.get( "stubs/ec2/images.txt" ) );
		// Must be set before any AmazonEC2ClientWrapper is built, because its constructor reads
		// the property once.
		System.setProperty( "loadui.ec2.endpoint", "http://127.0.0.1:" + ec2.getPort() );
	}

	@AfterClass
	public static void stopEc2()
	{
		// Cleared so that later code in the same JVM reaches the default endpoint again.
		System.clearProperty( "loadui.ec2.endpoint" );
		ec2.stop();
	}

	private static <T> List<String> map( final List<T> items, final Function<T, String> function )
	{
		return items.stream().map( function ).collect( Collectors.toList() );
	}

	/**
	 * Passes only if call throws and the message contains every given part; the message doubles as
	 * the assertion text, so a mismatch shows what was thrown. fail raises AssertionError, which
	 * is an Error, so the catch of Exception does not swallow it.
	 */
	private static void assertFails( final Call call, final String... expectedMessageParts )
	{
		try
		{
			call.run();
			fail( "no exception" );
		}
		catch( Exception e )
		{
			for( String part : expectedMessageParts )
			{
				assertTrue( e.getMessage(), e.getMessage().contains( part ) );
			}
		}
	}

	/**
	 * Like Runnable but allowed to throw checked exceptions, so provider method references and
	 * lambdas fit.
	 */
	private interface Call
	{
		void run() throws Exception;
	}

	@Test
	public void connectsByDisplayNameOrToTheDefaultRegion() throws Exception
	{
		provider.connect( new AmazonEC2ConnectionParams( "EU (Ireland)" ) );
		provider.checkConnection();
		// The display name "EU (Ireland)" resolves to EU_WEST_IRELAND.
		assertEquals( AmazonEC2Region.EU_WEST_IRELAND, provider.getCurrentRegionInfo().getRegion() );

		// Reconnecting the same provider with null selects the default region, us-east-1.
		provider.connect( null );
		assertEquals( "us-east-1", provider.getCurrentRegionInfo().getName() );

		provider.disconnect();
		// After disconnect, region info is refused with this message instead of returning the last
		// region.
		assertFails( provider::getCurrentRegionInfo, "There is no connection to Amazon EC2." );
		// An unknown display name fails during connect, and the message includes the name.
		assertFails( () -> provider.connect( new AmazonEC2ConnectionParams( "Atlantis" ) ),
				"Unable to get the info of region Atlantis." );
	}

	@Test
	public void listsRegionsAndTheZonesOfTheConnectedOne() throws Exception
	{
		provider.connect( new AmazonEC2ConnectionParams( "Asia Pacific (Tokyo)" ) );

		List<String> displayNames = map( provider.getRegionsInfo(), AmazonEC2RegionInfo::getDisplayName );
		assertEquals( 9, displayNames.size() );
		assertTrue( displayNames.containsAll( Arrays.asList( "US East (N. Virginia)", "South America (Sao Paulo)",
				"EU (Frankfurt)" ) ) );
		// Zones come only from the connected region, Tokyo here, and in this order.
		assertEquals( Arrays.asList( "ap-northeast-1a", "ap-northeast-1b", "ap-northeast-1c" ),
				map( provider.getAvailabilityZonesInfo(), AmazonEC2AvailabilityZoneInfo::getName ) );
	}

	@Test
	public void launchesTaggedInstancesThenTerminatesThem() throws Exception
	{
		provider.connect( null );

		// Arguments in order: image ID, count 2, instance type, security group names, a flag, zone
		// and tags; the final true passes waitForInstancesState.
		List<String> ids = provider.launchInstances( new AmazonEC2LaunchInstancesParams( "ami-0a1b2c3d", 2,
				"m3.medium", Collections.singletonList( "default" ), true, "us-east-1b", Collections
						.singletonList( new AmazonEC2TagInfo( "Role", "agent" ) ) ), true );

		// One ID comes back for each requested instance.
		assertEquals( 2, ids.size() );
		for( AmazonEC2InstanceInfo instance : provider.getInstancesInfo( ids ) )
		{
			// The launch waited for instance state, so each instance is expected to be RUNNING
			// when described.
			assertEquals( AmazonEC2InstanceState.RUNNING, instance.getState() );
			assertEquals( "us-east-1b", instance.getAvailabilityZone() );
			assertEquals( "m3.medium", instance.getType() );
			assertEquals( Collections.singletonList( "default" ), instance.getSecurityGroupNames() );
			assertEquals( "Role=agent", instance.getTags().get( 0 ).getName() + "=" + instance.getTags().get( 0 ).getValue() );
		}
		// Describing a sublist of IDs returns only those instances, in the order requested.
		assertEquals( ids.subList( 1, 2 ), map( provider.getInstancesInfo( ids.subList( 1, 2 ) ),
				AmazonEC2InstanceInfo::getId ) );

		provider.terminateInstances( new AmazonEC2TerminateInstancesParams( ids ), true );
		// After a waiting terminate, both instances report the state name "terminated".
		assertEquals( Arrays.asList( "terminated", "terminated" ), map( provider.getInstancesInfo( ids ),
				AmazonEC2InstanceInfo::getStateName ) );
	}

	@Test
	public void failedLaunchReportsTheLaunchAndTheCleanUpErrors() throws Exception
	{
		provider.connect( null );

		// A launch of this image fails; the one exception must name the launch error, the image ID
		// and the error from terminating what was launched.
		assertFails( () -> provider.launchInstances( new AmazonEC2LaunchInstancesParams( "ami-00000000", 1, "m3.medium",
				Collections.singletonList( "default" ), false, "us-east-1a", Collections.emptyList() ), true ),
				"Unable to launch instances.", "ami-00000000", "Unable to terminate instances." );
	}

	@Test
	public void readsTheAccountAndItsImages() throws Exception
	{
		provider.connect( null );

		assertEquals( Ec2StandIn.ACCOUNT_ID, provider.getAccountInfo().getId() );
		// The account's own images and the agent images are distinct sets, each returned in this
		// order.
		assertEquals( Arrays.asList( "ami-3d4e5f6a", "ami-4e5f6a7b" ), map( provider.getMyAmisInfo(), AmazonEC2AmiInfo::getId ) );
		assertEquals( Arrays.asList( "ami-0a1b2c3d", "ami-1b2c3d4e" ), map( provider.getLoadUINGAmisInfo(),
				AmazonEC2AmiInfo::getId ) );
	}

	/**
	 * Reconnects the shared provider to the given region before listing, so each call changes the
	 * provider's current region.
	 */
	private List<String> instanceTypes( final String regionDisplayName, final String amiID ) throws Exception
	{
		provider.connect( new AmazonEC2ConnectionParams( regionDisplayName ) );

		return map( provider.getInstanceTypesInfo( amiID ), info -> info.getType().getName() );
	}

	@Test
	public void offersInstanceTypesByRegionAndArchitecture() throws Exception
	{
		// A null image ID lists the types by region alone.
		List<String> saoPaulo = instanceTypes( "South America (Sao Paulo)", null );
		List<String> frankfurt = instanceTypes( "EU (Frankfurt)", null );
		List<String> virginia = instanceTypes( "US East (N. Virginia)", "ami-3d4e5f6a" );

		// São Paulo offers 9 types and no r3.large, Frankfurt 18 without g2.2xlarge, and N.
		// Virginia with ami-3d4e5f6a all 20 constants of AmazonEC2InstanceType.
		assertEquals( 9, saoPaulo.size() );
		assertFalse( saoPaulo.contains( "r3.large" ) );
		assertEquals( 18, frankfurt.size() );
		assertFalse( frankfurt.contains( "g2.2xlarge" ) );
		assertEquals( 20, virginia.size() );
		assertTrue( virginia.containsAll( Arrays.asList( "g2.2xlarge", "hs1.8xlarge" ) ) );
		// With ami-4e5f6a7b no type fits, and the result is an empty list rather than an
		// exception.
		assertEquals( Collections.emptyList(), instanceTypes( "US East (N. Virginia)", "ami-4e5f6a7b" ) );
	}

	/**
	 * Reads getSecurityGroupsInfo afresh on each call and returns null when no group has the ID,
	 * which the check after deletion relies on.
	 */
	private AmazonEC2SecurityGroupInfo securityGroup( final String groupId )
	{
		for( AmazonEC2SecurityGroupInfo group : provider.getSecurityGroupsInfo() )
		{
			if( group.getId().equals( groupId ) )
			{
				return group;
			}
		}
		return null;
	}

	@Test
	public void managesSecurityGroupsAndTheirInboundRules() throws Exception
	{
		provider.connect( new AmazonEC2ConnectionParams( "US West (Oregon)" ) );
		List<AmazonEC2SecurityGroupRuleInfo> rules = Collections.singletonList( new AmazonEC2SecurityGroupRuleInfo(
				"tcp", 8080, 8090, "10.0.0.0/8" ) );

		// createSecurityGroup returns the new group's ID, which every later call uses.
		String groupId = provider.createSecurityGroup( "agents", "Load agents" );
		provider.addInboundSecurityGroupRules( groupId, rules );
		AmazonEC2SecurityGroupRuleInfo rule = securityGroup( groupId ).getInboundRules().get( 0 );
		// The rule is read back field by field: protocol, port range 8080-8090 and source CIDR.
		assertEquals( "tcp 8080-8090 10.0.0.0/8", rule.getProtocol() + " " + rule.getFromPort() + "-" + rule.getToPort() + " "
				+ rule.getSource() );

		// Deleting the same rule list leaves the group in place, with its name, but with no
		// inbound rules.
		provider.deleteInboundSecurityGroupRules( groupId, rules );
		assertEquals( "agents", securityGroup( groupId ).getName() );
		assertEquals( 0, securityGroup( groupId ).getInboundRules().size() );

		provider.deleteSecurityGroup( groupId );
		// Once deleted, the group is no longer listed, so the lookup gives null.
		assertEquals( null, securityGroup( groupId ) );
		// The default group stays listed after the custom group is gone.
		assertTrue( map( provider.getSecurityGroupsInfo(), AmazonEC2SecurityGroupInfo::getName ).contains(
				provider.getDefaultSecurityGroupName() ) );
	}
}
