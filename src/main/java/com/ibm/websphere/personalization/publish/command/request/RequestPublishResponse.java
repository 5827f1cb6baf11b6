package com.ibm.websphere.personalization.publish.command.request;

import com.ibm.websphere.personalization.publish.command.AbstractPublishResponse;
import com.ibm.websphere.personalization.servlet.util.HttpRequestContext;

/**
 * The answer of the "requestPublish" command: the id of the started task, in the
 * <code>taskId</code> attribute.
 */
public class RequestPublishResponse extends AbstractPublishResponse {
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor - All Rights reserved.";

    private String _taskId = null;

    public RequestPublishResponse(HttpRequestContext requestContext) {
        super(requestContext);
    }

    /**
     * Set the id of the started task.
     */
    public void setTaskId(String taskId) {
        _taskId = taskId;
    }

    protected void writeAttributes(StringBuffer buffer) {
        writeAttribute(buffer, "taskId", _taskId);
    }
}
