package com.ibm.websphere.personalization.publish.task;

import java.util.Date;
import java.util.Locale;

/**
 * The status of one publish task on the source system.
 */
public interface IPublishTaskStatus {
    public static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor - All Rights reserved.";

    /**
     * @return the unique id of the task
     */
    public String getTaskId();

    /**
     * @return the current state of the task
     */
    public PublishTaskState getStatus();

    /**
     * @return the time the task was started
     */
    public Date getStartTime();

    /**
     * @return the time the task ended, or null while it has not ended
     */
    public Date getFinishTime();

    /**
     * @return the description of the task
     */
    public IPublishTaskInfo getTaskInfo();

    /**
     * @return the user who asked for the task
     */
    public IUserInfo getUserInfo();

    /**
     * @param locale the locale in which the message is given
     * @return the latest status message of the task
     */
    public String getStatusMessage(Locale locale);
}
