package com.ibm.websphere.personalization.publish.command;

import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.publish.task.IPublishTaskInfo;
import com.ibm.websphere.personalization.servlet.xml.XmlObjectFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Base64;

/**
 * Sends a publish command to the publish servlet of a target over HTTP and records the result.
 * The command is a POST; the subclass writes its body. The answer is mapped to a
 * <code>CommandResult</code>: no answer gives <code>UNABLE_TO_CONNECT</code>, 401
 * <code>NOT_AUTHORIZED</code>, 404 <code>SERVLET_NOT_FOUND</code>, any other code but 200
 * <code>HTTP_ERROR</code>, and 200 the status parsed from the answer.
 */
public abstract class AbstractPublishExecutor
{
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor - All Rights reserved.";
	private static final Logger log = LogFactory.getLog( AbstractPublishExecutor.class );

	private URL _url = null;
	private String _remoteUser = null;
	private String _remotePassword = null;
	private String _cookies = null;
	private CommandResult _result = null;

	/**
	 * Create an executor for the publish servlet at the URL.
	 */
	protected AbstractPublishExecutor( URL aUrl )
	{
		_url = aUrl;
	}

	/**
	 * The URL of the publish servlet.
	 */
	protected URL getUrl()
	{
		return _url;
	}

	/**
	 * Use HTTP basic authentication with the remote user and password of the task. Nothing is
	 * sent when the task has no remote user.
	 */
	public void setAuthentication( IPublishTaskInfo aTaskInfo )
	{
		_remoteUser = aTaskInfo.getRemoteUser();
		_remotePassword = aTaskInfo.getRemotePassword();
	}

	/**
	 * Set the cookies sent with the command (<code>name=value; ...</code>), or null for none.
	 */
	public void setCookies( String aCookies )
	{
		_cookies = aCookies;
	}

	/**
	 * The cookies set by the last answer, or the cookies sent when the answer set none.
	 */
	public String getCookies()
	{
		return _cookies;
	}

	/**
	 * Send the command and record its result.
	 */
	public void execute()
	{
		if ( log.isEntryExitEnabled() )
		{
			log.entering( AbstractPublishExecutor.class.getName(), "execute", new Object[] { _url } );
		}
		_result = performRequest();
		if ( log.isEntryExitEnabled() )
		{
			log.exiting( AbstractPublishExecutor.class.getName(), "execute", _result );
		}
	}

	/**
	 * Was the command carried out successfully? False before <code>execute</code>.
	 */
	public boolean isSuccessful()
	{
		return CommandResult.SUCCESS.equals( getResult() );
	}

	/**
	 * The result of the command, or null before <code>execute</code>.
	 */
	public CommandResult getResult()
	{
		return _result;
	}

	/**
	 * Carry out the command. By default one POST to the servlet URL.
	 * @return the result of the command
	 */
	protected CommandResult performRequest()
	{
		return send( getUrl() );
	}

	/**
	 * Write the request (headers and body) to the opened connection.
	 */
	protected abstract void writeRequest( HttpURLConnection aConnection )
		throws IOException;

	/**
	 * Create the parser for the answer.
	 */
	protected AbstractPublishResponseParser createParser()
	{
		return new PublishResponseParser( new XmlObjectFactory() );
	}

	/**
	 * POST the request to the URL and turn the answer into a result. The cookies of the answer
	 * are recorded.
	 */
	protected CommandResult send( URL aUrl )
	{
		HttpURLConnection connection = null;
		int responseCode = 0;
		try
		{
			connection = (HttpURLConnection) aUrl.openConnection();
			connection.setRequestMethod( "POST" );
			connection.setDoOutput( true );
			connection.setUseCaches( false );
			if ( _remoteUser != null )
			{
				String password = ( _remotePassword != null ) ? _remotePassword : "";
				String credentials = Base64.getEncoder().encodeToString(
					( _remoteUser + ":" + password ).getBytes( "ISO-8859-1" ) );
				connection.setRequestProperty( "Authorization", "Basic " + credentials );
			}
			if ( _cookies != null )
			{
				connection.setRequestProperty( "Cookie", _cookies );
			}
			writeRequest( connection );
			responseCode = connection.getResponseCode();
		}
		catch ( IOException ex )
		{
			// ConnectException, UnknownHostException and any failure before an answer
			log.debug( "send", "unable to connect", ex );
			return CommandResult.UNABLE_TO_CONNECT;
		}
		if ( log.isDebugEnabled() )
		{
			log.debug( "send", "response code", Integer.valueOf( responseCode ) );
		}
		readCookies( connection );

		CommandResult result = null;
		if ( responseCode == HttpURLConnection.HTTP_OK )
		{
			InputStream in = null;
			try
			{
				in = connection.getInputStream();
				result = new CommandResult( createParser().getStatus( in ) );
			}
			catch ( IOException ex )
			{
				log.debug( "send", "unable to read the answer", ex );
				result = CommandResult.HTTP_ERROR;
			}
			finally
			{
				if ( in != null )
				{
					try
					{
						in.close();
					}
					catch ( IOException ex )
					{
						log.debug( "send", "unable to close the answer", ex );
					}
				}
			}
		}
		else if ( responseCode == HttpURLConnection.HTTP_UNAUTHORIZED )
		{
			result = CommandResult.NOT_AUTHORIZED;
		}
		else if ( responseCode == HttpURLConnection.HTTP_NOT_FOUND )
		{
			result = CommandResult.SERVLET_NOT_FOUND;
		}
		else
		{
			result = CommandResult.HTTP_ERROR;
		}
		connection.disconnect();
		if ( log.isDebugEnabled() )
		{
			log.debug( "send", "result", result );
		}
		return result;
	}

	/**
	 * Keep the <code>name=value</code> parts of the Set-Cookie headers of the answer, joined by
	 * "; ". The cookies already held are kept when the answer sets none.
	 */
	private void readCookies( HttpURLConnection aConnection )
	{
		StringBuffer cookies = new StringBuffer();
		String value = null;
		for ( int i = 0; ( value = aConnection.getHeaderField( i ) ) != null; ++i )
		{
			String key = aConnection.getHeaderFieldKey( i );
			if ( "Set-Cookie".equalsIgnoreCase( key ) )
			{
				int end = value.indexOf( ';' );
				String cookie = ( ( end >= 0 ) ? value.substring( 0, end ) : value ).trim();
				if ( cookie.length() > 0 )
				{
					if ( cookies.length() > 0 )
					{
						cookies.append( "; " );
					}
					cookies.append( cookie );
				}
			}
		}
		if ( cookies.length() > 0 )
		{
			_cookies = cookies.toString();
		}
	}
}
