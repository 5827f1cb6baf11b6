package com.ibm.websphere.personalization.publish.command;

import com.ibm.websphere.personalization.servlet.xml.XmlObjectFactory;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

/**
 * Parse the answer of a publish command: the <code>status</code> attribute of the
 * <code>response</code> element and the texts of its <code>argument</code> elements.
 * A status other than "success" becomes the failure key, the arguments its message arguments.
 */
public class PublishResponseParser
	extends AbstractPublishResponseParser
{
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor - All Rights reserved.";

	protected static final String STATUS = "status";
	protected static final String SUCCESS = "success";

	/** the status being filled by the current parse */
	private AbstractCommandStatus _status = null;
	/** the status attribute of the response element; null until it is read */
	private String _responseStatus = null;
	/** the argument texts read so far */
	private List _arguments = null;
	/** the text of the argument being read; null outside an argument */
	private StringBuffer _text = null;

	/**
	 * Constructor for the parser.
	 */
	public PublishResponseParser( XmlObjectFactory factory )
	{
		super( factory );
	}

	/**
	 * Create the status and keep it, so the parse can fill it.
	 */
	protected AbstractCommandStatus createStatus()
	{
		_status = new PublishCommandStatus();
		_responseStatus = null;
		_arguments = new ArrayList();
		_text = null;
		return _status;
	}

	/**
	 * Read further attributes of the <code>response</code> element. Nothing by default.
	 * @param aAttributes the attributes of the response element
	 * @param aStatus the status being filled
	 */
	protected void readResponseAttributes( Attributes aAttributes, AbstractCommandStatus aStatus )
	{
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.ContentHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
	public void startElement( String uri, String localName, String qName, Attributes attributes )
	{
		if ( RESPONSE.equals( qName ) )
		{
			_responseStatus = attributes.getValue( STATUS );
			readResponseAttributes( attributes, _status );
		}
		else if ( ARGUMENT.equals( qName ) )
		{
			_text = new StringBuffer();
		}
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.ContentHandler#characters(char[], int, int)
	 */
	public void characters( char[] ch, int start, int length )
	{
		if ( _text != null )
		{
			_text.append( ch, start, length );
		}
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.ContentHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
	 */
	public void endElement( String uri, String localName, String qName )
	{
		if ( ARGUMENT.equals( qName ) && ( _text != null ) )
		{
			_arguments.add( _text.toString() );
			_text = null;
		}
	}

	/**
	 * Set the failure once the whole answer is read. An answer without a response status is
	 * not an answer of the publish servlet.
	 */
	public void endDocument()
	{
		if ( _responseStatus == null )
		{
			_status.setFailure( "publish.error.communicationError" );
		}
		else if ( !SUCCESS.equals( _responseStatus ) )
		{
			_status.setFailure( _responseStatus, _arguments.toArray() );
		}
	}
}
