/*
 * Checks that LoadUIXDialogWrapper forwards each call to whichever of its two XDialogs delegates
 * is active: the substitution at first, the original after switchToOriginal, and the substitution
 * again after switchToDialogSubstitution. The delegates are dynamic proxies that log
 * "name.method[args]" into calls and return their own name, so both the return values and the log
 * show which delegate answered.
 */
package com.eviware.loadui.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.eviware.x.dialogs.XDialogs;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class LoadUIXDialogWrapperTest
{
	private final List<String> calls = new ArrayList<>();

	/**
	 * A delegate that records each call with its arguments and answers with its own name.
	 */
	private XDialogs dialogs( final String name )
	{
		return ( XDialogs )Proxy.newProxyInstance( XDialogs.class.getClassLoader(), new Class<?>[] { XDialogs.class },
				( proxy, method, args ) -> {
					calls.add( name + "." + method.getName() + Arrays.toString( args ) );
					return name;
				} );
	}

	@Test
	public void callsGoToTheActiveDelegate()
	{
		XDialogs original = dialogs( "original" );
		LoadUIXDialogWrapper wrapper = new LoadUIXDialogWrapper( original, dialogs( "substitution" ) );

		assertEquals( "substitution", wrapper.prompt( "Title", "Name?", "a" ) );
		wrapper.switchToOriginal();
		assertEquals( "original", wrapper.prompt( "Title", "Name?", "b" ) );
		wrapper.switchToDialogSubstitution();
		assertEquals( "substitution", wrapper.prompt( "Title", "Name?", "c" ) );

		assertEquals( Arrays.asList( "substitution.prompt[Title, Name?, a]", "original.prompt[Title, Name?, b]",
				"substitution.prompt[Title, Name?, c]" ), calls );
		// getOriginalDialogs must return the very object first passed to the constructor, even
		// while the substitution is active.
		assertSame( original, wrapper.getOriginalDialogs() );
	}
}
