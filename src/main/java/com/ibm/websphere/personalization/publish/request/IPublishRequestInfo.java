package com.ibm.websphere.personalization.publish.request;

import com.ibm.websphere.personalization.publish.task.DeleteMode;

import java.util.Calendar;

/**
 * Values that describe one publish request. The target, the delete handling, the owner and the
 * start time travel together.
 */
public interface IPublishRequestInfo {
    public static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor - All Rights reserved.";
    
    /**
     * The task id is a unique identifier that may be supplied by the client
     */
    public String getTaskId();
    
    /**
     * Get the workspace to publish to
     */
    public String getTargetWorkspace();
    
    /**
     * Get the repository to publish to
     */
    public String getTargetRepository();
    
    /**
     * Get a delete mode describing how to handle deleted assets
     */
    public DeleteMode getDeleteMode();
    
    /**
     * PublishRequestInfoImpl requires this and reads it from the "oid" parameter.
     */
    public String getOwnerId();
    
    /**
     * PublishRequestInfoImpl returns the epoch here instead of null when no start time was given.
     */
    public Calendar getPublishStartTime();
}
