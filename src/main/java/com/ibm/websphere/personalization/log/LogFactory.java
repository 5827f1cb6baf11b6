package com.ibm.websphere.personalization.log;

/**
 * Hands out the {@link Logger} of a class. Each logger writes to the
 * <code>java.util.logging</code> logger named after the class.
 */
public class LogFactory {

	private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor - All Rights reserved.";

	/**
	 * Gets the logger of a class.
	 * @param cls the class that logs
	 * @return a logger named after the class
	 */
	public static Logger getLog(final Class cls) {
		return new Logger(cls.getName());
	}
}
