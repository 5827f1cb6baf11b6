package com.ibm.websphere.personalization.publish.command.data;

import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.publish.PublishCmUtility;
import com.ibm.websphere.personalization.publish.PublishMessage;
import com.ibm.websphere.personalization.publish.command.CommandResult;
import com.ibm.websphere.personalization.publish.task.IPublishTaskInfo;
import com.ibm.websphere.personalization.publish.task.IUserInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Calendar;

import javax.jcr.RepositoryException;
import javax.jcr.Workspace;

/**
 * Exports the source paths of a publish task from the source workspace as system-view XML and
 * sends each path as one chunk, in order. Sending stops at the first chunk that is not
 * successful; a path that cannot be exported is the failure
 * <code>publish.error.unableToExport</code> with the path as its argument.
 */
public class CmExportDataExecutor
	extends AbstractPublishDataExecutor
{
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor - All Rights reserved.";
	private static final Logger log = LogFactory.getLog( CmExportDataExecutor.class );

	/**
	 * @see AbstractPublishDataExecutor#AbstractPublishDataExecutor(URL, PublishDataParameters, IPublishTaskInfo, IUserInfo, Calendar)
	 */
	public CmExportDataExecutor( URL aUrl,
			PublishDataParameters aParameters,
			IPublishTaskInfo aTaskInfo,
			IUserInfo aUserInfo,
			Calendar aStartTime )
	{
		super( aUrl, aParameters, aTaskInfo, aUserInfo, aStartTime );
	}

	/**
	 * Export and send the source paths one by one.
	 */
	protected CommandResult performRequest()
	{
		String[] paths = getTaskInfo().getSourcePaths();
		CommandResult result = CommandResult.SUCCESS;
		Workspace workspace = null;
		for ( int i = 0; ( i < paths.length ) && CommandResult.SUCCESS.equals( result ); ++i )
		{
			if ( log.isDebugEnabled() )
			{
				log.debug( "performRequest", "exporting", paths[i] );
			}
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			try
			{
				if ( workspace == null )
				{
					workspace = PublishCmUtility.getPublishInstance( getTaskInfo(), getUserInfo() ).getPublishWorkspace();
				}
				workspace.exportSysView( paths[i], buffer );
			}
			catch ( RepositoryException ex )
			{
				return exportFailed( paths[i], ex );
			}
			catch ( IOException ex )
			{
				return exportFailed( paths[i], ex );
			}
			catch ( RuntimeException ex )
			{
				return exportFailed( paths[i], ex );
			}
			result = postChunk( new ByteArrayInputStream( buffer.toByteArray() ) );
		}
		return result;
	}

	/**
	 * The result of a failed export.
	 */
	private CommandResult exportFailed( String aPath, Exception aException )
	{
		log.error( CmExportDataExecutor.class.getName(), "performRequest", "unable to export " + aPath, aException );
		return new CommandResult( new PublishMessage( "publish.error.unableToExport", new Object[] { aPath } ) );
	}
}
