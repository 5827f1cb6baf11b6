package com.ibm.websphere.personalization.servlet.command;

/**
 * How a command shows its answer.
 */
public class DisplayType {

	private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor - All Rights reserved.";

	/** the answer is an XML document */
	public static final DisplayType SHOW_XML = new DisplayType("xml");

	/** the name of the type */
	private String _name = null;

	/**
	 * @param name the name of the type
	 */
	private DisplayType(final String name) {
		_name = name;
	}

	/**
	 * @return the name of the type
	 */
	public String toString() {
		return _name;
	}
}
