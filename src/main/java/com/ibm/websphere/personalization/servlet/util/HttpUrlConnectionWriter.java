package com.ibm.websphere.personalization.servlet.util;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Writes parameters as the form body of a POST request. The parameters are
 * collected first and sent by {@link #close()}; the connection must allow
 * output.
 */
public class HttpUrlConnectionWriter {

	private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor - All Rights reserved.";

	/** the connection the body is written to */
	private HttpURLConnection _connection = null;

	/** the body collected so far */
	private StringBuffer _body = new StringBuffer();

	/**
	 * @param connection the connection, with output allowed
	 */
	public HttpUrlConnectionWriter(final HttpURLConnection connection) {
		_connection = connection;
	}

	/**
	 * Adds a parameter to the body. A <code>null</code> value adds nothing.
	 * @param name the name of the parameter
	 * @param value the value, may be <code>null</code>
	 * @throws IOException the parameter cannot be encoded
	 */
	public void writeParameter(final String name, final String value) throws IOException {
		UrlUtil.addParameter(name, value, _body);
	}

	/**
	 * Sends the body.
	 * @throws IOException the body cannot be sent
	 */
	public void close() throws IOException {
		final byte[] bytes = _body.toString().getBytes("UTF-8");
		_connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		final OutputStream out = _connection.getOutputStream();
		try {
			out.write(bytes);
		} finally {
			out.close();
		}
	}
}
