package com.ibm.websphere.personalization.publish.command.data;

import com.ibm.websphere.personalization.publish.command.AbstractPublishResponse;
import com.ibm.websphere.personalization.servlet.util.HttpRequestContext;

/**
 * The answer of the "publishData" command: the status and, on error, the message arguments.
 */
public class PublishDataResponse
	extends AbstractPublishResponse
{
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor - All Rights reserved.";

	/**
	 * Create the response of the request.
	 */
	public PublishDataResponse( HttpRequestContext aContext )
	{
		super( aContext );
	}
}
