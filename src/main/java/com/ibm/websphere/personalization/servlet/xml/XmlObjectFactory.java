package com.ibm.websphere.personalization.servlet.xml;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

/**
 * Creates the XML parsers. The parsers are not namespace aware.
 */
public class XmlObjectFactory {

	private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor - All Rights reserved.";

	/**
	 * Creates a SAX parser.
	 * @return a new parser
	 * @throws ParserConfigurationException the parser cannot be configured
	 * @throws SAXException the parser cannot be created
	 */
	public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
		final SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(false);
		factory.setValidating(false);
		return factory.newSAXParser();
	}
}
