/*
 * Holds the servletInfo command, which carries only its name. Both writers emit the single pair
 * svCmd=servletInfo, one into a connection body and one into a query string buffer.
 */
package com.ibm.websphere.personalization.publish.command.info;

import com.ibm.websphere.personalization.servlet.command.AbstractCommandParameters;
import com.ibm.websphere.personalization.servlet.command.InvalidArgumentException;
import com.ibm.websphere.personalization.servlet.util.HttpUrlConnectionWriter;
import com.ibm.websphere.personalization.servlet.util.UrlUtil;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

/**
 * The parameters of the "servletInfo" command. The command has no parameter beyond its name.
 */
public class ServletInfoParameters extends AbstractCommandParameters {
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor - All Rights reserved.";

    public ServletInfoParameters(HttpServletRequest request) throws InvalidArgumentException {
        super(request);
    }

    /**
     * No pair other than the command name is written.
     */
    public void writeToRequest(HttpUrlConnectionWriter writer) throws IOException {
        writer.writeParameter("svCmd", "servletInfo");
    }

    /**
     * The same single pair, added to a query string for callers that put the command in the URL.
     */
    public void writeToRequest(StringBuffer buffer) throws IOException {
        UrlUtil.addParameter("svCmd", "servletInfo", buffer);
    }

    public String toString() {
        return "[ServletInfoParameters]";
    }
}
