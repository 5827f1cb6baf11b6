package com.ibm.websphere.personalization.publish.command.commit;

import com.ibm.websphere.personalization.publish.command.AbstractPublishResponse;
import com.ibm.websphere.personalization.publish.request.PublishRequestState;
import com.ibm.websphere.personalization.servlet.util.HttpRequestContext;

/**
 * The answer of the "publishCommit" command: the state of the request after the action, in the
 * <code>commitState</code> attribute when it was set.
 */
public class PublishCommitResponse
	extends AbstractPublishResponse
{
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor - All Rights reserved.";

	private PublishRequestState _commitState = null;

	/**
	 * Create the response of the request.
	 */
	public PublishCommitResponse( HttpRequestContext aContext )
	{
		super( aContext );
	}

	/**
	 * Set the state of the request after the commit or rollback.
	 */
	public void setCommitState( PublishRequestState aState )
	{
		_commitState = aState;
	}

	protected void writeAttributes( StringBuffer aBuffer )
	{
		if ( _commitState != null )
		{
			writeAttribute( aBuffer, "commitState", String.valueOf( _commitState ) );
		}
	}
}
