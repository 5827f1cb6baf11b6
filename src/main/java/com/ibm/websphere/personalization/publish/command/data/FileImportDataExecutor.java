/*
 * Sends a list of files to a target's publish servlet, each file as the body of its own POST
 * through postChunk, which builds the same publishData query string for every file. Sending stops
 * after the first result that is not successful, and a file that cannot be opened ends the run at
 * once with an error that names its path.
 */
package com.ibm.websphere.personalization.publish.command.data;

import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.publish.PublishMessage;
import com.ibm.websphere.personalization.publish.command.CommandResult;
import com.ibm.websphere.personalization.publish.task.IPublishTaskInfo;
import com.ibm.websphere.personalization.publish.task.IUserInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Calendar;

/**
 * Sends previously exported system-view XML files to a target, each file as one chunk, in
 * order. Sending stops at the first chunk that is not successful.
 */
public class FileImportDataExecutor
	extends AbstractPublishDataExecutor
{
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor - All Rights reserved.";
	private static final Logger log = LogFactory.getLog( FileImportDataExecutor.class );

	/**
	 * The files in the order they are sent; an empty array sends nothing.
	 */
	private File[] _files = null;

	/**
	 * @param aFiles the files to send
	 * @see AbstractPublishDataExecutor#AbstractPublishDataExecutor(URL, PublishDataParameters, IPublishTaskInfo, IUserInfo, Calendar)
	 */
	public FileImportDataExecutor( URL aUrl,
			PublishDataParameters aParameters,
			IPublishTaskInfo aTaskInfo,
			IUserInfo aUserInfo,
			Calendar aStartTime,
			File[] aFiles )
	{
		super( aUrl, aParameters, aTaskInfo, aUserInfo, aStartTime );
		_files = aFiles;
	}

	/**
	 * Send the files one by one.
	 */
	protected CommandResult performRequest()
	{
		CommandResult result = CommandResult.SUCCESS;
		// The condition is tested before each file, so a failed POST for file 2 of 5 leaves files
		// 3 to 5 unsent and that failure is returned.
		for ( int i = 0; ( i < _files.length ) && CommandResult.SUCCESS.equals( result ); ++i )
		{
			if ( log.isDebugEnabled() )
			{
				log.debug( "performRequest", "sending file", _files[i] );
			}
			// Opened here and closed below, because postChunk reads the stream but leaves it open.
			InputStream in = null;
			try
			{
				in = new FileInputStream( _files[i] );
			}
			catch ( IOException ex )
			{
				// Files already sent stay sent; the run ends with this error and its file path.
				log.error( FileImportDataExecutor.class.getName(), "performRequest", "unable to read the file", ex );
				return new CommandResult( new PublishMessage( "publish.pznload.error.inputFileNotFound",
						new Object[] { _files[i].getPath() } ) );
			}
			try
			{
				result = postChunk( in );
			}
			finally
			{
				// Closing after every POST, even a failed one, keeps open file handles from
				// building up; a failed close is only logged and does not change the result.
				try
				{
					in.close();
				}
				catch ( IOException ex )
				{
					log.debug( "performRequest", "unable to close the file", ex );
				}
			}
		}
		// With no files this is still SUCCESS.
		return result;
	}
}
