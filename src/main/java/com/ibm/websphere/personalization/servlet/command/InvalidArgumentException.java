package com.ibm.websphere.personalization.servlet.command;

/**
 * A parameter of a request is missing or not valid. The message arguments
 * fill the message that reports the problem.
 */
public class InvalidArgumentException extends Exception {

	private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor - All Rights reserved.";

	/** the message arguments, may be <code>null</code> */
	private Object[] _args = null;

	/**
	 * @param message the details
	 */
	public InvalidArgumentException(final String message) {
		super(message);
	}

	/**
	 * @param message the details
	 * @param args the message arguments
	 */
	public InvalidArgumentException(final String message, final Object[] args) {
		super(message);
		_args = args;
	}

	/**
	 * @return the message arguments, or the details as the only argument if none were given
	 */
	public Object[] getMessageArgs() {
		if (_args == null) {
			return new Object[] { getMessage() };
		}
		return _args;
	}
}
