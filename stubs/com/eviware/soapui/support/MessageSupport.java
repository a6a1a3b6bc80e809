// Stand-in for the host tool's message support: reads the texts of a class's package from its
// "messages" resource bundle.
package com.eviware.soapui.support;

import java.util.ResourceBundle;

public class MessageSupport
{
	private final ResourceBundle bundle;

	private MessageSupport( final ResourceBundle bundle )
	{
		this.bundle = bundle;
	}

	public static MessageSupport getMessages( final Class<?> clazz )
	{
		return new MessageSupport( ResourceBundle.getBundle( clazz.getPackage().getName() + ".messages" ) );
	}

	public String get( final String key )
	{
		return bundle.getString( key );
	}
}
