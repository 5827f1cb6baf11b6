package com.ibm.websphere.personalization.publish.command;

import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.servlet.xml.MessageParser;
import com.ibm.websphere.personalization.servlet.xml.XmlObjectFactory;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Parse the response from a publish command into a status object.
 */
public abstract class AbstractPublishResponseParser
    extends MessageParser
{
	private static final String COPYRIGHT = "Licensed Materials - Property of Sample Vendor, " +
		"5724-E76 and 5724-E77, " +
		"(C) Copyright Sample Vendor 2001, 2004 - All Rights reserved. " +
		"US Government Users Restricted Rights - " +
		"Use, duplication or disclosure restricted by " +
		"GSA ADP Schedule Contract with Sample Vendor.";
	private static final Logger log = LogFactory.getLog( AbstractPublishResponseParser.class );

	protected static final String RESPONSE = "response";
	protected static final String ARGUMENT = "argument";

	/**
     * Constructor for the parsers.
     */
    public AbstractPublishResponseParser(XmlObjectFactory factory)
    {
        super( factory );
    }

	/**
     * Create a request status object.
     * @return The <code>AbstractCommandStatus</code> object that should be populated.
     */
    protected abstract AbstractCommandStatus createStatus();

	/**
	 * Parse the response from the input stream.
	 * @return The <code>AbstractCommandStatus</code> which describes the state of the request.
	 */
	public AbstractCommandStatus getStatus( InputStream is )
	{
        // The status is created before parsing so a parse failure can still be recorded on it.
        // Every path returns the object createStatus() gave, with a failure key set if parsing
        // threw.
        AbstractCommandStatus status = createStatus();
        try
        {
            parseMessage( is );
        }
		catch ( ParserConfigurationException ex )
		{
			// internal error
			log.debug( "getStatus", "parser configuration exception", ex );
			// A parser setup failure and a SAX failure both map to the same import key. Only I/O
			// failures are reported as communication errors.
			status.setFailure( "publish.error.unableToImport" );
		}
		catch ( SAXException ex )
		{
			// internal error
			log.debug( "getStatus", "sax exception", ex );
			status.setFailure( "publish.error.unableToImport" );
		}
		catch ( IOException ex )
		{
			// communication error
			log.debug( "getStatus", "io exception", ex );
			status.setFailure( "publish.error.communicationError" );
		}
        // Exceptions are logged at debug level and never rethrown, so callers must inspect the
        // returned status to detect a failure.
        return status;
	}
}
