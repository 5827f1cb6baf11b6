/*
 * Loads previously exported files into a target system, using the same start, data transfer and
 * commit sequence as HttpPublishTask. Here the target URL and start request info come from
 * PublishSettings rather than a dispatch lookup. The data phase sends the settings' import files
 * through FileImportDataExecutor. The start command is sent without any cookie, and the cookies it
 * returns are reused for the data and commit commands. Each outcome is written directly to the
 * IModifiablePublishTaskStatus: a rejected phase fails the task and returns, and a
 * RuntimeException is logged and recorded as an unknown failure.
 */
package com.ibm.websphere.personalization.publish.task;

import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.publish.PublishMessage;
import com.ibm.websphere.personalization.publish.cli.PublishSettings;
import com.ibm.websphere.personalization.publish.command.commit.PublishCommitExecutor;
import com.ibm.websphere.personalization.publish.command.commit.PublishCommitParameters;
import com.ibm.websphere.personalization.publish.command.data.AbstractPublishDataExecutor;
import com.ibm.websphere.personalization.publish.command.data.FileImportDataExecutor;
import com.ibm.websphere.personalization.publish.command.data.PublishDataParameters;
import com.ibm.websphere.personalization.publish.command.start.PublishStartExecutor;
import com.ibm.websphere.personalization.publish.command.start.PublishStartParameters;

import java.net.URL;
import java.util.Calendar;
import java.util.Date;

/**
 * This publish task imports content from previously-exported files
 * and loads it to the target system.
 */
public class LoadFromFileSystemTask implements IPublishTask
{
    /** Copyright */
    private static final String COPYRIGHT =
        "Licensed Materials - Property of IBM, 5724-E76 and 5724-E77, " +
        "(C) Copyright IBM Corp. 2001, 2004 - All Rights reserved. " +
        "US Government Users Restricted Rights - Use, duplication or " +
        "disclosure restricted by GSA ADP Schedule Contract with IBM Corp." ;
    
    /** Trace facility */
    private static final Logger log = LogFactory.getLog(LoadFromFileSystemTask.class);
    
    /** Status object tracks the task's status */
    private IModifiablePublishTaskStatus _status = null;
    
    /** Settings specify the properties of the publish (e.g. import files) */
    private PublishSettings _settings = null;

    /**
     * Constructs a publish import task.  Requires an
     * IModifiablePublishTaskStatus object.
     * 
     * @param status the object representing this task's state.
     * @param settings a PublishSettings object that describes the settings
     *        for this task.
     */
    public LoadFromFileSystemTask(IModifiablePublishTaskStatus status,
                                  PublishSettings              settings)
    {
        // Both objects are dereferenced throughout run, so missing ones are rejected at
        // construction.
        if (status == null)
            throw new IllegalArgumentException("Task must be created with a status object");
        if (settings == null)
            throw new IllegalArgumentException("Task must be created with a settings object");
        
        _status = status;
        _settings = settings;
    }
    
    /** @see com.ibm.websphere.personalization.publish.task.IPublishTask#getStatus() */
    public IPublishTaskStatus getStatus()
    {
        return _status;
    }

    /** @see com.ibm.websphere.personalization.publish.task.IPublishTask#release() */
    public void release()
    {
        // Guards against a second release, since the first one nulls _status.
        if (_status != null)
        {
            // Marks the task cancelled whatever state it reached; with
            // MultithreadedPublishTaskStatus a completed task also becomes cancelled.
            _status.taskCancelled(Calendar.getInstance().getTime(),
                                  new PublishMessage("publish.error.taskTerminated", null));
        }
        
        // getStatus returns null after release.
        _status = null;
    }

    /** @see com.ibm.websphere.personalization.publish.task.IPublishTask#run() */
    public void run()
    {
        if (log.isEntryExitEnabled()) log.entering(LoadFromFileSystemTask.class.getName(), "run", new Object[0]);
        try
        {
            // The same instant is used as the start time, in the start request info and by the
            // data executor.
            Calendar now = Calendar.getInstance();
            _status.taskStarted(now.getTime(),
                                new PublishMessage("publish.message.locatingTarget", null));
            // Unlike HttpPublishTask, no task validation happens before the start request; the URL
            // is taken straight from the settings.
            URL targetUrl = _settings.getTargetPublishServletUrl();
            String cookies = null;
            
            PublishStartParameters startParams = new PublishStartParameters();
            // Request info is built from the settings with the task id and the shared start
            // instant; no remote user is supplied here.
            PublishStartExecutor startRequest =
                new PublishStartExecutor(targetUrl,
                                         startParams,
                                         _settings.getPublishRequestInfo(_status.getTaskId(),
                                                                         now));
            //---- Initiate the publish request
            startRequest.setAuthentication(_status.getTaskInfo());
            // No setCookies call precedes this, so the start request carries no cookies.
            startRequest.execute();
            // Captured before the success check; these returned cookies accompany the data and
            // commit commands.
            cookies = startRequest.getCookies();
            // abort if transfer failed
            if (!startRequest.isSuccessful())
            {
                // A rejected start fails the task with the target's message and stops before any
                // files are sent.
                _status.taskFailed(getCurrentTime(),
                                   new PublishMessage("publish.error.task.startRequestRejected_S",
                                                      new Object [] {startRequest.getResult().getMessage()}));
                return;
            }
            // Only the message changes; the state stays running.
            _status.taskMessage(getCurrentTime(),
                                new PublishMessage("publish.message.requestAccepted", null));
            
            //---- Send the data to the server.
            if (log.isDebugEnabled()) log.debug("run", "sending data");
            PublishDataParameters dataParams = new PublishDataParameters();
            // The same task id is used by the start, data and commit commands, so the target can
            // match them to one publish.
            dataParams.setTaskId(_status.getTaskId());
            dataParams.setTargetPath(_status.getTaskInfo().getPublishTargetPath());

            // The only difference from the HTTP task's data phase is the executor, which also
            // receives the import file list from the settings.
            AbstractPublishDataExecutor sendData = new FileImportDataExecutor(
                    targetUrl,
                dataParams,
                _status.getTaskInfo(),
                _status.getUserInfo(),
                now,
                _settings.getImportFiles());
            sendData.setAuthentication(_status.getTaskInfo());
            sendData.setCookies(cookies);
            sendData.execute();
            // abort if transfer failed
            if (log.isDebugEnabled()) log.debug("run", "data sent");
            // A failed transfer stops the task here, so no commit is requested for partly sent
            // data.
            if (!sendData.isSuccessful())
            {
                log.debug("run", "couldn't send data");
                _status.taskFailed(getCurrentTime(),
                                   new PublishMessage("publish.error.task.unableToSendData_S",
                                                      new Object [] {sendData.getResult().getMessage()}));
                return;
            }
            
            //---- Update the status on the source
            _status.taskMessage(getCurrentTime(),
                                new PublishMessage("publish.message.commitPublish", null));
            
            //---- Commit the publish.
            if (log.isDebugEnabled()) log.debug("run", "request commit on server");
            PublishCommitParameters commitParams = new PublishCommitParameters();
            commitParams.setTaskId(_status.getTaskId());
            // Marks these parameters as a commit request for the task id set above.
            commitParams.setCommitAction();
            
            // The commit executor takes only the URL and parameters; authentication and cookies
            // are set afterwards, before execute.
            PublishCommitExecutor commitRequest = new PublishCommitExecutor(
                    targetUrl,
                commitParams);
            commitRequest.setAuthentication(_status.getTaskInfo());
            commitRequest.setCookies(cookies);
            commitRequest.execute();
            // Only a successful commit moves the task to completed; any other result records the
            // target's commit message as a failure.
            if (commitRequest.isSuccessful())
            {
                _status.taskCompleted(getCurrentTime(),
                                      new PublishMessage("publish.message.succeeded", null));
            }
            else
            {
                _status.taskFailed(getCurrentTime(),
                                   new PublishMessage("publish.error.task.unableToCommit_S",
                                                  new Object [] {commitRequest.getResult().getMessage()}));
            }
        } catch (RuntimeException e)
        {
            // Any runtime failure, in any phase, ends here; details go only to the log and the
            // status shows the generic unknown-error message.
            log.error(LoadFromFileSystemTask.class.getName(),
                      "run",
                      "unexpected exception", e);
            _status.taskFailed(getCurrentTime(),
                               new PublishMessage("publish.error.unknown", null));
        }
        // Skipped by the early returns above, which leave without an exit trace.
        if (log.isEntryExitEnabled()) log.exiting(LoadFromFileSystemTask.class.getName(), "run");
    }

    /**
     * Gets the system's current time.
     * 
     * @return the current time.
     */
    protected Date getCurrentTime()
    {
        // Used for every status timestamp except the start and cancel times, which come from
        // Calendar.
        return new Date(System.currentTimeMillis());
    }
}
