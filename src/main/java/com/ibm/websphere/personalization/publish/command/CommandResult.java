package com.ibm.websphere.personalization.publish.command;

import com.ibm.websphere.personalization.publish.PublishException;
import com.ibm.websphere.personalization.publish.PublishMessage;

/**
 * This class is used to track (mostly) errors that occur during a client request to publish content.
 */
public class CommandResult
{
	private static final String COPYRIGHT = "Licensed Materials - Property of Sample Vendor, " +
		"5724-E76 and 5724-E77, " +
		"(C) Copyright Sample Vendor 2001, 2004 - All Rights reserved. " +
		"US Government Users Restricted Rights - " +
		"Use, duplication or disclosure restricted by " +
		"GSA ADP Schedule Contract with Sample Vendor.";

	private PublishMessage _message = null;

	/**
	 * Create a command result with a populated message.
	 */
	protected CommandResult( String aMessage )
	{
		// A result built from a key alone carries no message arguments.
		_message = new PublishMessage( aMessage, null );
	}

	/**
	 * Create a command result from a publish message.
	 */
	public CommandResult( PublishMessage aMessage )
	{
		_message = aMessage;
	}

	/**
	 * Create a command result from the message of a publish exception.
	 */
	public CommandResult( PublishException aException )
	{
		_message = aException.getPublishMessage();
	}

	/**
	 * The <code>PublishMessage</code> is used to describe the result.
	 */
	public PublishMessage getMessage()
	{
		return _message;
	}

	/**
	 * Get a printable value for the status.
	 */
	public String toString()
	{
		return "[CommandResult message=" + _message + "]";
	}

	/**
	 * Two results are equal when their messages print the same.
	 */
	public boolean equals( Object aObject )
	{
		if ( aObject instanceof CommandResult )
		{
			CommandResult command = (CommandResult) aObject;
			// Equality compares the printed messages. A result built from a status or an exception
			// therefore equals a constant such as SUCCESS when its message prints the same. A null
			// message on this side throws NullPointerException here.
			return _message.toString().equals( command.getMessage().toString() );
		}
		return false;
	}

	/**
	 * Create a command result from the status of a publish command.
	 */
	public CommandResult( AbstractCommandStatus aStatus )
	{
		// The status message becomes the message key, and the status arguments are carried over,
		// so a parsed server response compares equal to the matching constant.
		_message = new PublishMessage( aStatus.getStatusMessage(), aStatus.getArguments() );
	}

    /**
     * Success.
     */
    public static final CommandResult SUCCESS = new CommandResult( "success" );

    /**
     * Servlet not found.
     */
    public static final CommandResult SERVLET_NOT_FOUND = new CommandResult( "publish.error.servletNotFound" );

	/**
	 * We were not able to connect to the server.
	 */
	public static final CommandResult UNABLE_TO_CONNECT= new CommandResult( "publish.error.cannotConnect" );

	/**
	 * The user could not be authenticated so they are not allowed to access the service.
	 */
	public static final CommandResult NOT_AUTHORIZED = new CommandResult( "publish.error.cannotAuthenticate" );

	/**
	 * An error happened at the HTTP level.
	 */
	public static final CommandResult HTTP_ERROR = new CommandResult( "publish.error.communicationError" );

	/**
	 * We have no idea what happened.
	 */
	public static final CommandResult UNKNOWN_ERROR = new CommandResult( "publish.error.unknown" );
}
