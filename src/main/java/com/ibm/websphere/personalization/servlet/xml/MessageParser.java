package com.ibm.websphere.personalization.servlet.xml;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses an XML message with itself as the SAX handler; subclasses handle
 * the elements.
 */
public class MessageParser extends DefaultHandler {

	private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor - All Rights reserved.";

	/** creates the parsers */
	private XmlObjectFactory _factory = null;

	/**
	 * @param factory creates the parsers
	 */
	public MessageParser(final XmlObjectFactory factory) {
		_factory = factory;
	}

	/**
	 * @return the factory that creates the parsers
	 */
	protected XmlObjectFactory getFactory() {
		return _factory;
	}

	/**
	 * Parses a message.
	 * @param in the message
	 * @throws ParserConfigurationException the parser cannot be configured
	 * @throws SAXException the message is not well-formed, or a handler method failed
	 * @throws IOException the message cannot be read
	 */
	public void parseMessage(final InputStream in)
		throws ParserConfigurationException, SAXException, IOException {
		getFactory().newSAXParser().parse(in, this);
	}
}
