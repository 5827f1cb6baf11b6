package com.ibm.websphere.personalization.publish.command.start;

import com.ibm.websphere.personalization.servlet.command.AbstractCommandParameters;
import com.ibm.websphere.personalization.servlet.command.InvalidArgumentException;
import com.ibm.websphere.personalization.servlet.util.HttpUrlConnectionWriter;
import com.ibm.websphere.personalization.servlet.util.UrlUtil;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

/**
 * The parameters of the "publishStart" command. The command itself has no parameter beyond
 * its name; the publish request settings (<code>PublishRequestInfoImpl</code>) are sent after it.
 */
public class PublishStartParameters extends AbstractCommandParameters {
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor - All Rights reserved.";

    /**
     * Parameters for a command to be sent.
     */
    public PublishStartParameters() {
    }

    /**
     * The parameters of a received command.
     */
    public PublishStartParameters(HttpServletRequest request) throws InvalidArgumentException {
        super(request);
    }

    /**
     * Write the "publishStart" command to the outgoing connection.
     * @see AbstractCommandParameters#writeToRequest(HttpUrlConnectionWriter)
     */
    public void writeToRequest(HttpUrlConnectionWriter writer) throws IOException {
        writer.writeParameter("svCmd", "publishStart");
    }

    /**
     * Write the "publishStart" command to the buffer.
     * @see AbstractCommandParameters#writeToRequest(StringBuffer)
     */
    public void writeToRequest(StringBuffer buffer) throws IOException {
        UrlUtil.addParameter("svCmd", "publishStart", buffer);
    }

    public String toString() {
        return "[PublishStartParameters]";
    }
}
