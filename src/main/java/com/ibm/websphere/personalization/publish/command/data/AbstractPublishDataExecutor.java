package com.ibm.websphere.personalization.publish.command.data;

import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.publish.command.AbstractPublishExecutor;
import com.ibm.websphere.personalization.publish.command.CommandResult;
import com.ibm.websphere.personalization.publish.task.IPublishTaskInfo;
import com.ibm.websphere.personalization.publish.task.IUserInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

/**
 * Sends the data of a publish task to the publish servlet of a target, one chunk of
 * system-view XML per POST. The "publishData" parameters go into the query string, the chunk
 * is the body. Subclasses decide where the chunks come from.
 */
public abstract class AbstractPublishDataExecutor
	extends AbstractPublishExecutor
{
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor - All Rights reserved.";
	private static final Logger log = LogFactory.getLog( AbstractPublishDataExecutor.class );

	private PublishDataParameters _parameters = null;
	private IPublishTaskInfo _taskInfo = null;
	private IUserInfo _userInfo = null;
	/** the chunk being sent */
	private InputStream _chunk = null;

	/**
	 * @param aUrl the URL of the target's publish servlet
	 * @param aParameters the "publishData" parameters
	 * @param aTaskInfo the publish task
	 * @param aUserInfo the user who runs the task
	 * @param aStartTime the start time of the task
	 */
	public AbstractPublishDataExecutor( URL aUrl,
			PublishDataParameters aParameters,
			IPublishTaskInfo aTaskInfo,
			IUserInfo aUserInfo,
			Calendar aStartTime )
	{
		super( aUrl );
		_parameters = aParameters;
		_taskInfo = aTaskInfo;
		_userInfo = aUserInfo;
	}

	/**
	 * The publish task.
	 */
	protected IPublishTaskInfo getTaskInfo()
	{
		return _taskInfo;
	}

	/**
	 * The user who runs the task.
	 */
	protected IUserInfo getUserInfo()
	{
		return _userInfo;
	}

	/**
	 * POST one chunk of data.
	 * @param aChunk the system-view XML to send; it is read, not closed
	 * @return the result of the POST
	 */
	protected CommandResult postChunk( InputStream aChunk )
	{
		URL chunkUrl = null;
		try
		{
			StringBuffer query = new StringBuffer();
			_parameters.writeToRequest( query );
			chunkUrl = new URL( getUrl().toExternalForm() + "?" + query );
		}
		catch ( IOException ex )
		{
			log.debug( "postChunk", "unable to build the URL", ex );
			return CommandResult.UNABLE_TO_CONNECT;
		}
		if ( log.isDebugEnabled() )
		{
			log.debug( "postChunk", "url", chunkUrl );
		}
		_chunk = aChunk;
		try
		{
			return send( chunkUrl );
		}
		finally
		{
			_chunk = null;
		}
	}

	/**
	 * Write the chunk as the body.
	 */
	protected void writeRequest( HttpURLConnection aConnection )
		throws IOException
	{
		aConnection.setRequestProperty( "Content-Type", "text/xml; charset=UTF-8" );
		OutputStream out = aConnection.getOutputStream();
		byte[] buffer = new byte[8192];
		int count = 0;
		while ( ( count = _chunk.read( buffer ) ) != -1 )
		{
			out.write( buffer, 0, count );
		}
		out.close();
	}
}
