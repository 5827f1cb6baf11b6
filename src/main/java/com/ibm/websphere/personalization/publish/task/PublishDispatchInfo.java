package com.ibm.websphere.personalization.publish.task;

import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.publish.request.PublishRequestInfoImpl;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;

/**
 * What a source task needs to dispatch a publish to its target: the URL of the target publish
 * servlet and the request info sent with the start command.
 */
public class PublishDispatchInfo {
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor - All Rights reserved.";

    private static final Logger log = LogFactory.getLog(PublishDispatchInfo.class);

    private IPublishTaskInfo _taskInfo  = null;
    private URL              _targetUrl = null;

    /**
     * Creates the dispatch info of a task.
     *
     * @param taskInfo the task to dispatch
     * @param userInfo the user who asked for the task
     * @throws InvalidTaskException if the task has no target URL or its URL is malformed
     */
    public PublishDispatchInfo(IPublishTaskInfo taskInfo, IUserInfo userInfo)
            throws InvalidTaskException {
        if (log.isEntryExitEnabled()) {
            log.entering(PublishDispatchInfo.class.getName(), "PublishDispatchInfo",
                new Object[] {taskInfo, userInfo});
        }

        _taskInfo = taskInfo;

        String targetUrl = taskInfo.getPublishTargetUrl();

        // Without a target there is nobody to send the publish to, so the task is incomplete.
        if (targetUrl == null || targetUrl.trim().length() == 0) {
            log.debug("PublishDispatchInfo", "no publish target URL");
            throw new InvalidTaskException("publish.error.cannotFindPublishTarget");
        }

        try {
            _targetUrl = new URL(targetUrl);
        } catch (MalformedURLException ex) {
            log.debug("PublishDispatchInfo", "malformed publish target URL", ex);
            throw new InvalidTaskException("publish.error.cannotFindPublishTarget");
        }

        if (log.isEntryExitEnabled()) {
            log.exiting(PublishDispatchInfo.class.getName(), "PublishDispatchInfo");
        }
    }

    /**
     * @return the URL of the target publish servlet
     */
    public URL getTargetUrl() {
        return _targetUrl;
    }

    /**
     * Creates the request info that the start command sends to the target. It carries the
     * target workspace, target repository and delete mode of the task.
     *
     * @param taskId the id of the task, used as the id of the request on the target
     * @param remoteUser the user who owns the request on the target
     * @param start the start time of the publish, from which smart deletion works
     * @return a new request info
     */
    public PublishRequestInfoImpl getPublishRequestInfo(String taskId, String remoteUser,
            Calendar start) {
        PublishRequestInfoImpl result = new PublishRequestInfoImpl();

        result.setTargetWorkspace(_taskInfo.getPublishTargetWorkspace());
        result.setTargetRepository(_taskInfo.getPublishTargetRepository());
        result.setDeleteMode(_taskInfo.getDeleteMode());
        result.setTaskId(taskId);
        result.setPublishStartTime(start);
        result.setOwnerId(remoteUser);

        if (log.isDebugEnabled()) {
            log.debug("getPublishRequestInfo", "request info", result);
        }

        return result;
    }
}
