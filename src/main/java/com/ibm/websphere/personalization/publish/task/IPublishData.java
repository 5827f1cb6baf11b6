package com.ibm.websphere.personalization.publish.task;

import java.io.InputStream;

/**
 * One chunk of publish data that arrives at the target system for a publish request.
 */
public interface IPublishData {
    public static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor - All Rights reserved.";

    /**
     * @return the id of the task (and of the publish request) this data belongs to
     */
    public String getTaskId();

    /**
     * @return the path of the target node below which the data is imported
     */
    public String getTargetPath();

    /**
     * @return the path below which existing nodes may be replaced and deleted
     */
    public String getTargetConstrainedPath();

    /**
     * @return the system-view XML data to import
     */
    public InputStream getInputStream();
}
