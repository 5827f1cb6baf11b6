/*
 * Commits or rolls back a publish task named in the request. It reads the action and task id from
 * the request, builds user info from that same request, and calls the publish manager. The result
 * goes into a response object, either as a commit state or as an error key with arguments. If
 * neither action is requested, no manager call is made and the response is committed with nothing
 * set.
 */
package com.ibm.websphere.personalization.publish.command.commit;

import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.publish.command.AbstractPublishCommand;
import com.ibm.websphere.personalization.publish.command.PublishCommandException;
import com.ibm.websphere.personalization.publish.request.PublishRequestState;
import com.ibm.websphere.personalization.publish.task.PublishManagerFactory;
import com.ibm.websphere.personalization.publish.task.UserInfoImpl;
import com.ibm.websphere.personalization.servlet.command.CommandExecutionException;
import com.ibm.websphere.personalization.servlet.command.InvalidArgumentException;
import com.ibm.websphere.personalization.servlet.command.InvalidCommandException;
import com.ibm.websphere.personalization.servlet.util.HttpRequestContext;

/**
 * Commit (or rollback) a publish task.
 */
public class PublishCommitCommand
	extends AbstractPublishCommand
{
	private static final String COPYRIGHT = "Licensed Materials - Property of Sample Vendor, " +
		"5724-E76 and 5724-E77, " +
		"(C) Copyright Sample Vendor 2001, 2004 - All Rights reserved. " +
		"US Government Users Restricted Rights - " +
		"Use, duplication or disclosure restricted by " +
		"GSA ADP Schedule Contract with Sample Vendor.";
	private static final Logger log = LogFactory.getLog( PublishCommitCommand.class );

	/**
	 * Commit or roll back the publish task named in the request, depending on the requested action.
	 */
	public void execute( HttpRequestContext aContext )
		throws InvalidCommandException, CommandExecutionException
	{
		if ( log.isEntryExitEnabled() )
		{
			log.entering( PublishCommitCommand.class.getName(), "execute", new Object[] { aContext } );
		}
		// Created before the try block so that the error handlers below can record failures on it.
		PublishCommitResponse response = new PublishCommitResponse( aContext );
		try
		{
			PublishCommitParameters parameters = new PublishCommitParameters( aContext.getRequest() );
			UserInfoImpl authInfo = new UserInfoImpl( aContext.getRequest() );
			if ( log.isDebugEnabled() )
			{
				log.debug( "execute", "parameters", parameters );
			}
			if ( parameters.isCommitAction() )
			{
				try
				{
					// The commit state is set only if commitPublish returns normally. A
					// PublishCommandException is reported with the exception's own error key and
					// arguments.
					PublishManagerFactory.getPublishManager().commitPublish( parameters.getTaskId(), authInfo );
					response.setCommitState( PublishRequestState.TARGET_COMMITTED );
				}
				catch ( PublishCommandException ex )
				{
					log.debug( "execute", "could not complete command", ex );
					response.setError( ex.getErrorKey(), ex.getMessageArgs() );
				}
			}
			else if ( parameters.isRollbackAction() )
			{
				// Rollback has no PublishCommandException handler of its own. An unchecked failure
				// here reaches the outer RuntimeException handler.
				PublishManagerFactory.getPublishManager().rollbackPublish( parameters.getTaskId(), authInfo );
				response.setCommitState( PublishRequestState.TARGET_ROLLEDBACK );
			}
		}
		catch ( RuntimeException ex )
		{
			log.debug( "execute", "invalid argument", ex );
			// Any unchecked failure is reported with the generic unknown key and no message
			// arguments.
			response.setError( "publish.error.unknown", null );
		}
		catch ( InvalidArgumentException ex )
		{
			log.debug( "execute", "invalid argument", ex );
			response.setError( "publish.error.invalidCommandArguments", ex.getMessageArgs() );
		}
		// Runs after success, after any of the caught failures, and when no action matched, so the
		// client gets a reply in each of these cases.
		response.commit();
		if ( log.isEntryExitEnabled() )
		{
			log.exiting( PublishCommitCommand.class.getName(), "execute" );
		}
	}
}
