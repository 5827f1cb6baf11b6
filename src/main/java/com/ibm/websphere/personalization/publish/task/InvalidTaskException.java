package com.ibm.websphere.personalization.publish.task;

import com.ibm.websphere.personalization.publish.PublishException;

/**
 * Raised when a publish task or request is incomplete or cannot be accepted, for example when
 * the publish target cannot be found or an equal task is already running.
 * <p>
 * This class extends PublishException directly and is not related to PublishCommandException,
 * so the commands can catch both of them in one try block.
 */
public class InvalidTaskException extends PublishException {
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor - All Rights reserved.";

    /**
     * Creates an exception with a message key that takes no arguments.
     *
     * @param key the key of the message in the publish messages bundle
     */
    public InvalidTaskException(String key) {
        super(key);
    }
}
