/*
 * Mutable holder for the progress of one publish task: its id, state, start and finish times, and
 * the request info it runs. The state starts at TARGET_NOT_PROCESSED and can't be set to null. An
 * unset start time reads as the epoch, while an unset finish time reads as null.
 */
package com.ibm.websphere.personalization.publish.request;

import java.util.Date;

public class PublishRequestStatusImpl implements IPublishRequestStatus {
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor - All Rights reserved.";

    private String _taskId = null;
    private PublishRequestState _status = PublishRequestState.TARGET_NOT_PROCESSED;
    private Date _startTime = null;
    private Date _finishTime = null;
    private IPublishRequestInfo _info = null;
    
    public PublishRequestStatusImpl() {
        super();
    }
    
    public PublishRequestStatusImpl(String taskId, IPublishRequestInfo info) {
        _taskId = taskId;
        _info = info;
    }

    public String getTaskId() {
        return _taskId;
    }

    public void setTaskId(String string) {
        _taskId = string;
    }

    public PublishRequestState getStatus() {
        return _status;
    }

    /**
     * Rejects null so getStatus never returns null; the previous state is kept when this throws.
     */
    public void setStatus(PublishRequestState newState) {
        if (newState == null) {
            throw new IllegalStateException("Must specify a state for this object");
        }
        _status = newState;
    }

    public Date getStartTime() {
        // Returns a new Date(0) on each call while unset, so callers can't tell an unset start
        // from one at the epoch; toString shows the raw null instead.
        if (_startTime == null) {
            return new Date(0);
        }
        return _startTime;
    }

    public void setStartTime(Date d) {
        _startTime = d;
    }

    public IPublishRequestInfo getRequestInfo() {
        return _info;
    }

    public void setRequestInfo(IPublishRequestInfo info) {
        _info = info;
    }

    public Date getFinishTime() {
        return _finishTime;
    }

    public void setFinishTime(Date d) {
        _finishTime = d;
    }

    public String toString() {
        StringBuffer b = new StringBuffer();
        
        b.append("[PublishRequestStatusImpl");
        b.append(" taskId="); b.append(_taskId);
        b.append(" status="); b.append(_status);
        b.append(" startTime="); b.append(_startTime);
        b.append(" finishTime="); b.append(_finishTime);
        b.append(" info="); b.append(_info);
        b.append("]");
        
        return b.toString();
    }
}
