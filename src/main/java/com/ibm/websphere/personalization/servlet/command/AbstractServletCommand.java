package com.ibm.websphere.personalization.servlet.command;

import com.ibm.websphere.personalization.servlet.util.HttpRequestContext;

/**
 * A command that the servlet runs for a request. The command writes its own
 * answer to the response of the request context.
 */
public abstract class AbstractServletCommand {

	private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor - All Rights reserved.";

	/**
	 * Runs the command.
	 * @param context the request and response
	 * @throws InvalidCommandException the request does not fit the command
	 * @throws CommandExecutionException the command failed
	 */
	public abstract void execute(HttpRequestContext context)
		throws InvalidCommandException, CommandExecutionException;
}
