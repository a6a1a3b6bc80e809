// Stand-in for the Amazon EC2 service: a plain in-memory server on 127.0.0.1 that answers the EC2 query API for tests and the README example.
package ec2;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

/**
 * One HttpServer per region, each with its own groups and instances; images come from a seed file
 * and are shared. Requests are form-encoded POSTs; the signature and Version are ignored.
 */
public class Ec2StandIn
{
	public static final String ACCOUNT_ID = "111122223333";

	private static final String NS = "http://ec2.amazonaws.com/doc/2016-11-15/";
	private static final String[] REGION_NAMES = { "us-east-1", "us-west-1", "us-west-2", "eu-west-1", "eu-central-1",
			"ap-northeast-1", "ap-southeast-1", "ap-southeast-2", "sa-east-1" };
	private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern( "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" )
			.withZone( ZoneOffset.UTC );

	private final List<Region> regions = new ArrayList<>();
	private final List<String[]> images = new ArrayList<>();

	private static class Region
	{
		String name;
		HttpServer server;
		int counter;
		Map<String, Group> groups = new LinkedHashMap<>();
		List<Reservation> reservations = new ArrayList<>();
		Map<String, Instance> instances = new HashMap<>();
	}

	private static class Group
	{
		String id;
		String name;
		String description;
		// Each rule: protocol, from port, to port, CIDR.
		List<String[]> rules = new ArrayList<>();
	}

	private static class Reservation
	{
		String id;
		List<Group> groups = new ArrayList<>();
		List<Instance> instances = new ArrayList<>();
	}

	private static class Instance
	{
		String id;
		String imageId;
		String type;
		String zone;
		String architecture;
		String launchTime;
		String privateIp;
		String publicIp;
		boolean monitoring;
		String state = "pending";
		List<Group> groups;
		Map<String, String> tags = new LinkedHashMap<>();
	}

	private static class Fault extends RuntimeException
	{
		final String code;

		Fault( final String code, final String message )
		{
			super( message );
			this.code = code;
		}
	}

	public static Ec2StandIn start( int port, Path seedFile ) throws IOException
	{
		Ec2StandIn standIn = new Ec2StandIn();

		for( String line : Files.readAllLines( seedFile, StandardCharsets.UTF_8 ) )
		{
			if( !line.trim().isEmpty() && !line.startsWith( "#" ) )
			{
				standIn.images.add( line.split( "\t", 6 ) );
			}
		}

		for( String name : REGION_NAMES )
		{
			Region region = new Region();
			region.name = name;
			Group group = new Group();
			group.id = newId( "sg" );
			group.name = "default";
			group.description = "default group";
			region.groups.put( group.id, group );

			int regionPort = standIn.regions.isEmpty() ? port : 0;
			region.server = HttpServer.create( new InetSocketAddress( InetAddress.getLoopbackAddress(), regionPort ), 0 );
			region.server.createContext( "/", exchange -> standIn.handle( region, exchange ) );
			standIn.regions.add( region );
		}

		for( Region region : standIn.regions )
		{
			region.server.start();
		}

		return standIn;
	}

	public int getPort()
	{
		return regions.get( 0 ).server.getAddress().getPort();
	}

	public void stop()
	{
		for( Region region : regions )
		{
			region.server.stop( 0 );
		}
	}

	public static void main( String[] args ) throws IOException
	{
		Ec2StandIn standIn = start( Integer.parseInt( args[0] ), Paths.get( args[1] ) );
		System.out.println( "EC2 stand-in listening on http://127.0.0.1:" + standIn.getPort() );
	}

	private void handle( final Region region, final HttpExchange exchange ) throws IOException
	{
		String requestId = UUID.randomUUID().toString();
		String body;
		int status = 200;

		try
		{
			Map<String, String> params = new HashMap<>();
			// Only the request body is read, so parameters sent in a GET query string are not
			// seen, whereas the EC2 Query API also accepts them there.
			String form = new String( exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8 );

			for( String pair : form.split( "&" ) )
			{
				int eq = pair.indexOf( '=' );
				if( eq > 0 )
				{
					params.put( URLDecoder.decode( pair.substring( 0, eq ), StandardCharsets.UTF_8 ),
							URLDecoder.decode( pair.substring( eq + 1 ), StandardCharsets.UTF_8 ) );
				}
			}

			String action = params.getOrDefault( "Action", "" );
			String content;

			synchronized( region )
			{
				content = dispatch( region, action, params );
			}

			body = "<" + action + "Response xmlns=\"" + NS + "\">" + el( "requestId", requestId ) + content + "</"
					+ action + "Response>";
		}
		catch( Fault f )
		{
			status = 400;
			body = "<Response><Errors><Error>" + el( "Code", f.code ) + el( "Message", f.getMessage() )
					+ "</Error></Errors>" + el( "RequestID", requestId ) + "</Response>";
		}

		byte[] bytes = ( "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + body ).getBytes( StandardCharsets.UTF_8 );
		exchange.getResponseHeaders().set( "Content-Type", "text/xml;charset=UTF-8" );
		exchange.sendResponseHeaders( status, bytes.length );

		try( OutputStream out = exchange.getResponseBody() )
		{
			out.write( bytes );
		}
	}

	private String dispatch( final Region region, final String action, final Map<String, String> params )
	{
		switch( action )
		{
		case "DescribeRegions":
			return describeRegions();
		case "DescribeAvailabilityZones":
			return describeZones( region );
		case "DescribeImages":
			return describeImages( params );
		case "DescribeInstances":
			return describeInstances( region, params );
		case "RunInstances":
			return runInstances( region, params );
		case "TerminateInstances":
			return terminateInstances( region, params );
		case "CreateTags":
			return createTags( region, params );
		case "DescribeSecurityGroups":
			return describeGroups( region );
		case "CreateSecurityGroup":
			return createGroup( region, params );
		case "DeleteSecurityGroup":
			// Any group is removed, including the default group and groups still attached to
			// instances; EC2 refuses to delete the default group or a group in use.
			region.groups.remove( group( region, params ).id );
			return el( "return", "true" );
		case "AuthorizeSecurityGroupIngress":
			// Rules are appended even when identical ones already exist, so duplicates can pile
			// up; EC2 rejects a repeated rule with InvalidPermission.Duplicate.
			group( region, params ).rules.addAll( rules( params ) );
			return el( "return", "true" );
		case "RevokeSecurityGroupIngress":
			List<String[]> revoked = rules( params );
			group( region, params ).rules.removeIf( rule -> revoked.stream().anyMatch(
					r -> String.join( "\t", r ).equals( String.join( "\t", rule ) ) ) );
			return el( "return", "true" );
		default:
			throw new Fault( "InvalidAction", "The action " + action + " is not valid for this web service." );
		}
	}

	private String describeRegions()
	{
		StringBuilder sb = new StringBuilder( "<regionInfo>" );

		for( Region region : regions )
		{
			sb.append( "<item>" ).append( el( "regionName", region.name ) )
					.append( el( "regionEndpoint", "http://127.0.0.1:" + region.server.getAddress().getPort() ) )
					.append( "</item>" );
		}

		return sb.append( "</regionInfo>" ).toString();
	}

	private String describeZones( final Region region )
	{
		StringBuilder sb = new StringBuilder( "<availabilityZoneInfo>" );

		// Every region gets the same three zones, with suffixes a, b and c, while EC2 regions
		// differ in how many zones they have.
		for( String suffix : new String[] { "a", "b", "c" } )
		{
			sb.append( "<item>" ).append( el( "zoneName", region.name + suffix ) ).append( el( "zoneState", "available" ) )
					.append( el( "regionName", region.name ) ).append( "</item>" );
		}

		return sb.append( "</availabilityZoneInfo>" ).toString();
	}

	private String describeImages( final Map<String, String> params )
	{
		List<String> ids = list( params, "ImageId." );
		List<String> owners = list( params, "Owner." );
		StringBuilder sb = new StringBuilder( "<imagesSet>" );

		for( String[] image : images )
		{
			if( ( ids.isEmpty() || ids.contains( image[0] ) ) && ( owners.isEmpty() || owners.contains( image[1] ) ) )
			{
				sb.append( "<item>" ).append( el( "imageId", image[0] ) ).append( el( "imageState", "available" ) )
						.append( el( "imageOwnerId", image[1] ) ).append( el( "imageType", image[2] ) )
						.append( el( "architecture", image[3] ) ).append( el( "name", image[4] ) )
						.append( el( "description", image[5] ) ).append( "<tagSet/></item>" );
			}
		}

		return sb.append( "</imagesSet>" ).toString();
	}

	private String describeInstances( final Region region, final Map<String, String> params )
	{
		List<String> ids = list( params, "InstanceId." );
		StringBuilder sb = new StringBuilder( "<reservationSet>" );

		for( Reservation reservation : region.reservations )
		{
			List<Instance> shown = new ArrayList<>();

			for( Instance instance : reservation.instances )
			{
				// Unknown IDs are skipped without error and Filter.N parameters are ignored,
				// whereas EC2 answers an unknown instance ID with InvalidInstanceID.NotFound and
				// applies filters.
				if( ids.isEmpty() || ids.contains( instance.id ) )
				{
					// Describing an instance moves it on from a transient state.
					if( instance.state.equals( "pending" ) )
					{
						instance.state = "running";
					}
					else if( instance.state.equals( "shutting-down" ) )
					{
						// Terminated instances are never dropped from their reservation, so they
						// keep being listed; EC2 stops returning them some time after termination.
						instance.state = "terminated";
					}
					shown.add( instance );
				}
			}

			if( !shown.isEmpty() )
			{
				sb.append( "<item>" ).append( reservation( reservation, shown ) ).append( "</item>" );
			}
		}

		return sb.append( "</reservationSet>" ).toString();
	}

	private String runInstances( final Region region, final Map<String, String> params )
	{
		String imageId = require( params, "ImageId" );
		String[] image = null;

		for( String[] candidate : images )
		{
			if( candidate[0].equals( imageId ) )
			{
				image = candidate;
			}
		}

		if( image == null )
		{
			throw new Fault( "InvalidAMIID.NotFound", "The image id '[" + imageId + "]' does not exist" );
		}

		Reservation reservation = new Reservation();
		reservation.id = newId( "r" );
		List<String> groupNames = list( params, "SecurityGroup." );

		if( groupNames.isEmpty() )
		{
			groupNames.add( "default" );
		}

		for( String groupName : groupNames )
		{
			Group found = region.groups.values().stream().filter( g -> g.name.equals( groupName ) ).findFirst()
					.orElseThrow( () -> new Fault( "InvalidGroup.NotFound", "The security group '" + groupName
							+ "' does not exist" ) );
			reservation.groups.add( found );
		}

		String zone = params.getOrDefault( "Placement.AvailabilityZone", region.name + "a" );

		if( !zone.matches( region.name + "[abc]" ) )
		{
			throw new Fault( "InvalidParameterValue", "Invalid availability zone: [" + zone + "]" );
		}

		// MinCount is never read and exactly MaxCount instances are created, unlike EC2, which
		// requires both and may launch fewer than MaxCount but at least MinCount.
		int count = Integer.parseInt( require( params, "MaxCount" ) );
		String launchTime = ISO.format( Instant.now() );

		for( int i = 0; i < count; i++ )
		{
			Instance instance = new Instance();
			int n = region.counter++ % 250 + 4;
			instance.id = newId( "i" );
			instance.imageId = imageId;
			instance.type = params.getOrDefault( "InstanceType", "m1.small" );
			instance.zone = zone;
			instance.architecture = image[3];
			instance.launchTime = launchTime;
			instance.privateIp = "10.0.0." + n;
			instance.publicIp = "203.0.113." + n;
			instance.monitoring = "true".equals( params.get( "Monitoring.Enabled" ) );
			instance.groups = reservation.groups;
			reservation.instances.add( instance );
			region.instances.put( instance.id, instance );
		}

		region.reservations.add( reservation );

		return reservation( reservation, reservation.instances );
	}

	private String terminateInstances( final Region region, final Map<String, String> params )
	{
		List<Instance> targets = instances( region, params, "InstanceId." );
		StringBuilder sb = new StringBuilder( "<instancesSet>" );

		for( Instance instance : targets )
		{
			String previous = instance.state;

			if( !previous.equals( "terminated" ) )
			{
				instance.state = "shutting-down";
			}

			sb.append( "<item>" ).append( el( "instanceId", instance.id ) ).append( "<currentState>" )
					.append( state( instance.state ) ).append( "</currentState><previousState>" ).append( state( previous ) )
					.append( "</previousState></item>" );
		}

		return sb.append( "</instancesSet>" ).toString();
	}

	private String createTags( final Region region, final Map<String, String> params )
	{
		// Only instance IDs can be tagged here; any other resource ID fails with
		// InvalidInstanceID.NotFound, while EC2 CreateTags also accepts images, security groups
		// and other resources.
		List<Instance> targets = instances( region, params, "ResourceId." );

		for( int i = 1; params.containsKey( "Tag." + i + ".Key" ); i++ )
		{
			for( Instance instance : targets )
			{
				instance.tags.put( params.get( "Tag." + i + ".Key" ), params.getOrDefault( "Tag." + i + ".Value", "" ) );
			}
		}

		return el( "return", "true" );
	}

	private String describeGroups( final Region region )
	{
		StringBuilder sb = new StringBuilder( "<securityGroupInfo>" );

		// GroupName.N and GroupId.N are not read, so every group in the region is returned,
		// whereas EC2 limits the answer to the groups asked for.
		for( Group group : region.groups.values() )
		{
			sb.append( "<item>" ).append( el( "ownerId", ACCOUNT_ID ) ).append( el( "groupId", group.id ) )
					.append( el( "groupName", group.name ) ).append( el( "groupDescription", group.description ) )
					.append( "<ipPermissions>" );

			for( String[] rule : group.rules )
			{
				sb.append( "<item>" ).append( el( "ipProtocol", rule[0] ) );

				if( !rule[1].isEmpty() )
				{
					sb.append( el( "fromPort", rule[1] ) );
				}
				if( !rule[2].isEmpty() )
				{
					sb.append( el( "toPort", rule[2] ) );
				}

				sb.append( "<groups/><ipRanges><item>" ).append( el( "cidrIp", rule[3] ) ).append( "</item></ipRanges></item>" );
			}

			sb.append( "</ipPermissions><ipPermissionsEgress/></item>" );
		}

		return sb.append( "</securityGroupInfo>" ).toString();
	}

	private String createGroup( final Region region, final Map<String, String> params )
	{
		String name = require( params, "GroupName" );

		if( region.groups.values().stream().anyMatch( g -> g.name.equals( name ) ) )
		{
			throw new Fault( "InvalidGroup.Duplicate", "The security group '" + name + "' already exists" );
		}

		Group group = new Group();
		group.id = newId( "sg" );
		group.name = name;
		group.description = require( params, "GroupDescription" );
		region.groups.put( group.id, group );

		return el( "return", "true" ) + el( "groupId", group.id );
	}

	private static Group group( final Region region, final Map<String, String> params )
	{
		String id = require( params, "GroupId" );
		Group group = region.groups.get( id );

		if( group == null )
		{
			throw new Fault( "InvalidGroup.NotFound", "The security group '" + id + "' does not exist" );
		}

		return group;
	}

	/**
	 * One rule per range of each permission: IpPermissions.N.IpProtocol/FromPort/ToPort and
	 * IpPermissions.N.IpRanges.M.CidrIp.
	 */
	private static List<String[]> rules( final Map<String, String> params )
	{
		List<String[]> rules = new ArrayList<>();

		for( int n = 1; params.containsKey( "IpPermissions." + n + ".IpProtocol" ); n++ )
		{
			String prefix = "IpPermissions." + n + ".";

			for( String cidr : list( params, prefix + "IpRanges.", ".CidrIp" ) )
			{
				rules.add( new String[] { params.get( prefix + "IpProtocol" ), params.getOrDefault( prefix + "FromPort", "" ),
						params.getOrDefault( prefix + "ToPort", "" ), cidr } );
			}
		}

		return rules;
	}

	private static List<Instance> instances( final Region region, final Map<String, String> params,
			final String prefix )
	{
		List<Instance> found = new ArrayList<>();

		for( String id : list( params, prefix ) )
		{
			Instance instance = region.instances.get( id );

			if( instance == null )
			{
				throw new Fault( "InvalidInstanceID.NotFound", "The instance ID '" + id + "' does not exist" );
			}
			found.add( instance );
		}

		if( found.isEmpty() )
		{
			throw new Fault( "MissingParameter", "The request must contain the parameter " + prefix + "1" );
		}

		return found;
	}

	private static String reservation( final Reservation reservation, final List<Instance> shown )
	{
		StringBuilder sb = new StringBuilder( el( "reservationId", reservation.id ) ).append( el( "ownerId", ACCOUNT_ID ) )
				.append( groupSet( reservation.groups ) ).append( "<instancesSet>" );

		for( Instance instance : shown )
		{
			sb.append( "<item>" ).append( el( "instanceId", instance.id ) ).append( el( "imageId", instance.imageId ) )
					.append( "<instanceState>" ).append( state( instance.state ) ).append( "</instanceState>" )
					.append( el( "privateDnsName", "ip-" + instance.privateIp.replace( '.', '-' ) + ".internal" ) )
					.append( el( "dnsName", "host-" + instance.publicIp.replace( '.', '-' ) + ".example.com" ) )
					.append( el( "instanceType", instance.type ) ).append( el( "launchTime", instance.launchTime ) )
					.append( "<placement>" ).append( el( "availabilityZone", instance.zone ) ).append( "</placement>" )
					.append( "<monitoring>" ).append( el( "state", instance.monitoring ? "enabled" : "disabled" ) )
					.append( "</monitoring>" ).append( el( "privateIpAddress", instance.privateIp ) )
					.append( el( "ipAddress", instance.publicIp ) ).append( el( "architecture", instance.architecture ) )
					.append( groupSet( instance.groups ) ).append( "<tagSet>" );

			for( Map.Entry<String, String> tag : instance.tags.entrySet() )
			{
				sb.append( "<item>" ).append( el( "key", tag.getKey() ) ).append( el( "value", tag.getValue() ) )
						.append( "</item>" );
			}

			sb.append( "</tagSet></item>" );
		}

		return sb.append( "</instancesSet>" ).toString();
	}

	private static String groupSet( final List<Group> groups )
	{
		StringBuilder sb = new StringBuilder( "<groupSet>" );

		for( Group group : groups )
		{
			sb.append( "<item>" ).append( el( "groupId", group.id ) ).append( el( "groupName", group.name ) )
					.append( "</item>" );
		}

		return sb.append( "</groupSet>" ).toString();
	}

	private static String state( final String name )
	{
		int code = name.equals( "pending" ) ? 0 : name.equals( "running" ) ? 16 : name.equals( "shutting-down" ) ? 32 : 48;

		return el( "code", code ) + el( "name", name );
	}

	private static String require( final Map<String, String> params, final String key )
	{
		String value = params.get( key );

		if( value == null )
		{
			throw new Fault( "MissingParameter", "The request must contain the parameter " + key );
		}

		return value;
	}

	private static List<String> list( final Map<String, String> params, final String prefix )
	{
		return list( params, prefix, "" );
	}

	/**
	 * Values of prefix + N + suffix for N = 1, 2, ... up to the first gap.
	 */
	private static List<String> list( final Map<String, String> params, final String prefix, final String suffix )
	{
		List<String> values = new ArrayList<>();

		for( int n = 1; params.containsKey( prefix + n + suffix ); n++ )
		{
			values.add( params.get( prefix + n + suffix ) );
		}

		return values;
	}

	private static String newId( final String prefix )
	{
		return prefix + "-" + String.format( "%08x", ThreadLocalRandom.current().nextInt() );
	}

	private static String el( final String name, final Object value )
	{
		String text = String.valueOf( value ).replace( "&", "&amp;" ).replace( "<", "&lt;" ).replace( ">", "&gt;" );

		return "<" + name + ">" + text + "</" + name + ">";
	}
}
