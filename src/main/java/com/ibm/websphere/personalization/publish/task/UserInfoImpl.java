package com.ibm.websphere.personalization.publish.task;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

/**
 * The user of a servlet request: the authenticated remote user and, if the request carries one,
 * the LtpaToken cookie, which the source passes on to the target system.
 */
public class UserInfoImpl implements IUserInfo {
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor - All Rights reserved.";

    /** the name of the cookie that holds the LTPA token */
    private static final String LTPA_TOKEN_COOKIE = "LtpaToken";

    private String _userName  = null;
    private String _ltpaToken = null;

    /**
     * Reads the user from the servlet request. The user name is null if the request is not
     * authenticated, and the token is null if there is no LtpaToken cookie.
     *
     * @param request the servlet request
     */
    public UserInfoImpl(HttpServletRequest request) {
        _userName = request.getRemoteUser();

        // getCookies answers null, not an empty array, when the request has no cookies.
        Cookie[] cookies = request.getCookies();
        if (cookies != null) {
            for (int i = 0; i < cookies.length; i++) {
                if (LTPA_TOKEN_COOKIE.equals(cookies[i].getName())) {
                    _ltpaToken = cookies[i].getValue();
                    break;
                }
            }
        }
    }

    /** @see com.ibm.websphere.personalization.publish.task.IUserInfo#getUserName() */
    public String getUserName() {
        return _userName;
    }

    /** @see com.ibm.websphere.personalization.publish.task.IUserInfo#getLtpaToken() */
    public String getLtpaToken() {
        return _ltpaToken;
    }

    public String toString() {
        StringBuffer b = new StringBuffer();

        b.append("[UserInfoImpl");
        b.append(" userName="); b.append(_userName);
        // The token is a credential, so only its presence is shown.
        b.append(" ltpaToken="); b.append(_ltpaToken != null ? "*****" : "null");
        b.append("]");

        return b.toString();
    }
}
