// Stand-in for the host tool's dialogs interface: the methods that LoadUIXDialogWrapper forwards.
package com.eviware.x.dialogs;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

public interface XDialogs
{
	void showErrorMessage( String message );

	void showInfoMessage( String message );

	void showInfoMessage( String title, String message );

	void showExtendedInfo( String title, String message, String details, Dimension preferredSize );

	void showExtendedInfo( String title, String message, String details, String yesNoMessage, Dimension preferredSize );

	void showExtendedXmlInfo( String title, String message, String details, String xml, int xmlLocation,
			int xmlLength, String statusMessage );

	boolean confirm( String title, String message );

	boolean confirm( String title, String message, Component target );

	Boolean confirmOrCancel( String title, String message );

	int yesYesToAllOrNo( String title, String message );

	String prompt( String title, String message, String defaultValue );

	String prompt( String title, String message, String defaultValue, Font font );

	String prompt( String title, String message );

	Object prompt( String title, String message, Object[] values );

	Object prompt( String title, String message, Object[] values, String initialValue );

	char[] promptPassword( String title, String message );

	XProgressDialog createProgressDialog( String title, int unitsOfWork, String message, boolean cancelable );

	boolean confirmExtendedInfo( String title, String message, String details, Dimension preferredSize );

	Boolean confirmOrCancleExtendedInfo( String title, String message, String details, Dimension preferredSize );

	String selectXPath( String title, String message, String xml, String xpath );

	String selectJsonPath( String title, String message, String json, String path );

	ConfirmDontAskResult confirmDontAsk( String title, String message );

	boolean showInfoMessageDontAsk( String title, String message );

	class ConfirmDontAskResult
	{
	}
}
