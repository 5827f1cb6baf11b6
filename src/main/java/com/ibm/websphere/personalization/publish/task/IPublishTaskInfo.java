package com.ibm.websphere.personalization.publish.task;

/**
 * Describes a publish task: what is published from the source system, where it goes on the
 * target system, how deleted content is handled, and which user the target is called as.
 */
public interface IPublishTaskInfo {
    public static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor - All Rights reserved.";

    /**
     * @return the paths of the source nodes that are published
     */
    public String[] getSourcePaths();

    /**
     * @return the source repository, or null for the configured one
     */
    public String getSourceRepository();

    /**
     * @return the source workspace, or null for the configured one
     */
    public String getSourceWorkspace();

    /**
     * @return the URL of the publish servlet on the target system
     */
    public String getPublishTargetUrl();

    /**
     * @return the target workspace, or null for the configured one
     */
    public String getPublishTargetWorkspace();

    /**
     * @return the target repository, or null for the configured one
     */
    public String getPublishTargetRepository();

    /**
     * @return the path of the target node below which the data is imported
     */
    public String getPublishTargetPath();

    /**
     * @return how the target handles content that is not published
     */
    public DeleteMode getDeleteMode();

    /**
     * @return the id of the user who owns the task
     */
    public String getOwnerId();

    /**
     * @return the user name used to log in to the target system, or null for none
     */
    public String getRemoteUser();

    /**
     * @return the password used to log in to the target system
     */
    public String getRemotePassword();

    /**
     * Tells whether the other task publishes the same content to the same place, so that it
     * must not run at the same time as this one.
     *
     * @param other the other task
     * @return true if both tasks have the same source repository, workspace and paths, and the
     *         same target URL, repository, workspace and path
     */
    public boolean isEqual(IPublishTaskInfo other);
}
