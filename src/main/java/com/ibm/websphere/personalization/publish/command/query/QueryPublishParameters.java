/*
 * Reads the queryPublish command from an incoming request and writes it out again for a request to
 * another server. Each value is read once in the constructor through findParameter, so blank
 * values become null. The two writeToRequest methods emit the same four pairs in the same order,
 * one into a connection body and one into a query string.
 */
package com.ibm.websphere.personalization.publish.command.query;

import com.ibm.websphere.personalization.servlet.command.AbstractCommandParameters;
import com.ibm.websphere.personalization.servlet.command.DisplayType;
import com.ibm.websphere.personalization.servlet.command.InvalidArgumentException;
import com.ibm.websphere.personalization.servlet.util.HttpUrlConnectionWriter;
import com.ibm.websphere.personalization.servlet.util.UrlUtil;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

/**
 * The parameters of the "queryPublish" command: the task to show (<code>taskId</code>),
 * whether to show all tasks (<code>showAll=true</code>) and the task to clear
 * (<code>clrTaskId</code>). Blank values are absent. The answer is always XML.
 */
public class QueryPublishParameters extends AbstractCommandParameters {
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor - All Rights reserved.";

    private String  _taskId      = null;
    private boolean _showAll     = false;
    private String  _clearTaskId = null;

    public QueryPublishParameters(HttpServletRequest request) throws InvalidArgumentException {
        super(request);
        _taskId      = findParameter(request, "taskId");
        // Only the exact string true turns this on; TRUE, " true", 1 or an absent value all leave
        // it false.
        _showAll     = "true".equals(findParameter(request, "showAll"));
        _clearTaskId = findParameter(request, "clrTaskId");
    }

    /**
     * The value of the parameter; null when it is absent or blank.
     */
    protected String findParameter(HttpServletRequest request, String name) {
        String value = request.getParameter(name);
        // A value of only whitespace, such as three spaces, counts as absent; any other value is
        // returned untrimmed.
        if (value != null && value.trim().length() == 0) {
            value = null;
        }
        return value;
    }

    public String getTaskId() {
        return _taskId;
    }

    public boolean showAllTasks() {
        return _showAll;
    }

    /**
     * True whenever a non-blank taskId arrived, whatever showAll holds, so both can be true at
     * once.
     */
    public boolean showSingleTask() {
        return _taskId != null;
    }

    public String getClearTaskId() {
        return _clearTaskId;
    }

    /**
     * The answer is XML whatever the request asked for.
     */
    public DisplayType getDisplayType() {
        return DisplayType.SHOW_XML;
    }

    public void writeToRequest(HttpUrlConnectionWriter writer) throws IOException {
        writer.writeParameter("svCmd", "queryPublish");
        writer.writeParameter("taskId", _taskId);
        // showAll is always written as true or false, while taskId and clrTaskId may be null when
        // they were absent.
        writer.writeParameter("showAll", String.valueOf(_showAll));
        writer.writeParameter("clrTaskId", _clearTaskId);
    }

    public void writeToRequest(StringBuffer buffer) throws IOException {
        UrlUtil.addParameter("svCmd", "queryPublish", buffer);
        UrlUtil.addParameter("taskId", _taskId, buffer);
        UrlUtil.addParameter("showAll", String.valueOf(_showAll), buffer);
        UrlUtil.addParameter("clrTaskId", _clearTaskId, buffer);
    }

    public String toString() {
        StringBuffer b = new StringBuffer();

        b.append("[QueryPublishParameters");
        // A null field appears as the word null, for example taskId=null.
        b.append(" taskId="); b.append(_taskId);
        b.append(" showAll="); b.append(_showAll);
        b.append(" clearTaskId="); b.append(_clearTaskId);
        b.append("]");

        return b.toString();
    }
}
