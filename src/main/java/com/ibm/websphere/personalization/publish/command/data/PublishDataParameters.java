package com.ibm.websphere.personalization.publish.command.data;

import com.ibm.websphere.personalization.publish.task.IPublishData;
import com.ibm.websphere.personalization.servlet.command.AbstractCommandParameters;
import com.ibm.websphere.personalization.servlet.command.InvalidArgumentException;
import com.ibm.websphere.personalization.servlet.util.HttpUrlConnectionWriter;
import com.ibm.websphere.personalization.servlet.util.UrlUtil;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;

/**
 *	PublishDataParameters encapsulates the information used by the
 *  <code>PublishDataCommand</code>.
 */
public class PublishDataParameters
	extends AbstractCommandParameters
    implements IPublishData
{
	private static final String COPYRIGHT = "Licensed Materials - Property of Sample Vendor, " +
		"5724-E76 and 5724-E77, " +
		"(C) Copyright Sample Vendor 2001, 2004 - All Rights reserved. " +
		"US Government Users Restricted Rights - " +
		"Use, duplication or disclosure restricted by " +
		"GSA ADP Schedule Contract with Sample Vendor.";

	/**
	 * All fields stay null when the no-argument constructor is used, until the setters fill them.
	 */
	private String _targetPath = null;
	private String _targetConstrainedPath = null;
	private String _taskId = null;
	private InputStream _input = null;

	/**
	 *  Instantiate the PublishDataParameters with empty values.
	 */
	public PublishDataParameters()
	{
	}

	/**
	 * Create the PublishDataParameters from the servlet request.
	 */
	public PublishDataParameters( HttpServletRequest aRequest )
		throws InvalidArgumentException, IOException
	{
		super( aRequest );
		// The paths are read before the task id, so the target path is known when the constrained
		// path falls back to it.
		_targetPath = findTargetPath( aRequest );
		_targetConstrainedPath = findTargetConstrainedPath( aRequest );
		// After this fallback the constrained path is null only when the target path is also null.
		if ( _targetConstrainedPath == null )
		{
			_targetConstrainedPath = _targetPath;
		}
		// A missing task id throws here, before the input stream is taken.
		_taskId = findTaskId( aRequest );
		// The stream is kept, not read. Its contents are consumed later through getInputStream()
		// and are only usable while the servlet request is active.
		_input = aRequest.getInputStream();
	}

	/**
	 * What is the target path?
	 */
	protected String findTargetPath( HttpServletRequest aRequest )
		throws InvalidArgumentException
	{
		String targetPath = aRequest.getParameter( "tgtPth" );
		// A whitespace-only value such as "  " becomes "/". An absent parameter stays null, and
		// other values are returned untrimmed.
		if ( ( targetPath != null ) && ( targetPath.trim().length() == 0 ) )
		{
			targetPath = "/";
		}
		return targetPath;
	}

	/**
	 * What is the constrained target path?
	 * Return null if there is no constrained path
	 */
	protected String findTargetConstrainedPath( HttpServletRequest aRequest )
		throws InvalidArgumentException
	{
		String targetPath = aRequest.getParameter( "tgtCsPth" );
		// A blank value becomes null here, not "/", so the constructor falls back to the target
		// path.
		if ( ( targetPath != null ) && ( targetPath.trim().length() == 0 ) )
		{
			targetPath = null;
		}
		return targetPath;
	}

	/**
	 * What is the task id?
	 */
	protected String findTaskId( HttpServletRequest aRequest )
		throws InvalidArgumentException
	{
		String taskId = aRequest.getParameter( "taskId" );
		// Null, empty and whitespace-only ids are all rejected. A valid id is returned untrimmed,
		// e.g. " t1 " stays " t1 ".
		if ( ( taskId == null ) || ( taskId.trim().length() == 0 ) ) 
		{
			throw new InvalidArgumentException( "The task id is required to start a publish" );
		}
		return taskId;
	}

	/**
	 * Retrieve the taskId parameter.
	 */
	public String getTaskId()
	{
		return _taskId;
	}

	/* (non-Javadoc)
	 * @see com.ibm.websphere.personalization.publish.task.IPublishData#getTargetPath()
	 */
	public String getTargetPath()
	{
		return _targetPath;
	}

	/* (non-Javadoc)
	 * @see com.ibm.websphere.personalization.publish.task.IPublishData#getTargetConstrainedPath()
	 */
	public String getTargetConstrainedPath()
	{
		// The fallback is repeated here because setTargetConstrainedPath(null) can clear the value
		// after construction.
		if ( _targetConstrainedPath != null )
		{
			return _targetConstrainedPath;
		}
		else 
		{
			return _targetPath;
		}
	}

	/**
	 * Set the constrained target path for the task.
	 * If it is null, the target path is returned in its place.
	 */
	public void setTargetConstrainedPath( String aPath )
	{
		_targetConstrainedPath = aPath;
	}

	/**
	 * Set the target path for the task.
	 */
	public void setTargetPath( String aPath )
	{
		_targetPath = aPath;
	}

	/**
	 * Set the task id.
	 */
	public void setTaskId( String aString )
	{
		_taskId = aString;
	}

	/**
	 * Write the "publishData" command parameters to the outgoing connection.
	 * @see AbstractCommandParameters#writeToRequest(HttpUrlConnectionWriter)
	 */
	public void writeToRequest( HttpUrlConnectionWriter aContentWriter )
		throws IOException
	{
		aContentWriter.writeParameter( "svCmd", "publishData" );
		aContentWriter.writeParameter( "taskId", getTaskId() );
		aContentWriter.writeParameter( "tgtPth", getTargetPath() );
		// The effective constrained path is written, so the receiver gets the target path when
		// none was set.
		aContentWriter.writeParameter( "tgtCsPth", getTargetConstrainedPath() );
	}

	/**
	 * Write the "publishData" command parameters to the buffer.
	 * @see AbstractCommandParameters#writeToRequest(StringBuffer)
	 */
	public void writeToRequest( StringBuffer aBuffer )
		throws IOException
	{
		// Same parameters in the same order as the connection-writer variant.
		UrlUtil.addParameter( "svCmd", "publishData", aBuffer );
		UrlUtil.addParameter( "taskId", getTaskId(), aBuffer );
		UrlUtil.addParameter( "tgtPth", getTargetPath(), aBuffer );
		UrlUtil.addParameter( "tgtCsPth", getTargetConstrainedPath(), aBuffer );
	}

    /**
     * Get the InputStream for the chunk of data to process.
     */
    public InputStream getInputStream()
    {
        return _input;
    }

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append( "[PublishDataParameters" );

		buffer.append( " targetPath=" );
		buffer.append( _targetPath );

		buffer.append( " targetConstrainedPath=" );
		// Prints the raw field, which can be null where getTargetConstrainedPath() would return
		// the target path.
		buffer.append( _targetConstrainedPath );

		buffer.append( " taskId=" );
		buffer.append( _taskId );

		buffer.append( " _input=" );
		// Appends the stream object, not its contents, so logging the parameters does not consume
		// the request body.
		buffer.append( _input );

		buffer.append( "]" );
		return buffer.toString();
	}
}
