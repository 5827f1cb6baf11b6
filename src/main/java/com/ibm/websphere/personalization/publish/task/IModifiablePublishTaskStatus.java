package com.ibm.websphere.personalization.publish.task;

import com.ibm.websphere.personalization.publish.PublishMessage;

import java.util.Date;

/**
 * A task status that the running task updates. Each event sets the state of the task and its
 * status message.
 */
public interface IModifiablePublishTaskStatus extends IPublishTaskStatus {
    public static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor - All Rights reserved.";

    /**
     * Sets the description of the task.
     *
     * @param info the task info
     */
    public void setTaskInfo(IPublishTaskInfo info);

    /**
     * The task has started.
     *
     * @param startTime the time the task started
     * @param msg the status message
     */
    public void taskStarted(Date startTime, PublishMessage msg);

    /**
     * The task reports progress without changing its state.
     *
     * @param time the time of the event
     * @param msg the status message
     */
    public void taskMessage(Date time, PublishMessage msg);

    /**
     * The task has completed.
     *
     * @param finishTime the time the task ended
     * @param msg the status message
     */
    public void taskCompleted(Date finishTime, PublishMessage msg);

    /**
     * The task has failed.
     *
     * @param finishTime the time the task ended
     * @param msg the status message, describing the failure
     */
    public void taskFailed(Date finishTime, PublishMessage msg);

    /**
     * The task was cancelled.
     *
     * @param finishTime the time the task ended
     * @param msg the status message
     */
    public void taskCancelled(Date finishTime, PublishMessage msg);
}
