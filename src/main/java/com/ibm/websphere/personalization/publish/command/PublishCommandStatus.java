package com.ibm.websphere.personalization.publish.command;

/**
 * The status of a publish command whose answer carries nothing beyond the status and the
 * message arguments.
 */
public class PublishCommandStatus
	extends AbstractCommandStatus
{
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor - All Rights reserved.";
}
