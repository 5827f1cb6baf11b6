package com.ibm.websphere.personalization.util;

import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;

import java.io.UnsupportedEncodingException;

/**
 * Helpers for repository paths and request values.
 */
public class PathUtil {

	private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor - All Rights reserved.";

	private static final Logger log = LogFactory.getLog(PathUtil.class);

	/** the encoding of a request value when the request names none */
	private static final String DEFAULT_ENCODING = "ISO-8859-1";

	/**
	 * Puts a slash in front of a path that lacks one.
	 * @param path the path, for example <code>a/b</code>
	 * @return the path with a leading slash, for example <code>/a/b</code>;
	 *         <code>/</code> for <code>null</code>
	 */
	public static String ensureLeadingSlash(final String path) {
		if (path == null) {
			return "/";
		}
		if (path.startsWith("/")) {
			return path;
		}
		return "/" + path;
	}

	/**
	 * Decodes a value again: its characters are turned back into the bytes of
	 * the encoding it was decoded with, and those bytes are decoded with the
	 * wanted encoding.
	 * @param value the value, may be <code>null</code>
	 * @param fromEnc the encoding the value was decoded with; <code>null</code> means ISO-8859-1
	 * @param toEnc the encoding the bytes really have
	 * @return the decoded value, <code>null</code> for <code>null</code>; the value
	 *         as it is if an encoding is not supported
	 */
	public static String convertEncoding(final String value, final String fromEnc, final String toEnc) {
		if (value == null) {
			return null;
		}
		final String from = (fromEnc == null) ? DEFAULT_ENCODING : fromEnc;
		try {
			return new String(value.getBytes(from), toEnc);
		} catch (UnsupportedEncodingException ex) {
			log.debug("convertEncoding", "unsupported encoding", ex);
			return value;
		}
	}

	/**
	 * Escapes the XML special characters of a path, the apostrophe included,
	 * so that the path can be placed in a query string.
	 * @param path the path
	 * @return the escaped path
	 */
	public static String xmlEncodePath(final String path) {
		final StringBuffer buf = new StringBuffer(path.length());
		for (int i = 0; i < path.length(); i++) {
			final char c = path.charAt(i);
			switch (c) {
				case '&':
					buf.append("&amp;");
					break;
				case '<':
					buf.append("&lt;");
					break;
				case '>':
					buf.append("&gt;");
					break;
				case '"':
					buf.append("&quot;");
					break;
				case '\'':
					buf.append("&apos;");
					break;
				default:
					buf.append(c);
			}
		}
		return buf.toString();
	}

	/**
	 * Makes an absolute path without a trailing slash.
	 * @param path the path, for example <code>a/b/</code>
	 * @return the absolute path, for example <code>/a/b</code>; <code>/</code>
	 *         for a <code>null</code> or blank path
	 */
	public static String getAbsPath(final String path) {
		if (path == null || path.trim().length() == 0) {
			return "/";
		}
		String result = ensureLeadingSlash(path);
		while (result.length() > 1 && result.endsWith("/")) {
			result = result.substring(0, result.length() - 1);
		}
		return result;
	}
}
