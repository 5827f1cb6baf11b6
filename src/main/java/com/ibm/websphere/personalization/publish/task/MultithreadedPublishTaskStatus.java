/*
 * Holds the state of one publish task: a worker calls the task methods to change it while other
 * threads read it through the getters. State, start and finish times, and message are volatile, so
 * readers see the latest write without locking. Each field is written separately, so a reader can
 * observe a new state alongside the previous message. Task id, task info and user info are fixed
 * by the constructor.
 */
package com.ibm.websphere.personalization.publish.task;

import com.ibm.websphere.personalization.publish.PublishMessage;

import java.util.Date;
import java.util.Locale;

public class MultithreadedPublishTaskStatus implements IModifiablePublishTaskStatus
{
    /** Copyright */
    private static final String COPYRIGHT =
        "Licensed Materials - Property of IBM, 5724-E76 and 5724-E77, " +
        "(C) Copyright IBM Corp. 2001, 2004 - All Rights reserved. " +
        "US Government Users Restricted Rights - Use, duplication or " +
        "disclosure restricted by GSA ADP Schedule Contract with IBM Corp." ;
    
    /**
     * Set by the constructor and checked by setTaskInfo, so task info can be assigned only once.
     */
    private boolean _fInfoSet = false;
    
    private String _taskId = null;
    
    /**
     * Changes only through the four transition methods; taskMessage leaves it unchanged.
     */
    private volatile PublishTaskState _status = PublishTaskState.SOURCE_NOT_STARTED;

    /**
     * Null until taskStarted or setStartTime assigns it.
     */
    private volatile Date _startTime = null;
    
    /**
     * Null while the task has not ended; set by completion, failure or cancellation.
     */
    private volatile Date _finishTime = null;
    
    private IPublishTaskInfo _info = null;
    
    private IUserInfo _user = null;
    
    /**
     * Replaced by every transition and by taskMessage, so it always holds the latest message.
     */
    private volatile PublishMessage _message = null;

    public MultithreadedPublishTaskStatus(String            taskId,
                                          IPublishTaskInfo  info,
                                          IUserInfo         user)
    {
        _taskId = taskId;
        _info = info;
        _user = user;
        // Because this is set here, setTaskInfo on an instance built by this constructor throws
        // IllegalStateException.
        _fInfoSet = true;
    }
    
    /** @see com.ibm.websphere.personalization.publish.task.IPublishTaskStatus#getTaskId() */
    public String getTaskId()
    {
        return _taskId;
    }

    /** @see com.ibm.websphere.personalization.publish.task.IPublishTaskStatus#getStatus() */
    public PublishTaskState getStatus()
    {
        return _status;
    }

    /** @see com.ibm.websphere.personalization.publish.task.IPublishTaskStatus#getStartTime() */
    public Date getStartTime()
    {
        // A task that has not started reports the epoch, Date(0), instead of null, unlike
        // getFinishTime.
        if (_startTime == null)
            return new Date(0);
        return _startTime;
    }
    
    /**
     * Sets the start time.
     * 
     * @param time the time that this task was started
     */
    public void setStartTime(Date time)
    {
        // Changes the time without touching the state or message.
        _startTime = time;
    }

    /** @see com.ibm.websphere.personalization.publish.task.IPublishTaskStatus#getTaskInfo() */
    public IPublishTaskInfo getTaskInfo()
    {
        return _info;
    }

    /** @see com.ibm.websphere.personalization.publish.task.IModifiablePublishTaskStatus#setTaskInfo(IPublishTaskInfo) */
    public void setTaskInfo(IPublishTaskInfo   info)
    {
        if (_fInfoSet)
            throw new IllegalStateException("Info already set");
        _fInfoSet = true;
        _info = info;
    }

    /** @see com.ibm.websphere.personalization.publish.task.IPublishTaskStatus#getUserInfo() */
    public IUserInfo getUserInfo()
    {
        return _user;
    }

    /** @see com.ibm.websphere.personalization.publish.task.IPublishTaskStatus#getFinishTime() */
    public Date getFinishTime()
    {
        return _finishTime;
    }

    /** @see com.ibm.websphere.personalization.publish.task.IPublishTaskStatus#getStatusMessage(Locale) */
    public String getStatusMessage(Locale locale)
    {
        // Returns an empty string before any message is set; otherwise the message is rendered for
        // the given locale.
        return ((_message != null)? _message.getMessage(locale) : "");
    }

    /**
     * Sets the status message, which is updated every time the status
     * changes.
     * 
     * @param msg a PublishMessage object.
     */
    protected void setStatusMessage(PublishMessage msg)
    {
        _message = msg;
    }

    /** @see com.ibm.websphere.personalization.publish.task.IModifiablePublishTaskStatus#taskCancelled(Date, PublishMessage) */
    public void taskCancelled(Date            finishTime,
                              PublishMessage  msg)
    {
        // There is no check of the current state, so a finished task can still be switched to
        // cancelled, which is what release does.
        _status = PublishTaskState.SOURCE_CANCELLED;
        _finishTime = finishTime;
        setStatusMessage(msg);
    }

    /** @see com.ibm.websphere.personalization.publish.task.IModifiablePublishTaskStatus#taskCompleted(Date, PublishMessage) */
    public void taskCompleted(Date            finishTime,
                              PublishMessage  msg)
    {
        _status = PublishTaskState.SOURCE_COMPLETED;
        _finishTime = finishTime;
        setStatusMessage(msg);
    }

    /** @see com.ibm.websphere.personalization.publish.task.IModifiablePublishTaskStatus#taskFailed(Date, PublishMessage) */
    public void taskFailed(Date            finishTime,
                           PublishMessage  msg)
    {
        _status = PublishTaskState.SOURCE_FAILED;
        _finishTime = finishTime;
        setStatusMessage(msg);
    }

    /** @see com.ibm.websphere.personalization.publish.task.IModifiablePublishTaskStatus#taskStarted(Date, PublishMessage) */
    public void taskStarted(Date            startTime,
                            PublishMessage  msg)
    {
        // The finish time is not cleared, so a status that already has a finish time keeps it
        // after a later start.
        _status = PublishTaskState.SOURCE_RUNNING;
        _startTime = startTime;
        setStatusMessage(msg);
    }

    /** @see com.ibm.websphere.personalization.publish.task.IModifiablePublishTaskStatus#taskMessage(Date, PublishMessage) */
    public void taskMessage(Date            time,
                            PublishMessage  msg)
    {
        // The time argument is not stored; only the message changes.
        setStatusMessage(msg);
    }
}
