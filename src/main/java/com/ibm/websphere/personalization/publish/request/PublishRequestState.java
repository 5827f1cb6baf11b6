package com.ibm.websphere.personalization.publish.request;

/**
 * The state of a publish request on the target system. A request is accepted when its publish
 * workspace has been created, and it ends committed, rolled back or failed. The constants are
 * compared by identity; toString gives the name of the constant.
 */
public class PublishRequestState {
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor - All Rights reserved.";

    /** the name of the state */
    private String _state = null;

    /**
     * Creates a new request state
     * @param stateName the name
     */
    private PublishRequestState(final String stateName) {
        _state = stateName;
    }

    /**
     * @return the name of the state
     */
    public String toString() {
        return _state;
    }

    /** the request is known but has not been processed yet */
    public static final PublishRequestState TARGET_NOT_PROCESSED = new PublishRequestState("TARGET_NOT_PROCESSED");

    /** the request was accepted and its data may be imported */
    public static final PublishRequestState TARGET_ACCEPTED = new PublishRequestState("TARGET_ACCEPTED");

    /** the imported data was made live */
    public static final PublishRequestState TARGET_COMMITTED = new PublishRequestState("TARGET_COMMITTED");

    /** the request was rolled back at the request of the caller */
    public static final PublishRequestState TARGET_ROLLEDBACK = new PublishRequestState("TARGET_ROLLEDBACK");

    /** the request failed and was rolled back */
    public static final PublishRequestState TARGET_FAILED = new PublishRequestState("TARGET_FAILED");
}
