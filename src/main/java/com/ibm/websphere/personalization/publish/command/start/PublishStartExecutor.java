package com.ibm.websphere.personalization.publish.command.start;

import com.ibm.websphere.personalization.publish.command.AbstractPublishExecutor;
import com.ibm.websphere.personalization.publish.command.AbstractPublishResponseParser;
import com.ibm.websphere.personalization.publish.request.PublishRequestInfoImpl;
import com.ibm.websphere.personalization.servlet.util.HttpUrlConnectionWriter;
import com.ibm.websphere.personalization.servlet.xml.XmlObjectFactory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the publish servlet of a target to accept a publish request. The form body holds the
 * "publishStart" command followed by the publish request settings. The command succeeds only
 * when the target accepts the request.
 */
public class PublishStartExecutor extends AbstractPublishExecutor {
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor - All Rights reserved.";

    private PublishStartParameters _parameters  = null;
    private PublishRequestInfoImpl _requestInfo = null;

    /**
     * @param url the URL of the target's publish servlet
     * @param parameters the command parameters
     * @param requestInfo the settings of the publish request
     */
    public PublishStartExecutor(URL url, PublishStartParameters parameters, PublishRequestInfoImpl requestInfo) {
        super(url);
        _parameters  = parameters;
        _requestInfo = requestInfo;
    }

    protected void writeRequest(HttpURLConnection connection) throws IOException {
        HttpUrlConnectionWriter writer = new HttpUrlConnectionWriter(connection);
        _parameters.writeToRequest(writer);
        _requestInfo.writeToRequest(writer);
        writer.close();
    }

    protected AbstractPublishResponseParser createParser() {
        return new PublishStartResponseParser(new XmlObjectFactory());
    }
}
