package com.ibm.websphere.personalization.publish.task;

/**
 * The results of one phase of a publish. It has no members; the state of the whole publish is
 * read through the status of the task.
 */
public interface IPublishTaskResults {
    public static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor - All Rights reserved.";
}
