package com.ibm.websphere.personalization.servlet.command;

/**
 * A command failed while it ran.
 */
public class CommandExecutionException extends Exception {

	private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor - All Rights reserved.";

	/**
	 * @param message the details
	 * @param cause the cause
	 */
	public CommandExecutionException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
