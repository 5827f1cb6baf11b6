package com.ibm.websphere.personalization.publish.task;

/**
 * The identity of the user who asks for a publish task or a phase of a publish.
 */
public interface IUserInfo {
    public static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor - All Rights reserved.";

    /**
     * @return the name of the user, or null if it is not known
     */
    public String getUserName();

    /**
     * @return the value of the user's LtpaToken cookie, passed on to the target system, or null
     *         if the user has none
     */
    public String getLtpaToken();
}
