/*
 * Read-only view of one publish task's progress: its id, start and finish times, the request that
 * started it, and its current state.
 */
package com.ibm.websphere.personalization.publish.request;

import java.util.Date;

public interface IPublishRequestStatus {
    public static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor - All Rights reserved.";
    
    public String getTaskId();
    
    public Date getStartTime();
    
    public Date getFinishTime();
    
    public IPublishRequestInfo getRequestInfo();
    
    public PublishRequestState getStatus();
}
