package com.ibm.websphere.personalization.servlet.util;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Builds URL query strings.
 */
public class UrlUtil {

	private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor - All Rights reserved.";

	/**
	 * Appends <code>name=value</code>, URL-encoded in UTF-8, to a query string,
	 * with <code>&amp;</code> before it if the string is not empty. A
	 * <code>null</code> value appends nothing.
	 * @param name the name of the parameter
	 * @param value the value, may be <code>null</code>
	 * @param buffer the query string
	 */
	public static void addParameter(final String name, final String value, final StringBuffer buffer) {
		if (value == null) {
			return;
		}
		if (buffer.length() > 0) {
			buffer.append('&');
		}
		buffer.append(URLEncoder.encode(name, StandardCharsets.UTF_8));
		buffer.append('=');
		buffer.append(URLEncoder.encode(value, StandardCharsets.UTF_8));
	}
}
