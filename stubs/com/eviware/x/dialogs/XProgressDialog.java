// Stand-in for the host tool's progress dialog type: nothing in this library calls its members.
package com.eviware.x.dialogs;

public interface XProgressDialog
{
}
