package com.ibm.websphere.personalization.workmanager;

/**
 * Work cannot be handed to a thread.
 */
public class ThreadAdapterException extends Exception {

	private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor - All Rights reserved.";

	/**
	 * @param message the details
	 * @param cause the cause
	 */
	public ThreadAdapterException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
