/*
 * Runs one publish to a remote target in three HTTP phases (start, data transfer, commit) and
 * reports each step through the IModifiablePublishTaskStatus given to the constructor. run builds
 * a PublishDispatchInfo from the status's task and user info to find the target URL. It then sends
 * the start command and reuses the cookies that command returns for the data and commit commands.
 * A rejected phase marks the task failed with that phase's result message and returns before later
 * phases run. A RuntimeException in any phase is logged and recorded as an unknown failure, and
 * release cancels the task and drops the status reference.
 */
package com.ibm.websphere.personalization.publish.task;

import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.publish.PublishMessage;
import com.ibm.websphere.personalization.publish.command.commit.PublishCommitExecutor;
import com.ibm.websphere.personalization.publish.command.commit.PublishCommitParameters;
import com.ibm.websphere.personalization.publish.command.data.AbstractPublishDataExecutor;
import com.ibm.websphere.personalization.publish.command.data.CmExportDataExecutor;
import com.ibm.websphere.personalization.publish.command.data.PublishDataParameters;
import com.ibm.websphere.personalization.publish.command.start.PublishStartExecutor;
import com.ibm.websphere.personalization.publish.command.start.PublishStartParameters;

import java.net.URL;
import java.util.Calendar;
import java.util.Date;

/**
 * This class represents an individual publish to a remote target.
 */
public class HttpPublishTask implements IPublishTask
{
    /** Copyright */
    private static final String COPYRIGHT =
        "Licensed Materials - Property of IBM, 5724-E76 and 5724-E77, " +
        "(C) Copyright IBM Corp. 2001, 2004 - All Rights reserved. " +
        "US Government Users Restricted Rights - Use, duplication or " +
        "disclosure restricted by GSA ADP Schedule Contract with IBM Corp." ;
    
    /** Trace facility */
    private static final Logger log = LogFactory.getLog(HttpPublishTask.class);
    
    /** Status object tracks the task's status */
    private IModifiablePublishTaskStatus _status = null;

    /**
     * Constructs a publish task.  Requires an IModifiablePublishTaskStatus object.
     * 
     * @param status the object representing this task's state.
     */
    public HttpPublishTask(IModifiablePublishTaskStatus status)
    {
        // Every method dereferences _status, so a missing status is rejected here instead of
        // surfacing later as a failure inside run.
        if (status == null)
            throw new IllegalArgumentException("Task must be created with a status object");
        
        _status = status;
    }
    
    /** @see com.ibm.websphere.personalization.publish.task.IPublishTask#getStatus() */
    public IPublishTaskStatus getStatus()
    {
        return _status;
    }

    /** @see com.ibm.websphere.personalization.publish.task.IPublishTask#release() */
    public void release()
    {
        // After a first release _status is null, so this guard lets release be called again
        // without dereferencing null.
        if (_status != null)
        {
            // With MultithreadedPublishTaskStatus this sets the cancelled state unconditionally,
            // so even a task that already completed or failed ends up reported as cancelled.
            _status.taskCancelled(Calendar.getInstance().getTime(),
                                  new PublishMessage("publish.error.taskTerminated", null));
        }
        
        // From here on getStatus returns null.
        _status = null;
    }

    /** @see com.ibm.websphere.personalization.publish.task.IPublishTask#run() */
    public void run()
    {
        if (log.isEntryExitEnabled()) log.entering(HttpPublishTask.class.getName(), "run", new Object[0]);
        try
        {
            // A single Calendar is captured and its instant is shared: it is the start time, goes
            // into the start request info and is passed to the data executor, so every phase
            // carries the same timestamp.
            Calendar now = Calendar.getInstance();
            _status.taskStarted(now.getTime(),
                                new PublishMessage("publish.message.locatingTarget", null));
            String ltpaCookie = null;
            
            PublishDispatchInfo info = null;
            try
            {
                // PublishDispatchInfo checks that the task is complete; if not, the task fails
                // before any request is sent.
                info = new PublishDispatchInfo(_status.getTaskInfo(),
                                               _status.getUserInfo());
            }
            catch (InvalidTaskException e)
            {
                log.debug("run", "The supplied task was not complete", e);
                // The failure message takes the exception's own PublishMessage as its single
                // parameter, so the specific reason stays visible in the status.
                publishFailed("publish.error.task.invalidTask_S", new Object [] {e.getPublishMessage()});
                return;
            }
            // This one URL is the endpoint for the start, data and commit commands alike.
            URL targetUrl = info.getTargetUrl();
            
            /** If logged in with LTPA cookie, pass on to target system */
            if (_status.getUserInfo().getLtpaToken() != null)
                ltpaCookie = "LtpaToken=" + _status.getUserInfo().getLtpaToken();
            
            //---- Initiate the publish request
            if (log.isDebugEnabled()) log.debug("run", "sending publish start command");
            String remoteUser = _status.getTaskInfo().getRemoteUser();
            // A null or whitespace-only remote user, for example "  ", falls back to the task
            // owner's id.
            if ((remoteUser == null) || (remoteUser.trim().length() == 0))
                remoteUser = _status.getTaskInfo().getOwnerId();
            PublishStartParameters startParams = new PublishStartParameters();
            PublishStartExecutor startRequest =
                new PublishStartExecutor(targetUrl,
                                         startParams,
                                         info.getPublishRequestInfo(_status.getTaskId(),
                                                                    remoteUser,
                                                                    now));
            // Each of the three executors gets the task info as authentication, so every request
            // is authorized the same way.
            startRequest.setAuthentication(_status.getTaskInfo());
            // ltpaCookie is null when the user has no LTPA token, so the start command then goes
            // out without that cookie.
            startRequest.setCookies(ltpaCookie);
            startRequest.execute();
            // Read before the success check; the data and commit commands send these returned
            // cookies rather than ltpaCookie, which ties them to the session the start command
            // opened.
            String cookies = startRequest.getCookies();
            // abort if transfer failed
            if (!startRequest.isSuccessful())
            {
                // Each rejected phase records its own message key, with the target's result
                // message as the parameter, then returns so no later phase runs.
                publishFailed("publish.error.task.startRequestRejected_S",
                              new Object [] {startRequest.getResult().getMessage()});
                return;
            }
            if (log.isDebugEnabled()) log.debug("run", "end sending publish start command");
            // Only the status message changes here; the state stays running until a later success
            // or failure.
            _status.taskMessage(getCurrentTime(),
                                new PublishMessage("publish.message.requestAccepted", null));
            
            //---- Send the data to the server.
            if (log.isDebugEnabled()) log.debug("run", "sending data");
            PublishDataParameters dataParams = new PublishDataParameters();
            // The data and commit commands carry the same task id as the start request, which is
            // how the target matches them to the started publish.
            dataParams.setTaskId(_status.getTaskId());
            dataParams.setTargetPath(_status.getTaskInfo().getPublishTargetPath());

            // CmExportDataExecutor receives the task and user info plus the shared start instant.
            AbstractPublishDataExecutor sendData = new CmExportDataExecutor(
                    targetUrl,
                dataParams,
                _status.getTaskInfo(),
                _status.getUserInfo(),
                now);
            sendData.setAuthentication(_status.getTaskInfo());
            sendData.setCookies(cookies);
            sendData.execute();
            // abort if transfer failed
            if (log.isDebugEnabled()) log.debug("run", "data sent");
            if (!sendData.isSuccessful())
            {
                log.debug("run", "couldn't send data");
                publishFailed("publish.error.task.unableToSendData_S",
                              new Object [] {sendData.getResult().getMessage()});
                return;
            }
            if (log.isDebugEnabled()) log.debug("run", "end sending data");
            
            //---- Update the status on the source
            _status.taskMessage(getCurrentTime(),
                                new PublishMessage("publish.message.commitPublish", null));
            
            //---- Commit the publish.
            if (log.isDebugEnabled()) log.debug("run", "request commit on server");
            // The commit uses the same task id and the commit action; the executor only needs the
            // URL and these parameters.
            PublishCommitParameters commitParams = new PublishCommitParameters();
            commitParams.setTaskId(_status.getTaskId());
            commitParams.setCommitAction();
            
            PublishCommitExecutor commitRequest = new PublishCommitExecutor(
                    targetUrl,
                commitParams);
            commitRequest.setAuthentication(_status.getTaskInfo());
            commitRequest.setCookies(cookies);
            commitRequest.execute();
            if (commitRequest.isSuccessful())
            {
                publishSuccessful();
            }
            else
            {
                // Commit rejection is written straight to the status, leaving the task failed with
                // the target's commit message.
                _status.taskFailed(getCurrentTime(),
                                   new PublishMessage("publish.error.task.unableToCommit_S",
                                                  new Object [] {commitRequest.getResult().getMessage()}));
            }
            if (log.isDebugEnabled()) log.debug("run", "end request commit on server");
        } catch (RuntimeException e)
        {
            // Any runtime failure in any phase lands here; the stack trace goes only to the log
            // and the status gets the generic unknown-error message.
            log.error(HttpPublishTask.class.getName(),
                      "run",
                      "unexpected exception", e);
            publishFailed("publish.error.unknown", null);
        }
        // Runs after normal completion and after the catch, but the early returns above leave
        // without this exit trace.
        if (log.isEntryExitEnabled()) log.exiting(HttpPublishTask.class.getName(), "run");
    }

    /**
     * Indicates that the task has succeeded.
     */
    protected void publishSuccessful()
    {
        // Protected, so a subclass can change how success is reported; run calls it only after the
        // commit succeeds.
        _status.taskCompleted(getCurrentTime(),
                              new PublishMessage("publish.message.succeeded", null));
    }

    /**
     * Indicates that the task has failed.
     * 
     * @param messageKey the key of a message describing the problem
     * @param messageParams the message parameters (may be null)
     */
    protected void publishFailed(String messageKey, Object [] messageParams)
    {
        // messageParams is passed through unchanged, so null is allowed for messages that take no
        // parameters.
        _status.taskFailed(getCurrentTime(),
                           new PublishMessage(messageKey, messageParams));
    }

    /**
     * Gets the system's current time.
     * 
     * @return the current time.
     */
    protected Date getCurrentTime()
    {
        // Protected, so a subclass can supply a different clock for all the status timestamps
        // except the start and cancel times, which come from Calendar.
        return new Date(System.currentTimeMillis());
    }
}
