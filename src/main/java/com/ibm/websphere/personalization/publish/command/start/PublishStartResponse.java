package com.ibm.websphere.personalization.publish.command.start;

import com.ibm.websphere.personalization.publish.command.AbstractPublishResponse;
import com.ibm.websphere.personalization.servlet.util.HttpRequestContext;

/**
 * The answer of the "publishStart" command: whether the target accepted the publish request,
 * in the <code>accepted</code> attribute.
 */
public class PublishStartResponse extends AbstractPublishResponse {
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor - All Rights reserved.";

    private boolean _accepted = false;

    public PublishStartResponse(HttpRequestContext requestContext) {
        super(requestContext);
    }

    /**
     * Set whether the publish request was accepted.
     */
    public void setPublishAccepted(boolean accepted) {
        _accepted = accepted;
    }

    protected void writeAttributes(StringBuffer buffer) {
        writeAttribute(buffer, "accepted", String.valueOf(_accepted));
    }
}
