package com.ibm.websphere.personalization.publish.task;

/**
 * Gives the publish manager that the publish commands use. There is one manager per class
 * loader, so all commands see the same tasks and requests.
 */
public class PublishManagerFactory {
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor - All Rights reserved.";

    /** the shared publish manager */
    private static final IPublishManager s_publishManager = new PublishManagerImpl();

    /**
     * @return the shared publish manager
     */
    public static IPublishManager getPublishManager() {
        return s_publishManager;
    }
}
