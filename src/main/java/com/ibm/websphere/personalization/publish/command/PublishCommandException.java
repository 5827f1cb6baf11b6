package com.ibm.websphere.personalization.publish.command;

import com.ibm.websphere.personalization.publish.PublishException;

/**
 * Raised when a publish command cannot be carried out, for example when the publish manager is
 * misconfigured or the data of a task cannot be imported on the target. The error key and its
 * arguments are reported back to the caller of the command.
 * <p>
 * This class extends PublishException directly and is not related to InvalidTaskException, so
 * the commands can catch both of them in one try block.
 */
public class PublishCommandException extends PublishException {
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor - All Rights reserved.";

    /**
     * Creates an exception with a message key that takes no arguments.
     *
     * @param key the key of the message in the publish messages bundle
     */
    public PublishCommandException(String key) {
        super(key);
    }

    /**
     * Creates an exception with a message key, its arguments and the causing exception.
     *
     * @param key the key of the message in the publish messages bundle
     * @param args the message arguments (may be null)
     * @param cause the exception that caused this one (may be null)
     */
    public PublishCommandException(String key, Object[] args, Throwable cause) {
        super(key, args, cause);
    }
}
