package com.ibm.websphere.personalization.publish.command;

import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.servlet.command.CommandExecutionException;
import com.ibm.websphere.personalization.servlet.util.HttpRequestContext;
import com.ibm.websphere.personalization.util.PathUtil;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.http.HttpServletResponse;

/**
 * The XML answer of a publish servlet command:
 * <pre>
 * &lt;response status="success"&gt;
 *   &lt;argument&gt;message argument&lt;/argument&gt; ...
 * &lt;/response&gt;
 * </pre>
 * The status is "success" unless an error was set, then it is the error key, and the message
 * arguments follow as <code>argument</code> elements. Subclasses add their attributes and
 * elements through <code>writeAttributes</code> and <code>writeElements</code>.
 */
public abstract class AbstractPublishResponse
{
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor - All Rights reserved.";
	private static final Logger log = LogFactory.getLog( AbstractPublishResponse.class );

	private HttpRequestContext _context = null;
	private String _status = "success";
	private Object[] _arguments = null;

	/**
	 * Create the response of the request.
	 */
	protected AbstractPublishResponse( HttpRequestContext aContext )
	{
		_context = aContext;
	}

	/**
	 * The request and response this answer is written to.
	 */
	protected HttpRequestContext getRequestContext()
	{
		return _context;
	}

	/**
	 * Report an error instead of success.
	 * @param aKey the key of the error message
	 * @param aArguments the message arguments (may be null); each is written as its string value
	 */
	public void setError( String aKey, Object[] aArguments )
	{
		_status = aKey;
		_arguments = aArguments;
	}

	/**
	 * Write the answer to the servlet response.
	 */
	public void commit()
		throws CommandExecutionException
	{
		if ( log.isEntryExitEnabled() )
		{
			log.entering( AbstractPublishResponse.class.getName(), "commit", new Object[] { _status } );
		}
		StringBuffer document = new StringBuffer();
		document.append( "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" );
		document.append( "<response" );
		writeAttribute( document, "status", _status );
		writeAttributes( document );
		document.append( ">\n" );
		if ( _arguments != null )
		{
			for ( int i = 0; i < _arguments.length; ++i )
			{
				document.append( "  <argument>" );
				document.append( PathUtil.xmlEncodePath( String.valueOf( _arguments[i] ) ) );
				document.append( "</argument>\n" );
			}
		}
		writeElements( document );
		document.append( "</response>\n" );

		try
		{
			byte[] bytes = document.toString().getBytes( "UTF-8" );
			HttpServletResponse response = _context.getResponse();
			response.setStatus( HttpServletResponse.SC_OK );
			response.setContentType( "text/xml; charset=UTF-8" );
			response.setContentLength( bytes.length );
			OutputStream out = response.getOutputStream();
			out.write( bytes );
			out.flush();
		}
		catch ( IOException ex )
		{
			log.error( AbstractPublishResponse.class.getName(), "commit", "unable to write the response", ex );
			throw new CommandExecutionException( "Unable to write the response", ex );
		}
		if ( log.isEntryExitEnabled() )
		{
			log.exiting( AbstractPublishResponse.class.getName(), "commit" );
		}
	}

	/**
	 * Add attributes to the <code>response</code> element. Nothing by default.
	 */
	protected void writeAttributes( StringBuffer aBuffer )
	{
	}

	/**
	 * Add child elements to the <code>response</code> element, after the arguments. Nothing by
	 * default.
	 */
	protected void writeElements( StringBuffer aBuffer )
	{
	}

	/**
	 * Append <code> name="value"</code>, the value escaped; nothing for a null value.
	 */
	protected void writeAttribute( StringBuffer aBuffer, String aName, String aValue )
	{
		if ( aValue != null )
		{
			aBuffer.append( ' ' );
			aBuffer.append( aName );
			aBuffer.append( "=\"" );
			aBuffer.append( PathUtil.xmlEncodePath( aValue ) );
			aBuffer.append( '"' );
		}
	}
}
