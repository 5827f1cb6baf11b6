package com.ibm.websphere.personalization.servlet.command;

import com.ibm.websphere.personalization.servlet.util.HttpUrlConnectionWriter;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

/**
 * The parameters of a command. They are read from the request on the server
 * and written into the request on the client.
 */
public abstract class AbstractCommandParameters {

	private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor - All Rights reserved.";

	/**
	 * Creates empty parameters, to be filled and written by a client.
	 */
	protected AbstractCommandParameters() {
	}

	/**
	 * Creates the parameters of a request; subclasses read their values.
	 * @param request the request
	 * @throws InvalidArgumentException a parameter is missing or not valid
	 */
	protected AbstractCommandParameters(final HttpServletRequest request) throws InvalidArgumentException {
	}

	/**
	 * Writes the parameters as the form body of a request.
	 * @param writer the writer of the connection
	 * @throws IOException the parameters cannot be written
	 */
	public abstract void writeToRequest(HttpUrlConnectionWriter writer) throws IOException;

	/**
	 * Writes the parameters as a URL query string.
	 * @param buffer the query string
	 * @throws IOException the parameters cannot be written
	 */
	public abstract void writeToRequest(StringBuffer buffer) throws IOException;
}
