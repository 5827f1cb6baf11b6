package com.ibm.websphere.personalization.servlet.command;

/**
 * The request does not fit the command.
 */
public class InvalidCommandException extends Exception {

	private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor - All Rights reserved.";

	/**
	 * @param message the details
	 */
	public InvalidCommandException(final String message) {
		super(message);
	}
}
