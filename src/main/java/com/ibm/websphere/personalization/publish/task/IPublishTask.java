package com.ibm.websphere.personalization.publish.task;

/**
 * A publish task that runs on its own thread and reports its progress through its status.
 */
public interface IPublishTask extends Runnable {
    public static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor - All Rights reserved.";

    /**
     * @return the status of this task, or null once the task has been released
     */
    public IPublishTaskStatus getStatus();

    /**
     * Cancels the task and drops its status.
     */
    public void release();
}
