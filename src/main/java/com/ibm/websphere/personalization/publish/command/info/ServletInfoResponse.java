package com.ibm.websphere.personalization.publish.command.info;

import com.ibm.websphere.personalization.publish.command.AbstractPublishResponse;
import com.ibm.websphere.personalization.servlet.util.HttpRequestContext;

/**
 * The answer of the "servletInfo" command: a successful answer shows that the servlet is there.
 */
public class ServletInfoResponse extends AbstractPublishResponse {
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor - All Rights reserved.";

    public ServletInfoResponse(HttpRequestContext requestContext) {
        super(requestContext);
    }
}
