package com.ibm.websphere.personalization.publish.command.commit;

import com.ibm.websphere.personalization.servlet.command.AbstractCommandParameters;
import com.ibm.websphere.personalization.servlet.command.InvalidArgumentException;
import com.ibm.websphere.personalization.servlet.util.HttpUrlConnectionWriter;
import com.ibm.websphere.personalization.servlet.util.UrlUtil;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

/**
 *	PublishCommitParameters encapsulates the information used by the
 *  <code>PublishCommitCommand</code>: the task id and the action, "commit" or "rollback".
 */
public class PublishCommitParameters
	extends AbstractCommandParameters
{
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor - All Rights reserved.";

	private static final String COMMIT = "commit";
	private static final String ROLLBACK = "rollback";

	private String _taskId = null;
	private String _action = null;

	/**
	 *  Instantiate the PublishCommitParameters with empty values.
	 */
	public PublishCommitParameters()
	{
	}

	/**
	 * Create the PublishCommitParameters from the servlet request.
	 */
	public PublishCommitParameters( HttpServletRequest aRequest )
		throws InvalidArgumentException
	{
		super( aRequest );
		_taskId = findTaskId( aRequest );
		_action = findCommitAction( aRequest );
	}

	/**
	 * What is the task id? Required.
	 */
	protected String findTaskId( HttpServletRequest aRequest )
		throws InvalidArgumentException
	{
		String taskId = aRequest.getParameter( "taskId" );
		if ( ( taskId == null ) || ( taskId.trim().length() == 0 ) )
		{
			throw new InvalidArgumentException( "The task id is required", new Object[] { "taskId" } );
		}
		return taskId;
	}

	/**
	 * What is the action? A blank value is no action.
	 */
	protected String findCommitAction( HttpServletRequest aRequest )
	{
		String action = aRequest.getParameter( "cmtAct" );
		if ( ( action != null ) && ( action.trim().length() == 0 ) )
		{
			action = null;
		}
		return action;
	}

	/**
	 * Retrieve the taskId parameter.
	 */
	public String getTaskId()
	{
		return _taskId;
	}

	/**
	 * Set the task id.
	 */
	public void setTaskId( String aString )
	{
		_taskId = aString;
	}

	/**
	 * Ask for the task to be committed.
	 */
	public void setCommitAction()
	{
		_action = COMMIT;
	}

	/**
	 * Is the task to be committed?
	 */
	public boolean isCommitAction()
	{
		return COMMIT.equals( _action );
	}

	/**
	 * Is the task to be rolled back?
	 */
	public boolean isRollbackAction()
	{
		return ROLLBACK.equals( _action );
	}

	/**
	 * Write the "publishCommit" command parameters to the outgoing connection.
	 * @see AbstractCommandParameters#writeToRequest(HttpUrlConnectionWriter)
	 */
	public void writeToRequest( HttpUrlConnectionWriter aContentWriter )
		throws IOException
	{
		aContentWriter.writeParameter( "svCmd", "publishCommit" );
		aContentWriter.writeParameter( "taskId", getTaskId() );
		aContentWriter.writeParameter( "cmtAct", _action );
	}

	/**
	 * Write the "publishCommit" command parameters to the buffer.
	 * @see AbstractCommandParameters#writeToRequest(StringBuffer)
	 */
	public void writeToRequest( StringBuffer aBuffer )
		throws IOException
	{
		UrlUtil.addParameter( "svCmd", "publishCommit", aBuffer );
		UrlUtil.addParameter( "taskId", getTaskId(), aBuffer );
		UrlUtil.addParameter( "cmtAct", _action, aBuffer );
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append( "[PublishCommitParameters" );

		buffer.append( " taskId=" );
		buffer.append( _taskId );

		buffer.append( " action=" );
		buffer.append( _action );

		buffer.append( "]" );
		return buffer.toString();
	}
}
