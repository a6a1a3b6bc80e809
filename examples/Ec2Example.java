// Example: connects to a region, launches two tagged instances of an agent image, lists them and
// terminates them. The README shows how to run it against the EC2 stand-in.
import com.eviware.loadui.util.cloud.amazon.AmazonEC2AvailabilityZoneInfo;
import com.eviware.loadui.util.cloud.amazon.AmazonEC2ConnectionParams;
import com.eviware.loadui.util.cloud.amazon.AmazonEC2Credentials;
import com.eviware.loadui.util.cloud.amazon.AmazonEC2InstanceInfo;
import com.eviware.loadui.util.cloud.amazon.AmazonEC2LaunchInstancesParams;
import com.eviware.loadui.util.cloud.amazon.AmazonEC2Provider;
import com.eviware.loadui.util.cloud.amazon.AmazonEC2TagInfo;
import com.eviware.loadui.util.cloud.amazon.AmazonEC2TerminateInstancesParams;

import java.util.Collections;
import java.util.List;

public class Ec2Example
{
	public static void main( String[] args ) throws Exception
	{
		// The key ID and secret key strings are passed unchanged to the provider's credentials.
		AmazonEC2Provider provider = new AmazonEC2Provider( new AmazonEC2Credentials( "access-key-id", "secret-key" ) );
		// Every later call uses this connection, so connect comes first and disconnect comes last.
		provider.connect( new AmazonEC2ConnectionParams( "EU (Ireland)" ) );

		System.out.println( "Regions: " + provider.getRegionsInfo() );
		// Stays null when the region lists no zones; otherwise the loop leaves it at the last zone
		// listed, so with zones a, b and c the instances launch in c.
		String zone = null;
		for( AmazonEC2AvailabilityZoneInfo zoneInfo : provider.getAvailabilityZonesInfo() )
		{
			System.out.println( "Zone of " + provider.getCurrentRegionInfo() + ": " + zoneInfo.getName() );
			zone = zoneInfo.getName();
		}

		// Takes the first image the provider lists; get(0) throws IndexOutOfBoundsException when
		// the list is empty.
		String amiID = provider.getLoadUINGAmisInfo().get( 0 ).getId();
		// Asks for two instances of type m3.medium, in the default security group and the chosen
		// zone, each tagged Role=agent, and keeps the returned IDs for the later queries.
		List<String> instanceIDs = provider.launchInstances( new AmazonEC2LaunchInstancesParams( amiID, 2, "m3.medium",
				Collections.singletonList( provider.getDefaultSecurityGroupName() ), false, zone,
				Collections.singletonList( new AmazonEC2TagInfo( "Role", "agent" ) ) ), true );

		// Reads getTags().get(0), which throws if an instance comes back with no tags.
		for( AmazonEC2InstanceInfo instance : provider.getInstancesInfo( instanceIDs ) )
		{
			System.out.println( String.format( "Launched %s: %s, %s, %s, tag %s=%s", instance.getId(),
					instance.getStateName(), instance.getType(), instance.getAvailabilityZone(), instance.getTags().get( 0 )
							.getName(), instance.getTags().get( 0 ).getValue() ) );
		}

		// Queries the same IDs again after termination, so the loop below prints each instance's
		// state after the terminate call.
		provider.terminateInstances( new AmazonEC2TerminateInstancesParams( instanceIDs ), true );
		for( AmazonEC2InstanceInfo instance : provider.getInstancesInfo( instanceIDs ) )
		{
			System.out.println( "Terminated " + instance.getId() + ": " + instance.getStateName() );
		}

		provider.disconnect();
	}
}
