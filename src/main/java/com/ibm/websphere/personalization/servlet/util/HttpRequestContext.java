package com.ibm.websphere.personalization.servlet.util;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The request that a command handles and the response it writes to.
 */
public class HttpRequestContext {

	private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor - All Rights reserved.";

	/** the request */
	private HttpServletRequest _request = null;

	/** the response */
	private HttpServletResponse _response = null;

	/**
	 * @param request the request
	 * @param response the response
	 */
	public HttpRequestContext(final HttpServletRequest request, final HttpServletResponse response) {
		_request = request;
		_response = response;
	}

	/**
	 * @return the request
	 */
	public HttpServletRequest getRequest() {
		return _request;
	}

	/**
	 * @return the response
	 */
	public HttpServletResponse getResponse() {
		return _response;
	}
}
