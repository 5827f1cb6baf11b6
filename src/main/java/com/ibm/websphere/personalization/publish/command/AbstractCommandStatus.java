package com.ibm.websphere.personalization.publish.command;

/**
 * The outcome of a publish command as the target servlet reported it. The status message is
 * "success" until a failure is set; a failure replaces it with the error key and its arguments.
 */
public abstract class AbstractCommandStatus
{
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor - All Rights reserved.";

	private String _statusMessage = "success";
	private Object[] _arguments = null;

	/**
	 * Record a failure without message arguments.
	 */
	public void setFailure( String aKey )
	{
		setFailure( aKey, null );
	}

	/**
	 * Record a failure.
	 * @param aKey the key of the error message
	 * @param aArguments the message arguments (may be null)
	 */
	public void setFailure( String aKey, Object[] aArguments )
	{
		_statusMessage = aKey;
		_arguments = aArguments;
	}

	/**
	 * The message key of the status: "success", or the key of the failure.
	 */
	public String getStatusMessage()
	{
		return _statusMessage;
	}

	/**
	 * The message arguments of the failure, or null.
	 */
	public Object[] getArguments()
	{
		return _arguments;
	}
}
