package com.ibm.websphere.personalization.publish.command.query;

import com.ibm.websphere.personalization.publish.command.AbstractPublishResponse;
import com.ibm.websphere.personalization.publish.task.IPublishTaskStatus;
import com.ibm.websphere.personalization.servlet.command.DisplayType;
import com.ibm.websphere.personalization.servlet.util.HttpRequestContext;

import java.util.Locale;

/**
 * The answer of the "queryPublish" command: the <code>activeTask</code> and <code>showAll</code>
 * attributes and one element per task status,
 * <code>&lt;task id="..." state="..." start="millis" finish="millis" message="..."/&gt;</code>,
 * the message in the locale of the request. Only the XML display exists.
 */
public class QueryPublishResponse extends AbstractPublishResponse {
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor - All Rights reserved.";

    private String                _activeTask = null;
    private boolean               _showAll    = false;
    private IPublishTaskStatus [] _tasks      = null;

    /**
     * @param requestContext the request and response
     * @param displayType how the answer is shown (XML)
     */
    public QueryPublishResponse(HttpRequestContext requestContext, DisplayType displayType) {
        super(requestContext);
    }

    public void setActiveTask(String taskId) {
        _activeTask = taskId;
    }

    public void setShowAll(boolean showAll) {
        _showAll = showAll;
    }

    public void setTaskStatus(IPublishTaskStatus [] tasks) {
        _tasks = tasks;
    }

    /**
     * Show one task; null shows none.
     */
    public void setTaskStatus(IPublishTaskStatus task) {
        _tasks = (task != null) ? new IPublishTaskStatus [] {task} : null;
    }

    protected void writeAttributes(StringBuffer buffer) {
        writeAttribute(buffer, "activeTask", _activeTask);
        writeAttribute(buffer, "showAll", String.valueOf(_showAll));
    }

    protected void writeElements(StringBuffer buffer) {
        if (_tasks == null) {
            return;
        }
        Locale locale = getRequestContext().getRequest().getLocale();
        if (locale == null) {
            locale = Locale.getDefault();
        }
        for (int i = 0; i < _tasks.length; ++i) {
            IPublishTaskStatus task = _tasks[i];
            buffer.append("  <task");
            writeAttribute(buffer, "id", task.getTaskId());
            writeAttribute(buffer, "state", String.valueOf(task.getStatus()));
            if (task.getStartTime() != null) {
                writeAttribute(buffer, "start", String.valueOf(task.getStartTime().getTime()));
            }
            if (task.getFinishTime() != null) {
                writeAttribute(buffer, "finish", String.valueOf(task.getFinishTime().getTime()));
            }
            writeAttribute(buffer, "message", task.getStatusMessage(locale));
            buffer.append("/>\n");
        }
    }
}
