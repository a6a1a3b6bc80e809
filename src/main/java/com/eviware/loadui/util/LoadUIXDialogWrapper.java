/*
 * Routes every XDialogs call to one of two delegates given at construction: an original and a
 * substitution. The active delegate starts as the substitution. switchToOriginal and
 * switchToDialogSubstitution change which delegate later calls reach, and no call changes it on
 * its own. getOriginalDialogs hands out the original delegate whichever one is active, so a caller
 * can reach real dialogs without switching everything else over.
 */
package com.eviware.loadui.util;

import com.eviware.x.dialogs.XDialogs;
import com.eviware.x.dialogs.XProgressDialog;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

public class LoadUIXDialogWrapper implements XDialogs
{
	private XDialogs originalDialogs;
	private XDialogs dialogSubstitution;
	/**
	 * Holds the delegate that every interface method forwards to; it only ever points at one of
	 * the two fields above.
	 */
	private XDialogs activeDialogs;

	public LoadUIXDialogWrapper( XDialogs originalDialogs, XDialogs dialogSubstitution )
	{
		this.originalDialogs = originalDialogs;
		this.dialogSubstitution = dialogSubstitution;

		// Dialog calls go to the substitution from the start, and reach the original only after
		// switchToOriginal.
		activeDialogs = dialogSubstitution;
	}

	/**
	 * Affects only calls made afterwards; a progress dialog already returned by
	 * createProgressDialog still belongs to the delegate that created it.
	 */
	public void switchToOriginal()
	{
		activeDialogs = originalDialogs;
	}

	public void switchToDialogSubstitution()
	{
		activeDialogs = dialogSubstitution;
	}

	/**
	 * Returns the original delegate even while the substitution is active, without changing the
	 * active field.
	 */
	public XDialogs getOriginalDialogs()
	{
		return originalDialogs;
	}

	/**
	 * This and every override below passes its arguments unchanged to whichever delegate is active
	 * at the moment of the call and returns that delegate's result as is, with no checks of its
	 * own.
	 */
	@Override
	public void showErrorMessage( String message )
	{
		activeDialogs.showErrorMessage( message );
	}

	@Override
	public void showInfoMessage( String message )
	{
		activeDialogs.showInfoMessage( message );
	}

	@Override
	public void showInfoMessage( String title, String message )
	{
		activeDialogs.showInfoMessage( title, message );
	}

	@Override
	public void showExtendedInfo( String title, String message, String details, Dimension preferredSize )
	{
		activeDialogs.showExtendedInfo( title, message, details, preferredSize );
	}

	@Override
	public void showExtendedInfo( String title, String message, String details, String yesNoMessage,
			Dimension preferredSize )
	{
		activeDialogs.showExtendedInfo( title, message, details, yesNoMessage, preferredSize );
	}

	@Override
	public void showExtendedXmlInfo( String title, String message, String details, String xml, int xmlLocation,
			int xmlLength, String statusMessage )
	{
		activeDialogs.showExtendedXmlInfo( title, message, details, xml, xmlLocation, xmlLength, statusMessage );
	}

	@Override
	public boolean confirm( String title, String message )
	{
		return activeDialogs.confirm( title, message );
	}

	@Override
	public boolean confirm( String title, String message, Component target )
	{
		return activeDialogs.confirm( title, message, target );
	}

	@Override
	public Boolean confirmOrCancel( String title, String message )
	{
		return activeDialogs.confirmOrCancel( title, message );
	}

	@Override
	public int yesYesToAllOrNo( String title, String message )
	{
		return activeDialogs.yesYesToAllOrNo( title, message );
	}

	@Override
	public String prompt( String title, String message, String defaultValue )
	{
		return activeDialogs.prompt( title, message, defaultValue );
	}

	@Override
	public String prompt( String title, String message, String defaultValue, Font font )
	{
		return activeDialogs.prompt( title, message, defaultValue, font );
	}

	@Override
	public String prompt( String title, String message )
	{
		return activeDialogs.prompt( title, message );
	}

	@Override
	public Object prompt( String title, String message, Object[] values )
	{
		return activeDialogs.prompt( title, message, values );
	}

	@Override
	public Object prompt( String title, String message, Object[] values, String initialValue )
	{
		return activeDialogs.prompt( title, message, values, initialValue );
	}

	@Override
	public char[] promptPassword( String title, String message )
	{
		return activeDialogs.promptPassword( title, message );
	}

	@Override
	public XProgressDialog createProgressDialog( String title, int unitsOfWork, String message, boolean cancelable )
	{
		return activeDialogs.createProgressDialog( title, unitsOfWork, message, cancelable );
	}

	@Override
	public boolean confirmExtendedInfo( String title, String message, String details, Dimension preferredSize )
	{
		return activeDialogs.confirmExtendedInfo( title, message, details, preferredSize );
	}

	@Override
	public Boolean confirmOrCancleExtendedInfo( String title, String message, String details, Dimension preferredSize )
	{
		return activeDialogs.confirmOrCancleExtendedInfo( title, message, details, preferredSize );
	}

	@Override
	public String selectXPath( String title, String message, String xml, String xpath )
	{
		return activeDialogs.selectXPath( title, message, xml, xpath );
	}

	@Override
	public String selectJsonPath( String title, String message, String json, String path )
	{
		return activeDialogs.selectJsonPath( title, message, json, path );
	}

	@Override
	public ConfirmDontAskResult confirmDontAsk( String title, String message )
	{
		return activeDialogs.confirmDontAsk( title, message );
	}

	@Override
	public boolean showInfoMessageDontAsk( String title, String message )
	{
		return activeDialogs.showInfoMessageDontAsk( title, message );
	}
}
