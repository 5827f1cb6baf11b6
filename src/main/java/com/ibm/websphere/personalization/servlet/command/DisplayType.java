package com.ibm.websphere.personalization.servlet.command;

/**
 * How a command shows its answer.
 */
public class DisplayType {

	private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor - All Rights reserved.";

	/** the answer is an XML document */
	public static final DisplayType SHOW_XML = new DisplayType();

	private DisplayType() {
	}
}
