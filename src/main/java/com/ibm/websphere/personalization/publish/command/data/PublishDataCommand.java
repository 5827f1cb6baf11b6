package com.ibm.websphere.personalization.publish.command.data;

import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.publish.command.AbstractPublishCommand;
import com.ibm.websphere.personalization.publish.command.PublishCommandException;
import com.ibm.websphere.personalization.publish.task.PublishManagerFactory;
import com.ibm.websphere.personalization.publish.task.UserInfoImpl;
import com.ibm.websphere.personalization.servlet.command.CommandExecutionException;
import com.ibm.websphere.personalization.servlet.command.InvalidArgumentException;
import com.ibm.websphere.personalization.servlet.command.InvalidCommandException;
import com.ibm.websphere.personalization.servlet.util.HttpRequestContext;

import java.io.IOException;

/**
 * Pass the publish data sent with the request to the publish manager.
 */
public class  PublishDataCommand
	extends AbstractPublishCommand
{
	private static final String COPYRIGHT = "Licensed Materials - Property of Sample Vendor, " +
		"5724-E76 and 5724-E77, " +
		"(C) Copyright Sample Vendor 2001, 2004 - All Rights reserved. " +
		"US Government Users Restricted Rights - " +
		"Use, duplication or disclosure restricted by " +
		"GSA ADP Schedule Contract with Sample Vendor.";
	private static final Logger log = LogFactory.getLog( PublishDataCommand.class );

	/**
	 * Process the publish data of a task.
	 * <table border="1">
	 * <tr>
	 * <th>Argument
	 * <th>Description
	 *
	 * <tr>
	 * <td>svCmd
	 * <td>the "publishData" value comes through this parameter.
	 *
	 * <tr>
	 * <td>tgtPth
	 * <td>sets the target path; an empty value means "/".
	 *
	 * <tr>
	 * <td>tgtCsPth
	 * <td>sets the constrained target path; defaults to the target path.
	 *
	 * <tr>
	 * <td>taskId
	 * <td>sets the unique task id.
	 * <td>Required.
	 * </table>
	 */
	public void execute( HttpRequestContext aRequestContext )
		throws InvalidCommandException, CommandExecutionException
	{
		if ( log.isEntryExitEnabled() )
		{
			log.entering( PublishDataCommand.class.getName(), "execute", new Object[] { aRequestContext } );
		}
		// The response is created first so that errors from parameter parsing can still be sent
		// back.
		PublishDataResponse response = new PublishDataResponse( aRequestContext );
		try
		{
			// Building the parameters rejects a missing or blank taskId with
			// InvalidArgumentException. It also captures the request body stream, which the
			// publish manager reads.
			PublishDataParameters parameters = new PublishDataParameters( aRequestContext.getRequest() );
			UserInfoImpl authInfo = new UserInfoImpl( aRequestContext.getRequest() );
			if ( log.isDebugEnabled() )
			{
				log.debug( "execute", "parameters", new Object[] { parameters, authInfo } );
			}
			// Hand the task data to the publish manager.
			PublishManagerFactory.getPublishManager().processTaskData( parameters, authInfo );
		}
		catch( IOException ex )
		{
			// This is the only failure logged at error level. It covers getting the request stream
			// and reading the task data, and it is reported as a communication error without
			// arguments.
			log.error( PublishDataCommand.class.getName(), "execute", "can't get data", ex );
			response.setError( "publish.error.communicationError", null );
		}
		catch ( PublishCommandException ex )
		{
			log.debug( "execute", "can't process the task data", ex );
			// The exception supplies its own message key and arguments.
			response.setError( ex.getErrorKey(), ex.getMessageArgs() );
		}
		catch ( InvalidArgumentException ex )
		{
			log.debug( "execute", "invalid servlet arguments", ex );
			response.setError( "publish.error.invalidCommandArguments", ex.getMessageArgs() );
		}
		catch ( RuntimeException ex )
		{
			log.debug( "execute", "invalid argument", ex );
			// Any other runtime failure becomes the unknown error with no arguments.
			response.setError( "publish.error.unknown", null );
		}
		// Committed on success and on every handled error, so the client always gets a response.
		response.commit();
		if ( log.isEntryExitEnabled() )
		{
			log.exiting( PublishDataCommand.class.getName(), "execute" );
		}
	}
}
