package com.ibm.websphere.personalization.publish.command.start;

import com.ibm.websphere.personalization.publish.command.AbstractCommandStatus;
import com.ibm.websphere.personalization.publish.command.PublishResponseParser;
import com.ibm.websphere.personalization.servlet.xml.XmlObjectFactory;

import org.xml.sax.Attributes;

/**
 * Parse the answer of the "publishStart" command. A successful answer that does not accept the
 * request is the failure <code>publish.error.taskAcceptFailure</code>.
 */
public class PublishStartResponseParser extends PublishResponseParser {
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor - All Rights reserved.";

    public PublishStartResponseParser(XmlObjectFactory factory) {
        super(factory);
    }

    protected void readResponseAttributes(Attributes attributes, AbstractCommandStatus status) {
        if (SUCCESS.equals(attributes.getValue(STATUS))
            && !"true".equals(attributes.getValue("accepted"))) {
            status.setFailure("publish.error.taskAcceptFailure");
        }
    }
}
