package com.ibm.websphere.personalization.publish.cli;

import com.ibm.websphere.personalization.publish.PublishException;
import com.ibm.websphere.personalization.publish.PublishMessages;

import java.io.PrintStream;
import java.util.Locale;

/**
 * The command line is not valid, or help was asked for. Either way the usage
 * is printed, after the error message if there is one.
 */
public class UsageException extends PublishException {

	private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor - All Rights reserved.";

	/** the key of the usage text */
	private static final String USAGE_KEY = "publish.pznload.usage";

	/** the key of the command name shown in the usage text */
	private static final String COMMAND_KEY = "publish.pznload.usage.command";

	/**
	 * Help was asked for; there is no error.
	 */
	public UsageException() {
		super(null);
	}

	/**
	 * @param key the key of the error message
	 */
	public UsageException(final String key) {
		super(key);
	}

	/**
	 * @param key the key of the error message
	 * @param args the arguments of the error message
	 */
	public UsageException(final String key, final String[] args) {
		super(key, args);
	}

	/**
	 * Prints the error message, if any, and the usage.
	 * @param out where to print
	 */
	public void printUsage(final PrintStream out) {
		final PublishMessages bundle = new PublishMessages(Locale.getDefault());
		if (getErrorKey() != null) {
			out.println(bundle.getString(getErrorKey(), getMessageArgs()));
			out.println();
		}
		out.println(bundle.getString(USAGE_KEY, new Object[] { bundle.getString(COMMAND_KEY) }));
	}
}
