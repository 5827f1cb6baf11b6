package com.ibm.websphere.personalization.publish.command.commit;

import com.ibm.websphere.personalization.publish.command.AbstractPublishExecutor;
import com.ibm.websphere.personalization.servlet.util.HttpUrlConnectionWriter;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the publish servlet of a target to commit or roll back a publish task. The parameters
 * are sent as the form body.
 */
public class PublishCommitExecutor
	extends AbstractPublishExecutor
{
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor - All Rights reserved.";

	private PublishCommitParameters _parameters = null;

	/**
	 * @param aUrl the URL of the target's publish servlet
	 * @param aParameters the task id and action
	 */
	public PublishCommitExecutor( URL aUrl, PublishCommitParameters aParameters )
	{
		super( aUrl );
		_parameters = aParameters;
	}

	protected void writeRequest( HttpURLConnection aConnection )
		throws IOException
	{
		HttpUrlConnectionWriter writer = new HttpUrlConnectionWriter( aConnection );
		_parameters.writeToRequest( writer );
		writer.close();
	}
}
