package com.ibm.websphere.personalization.publish;

import java.util.Locale;

/**
 * A failure of the publish framework, described by a {@link PublishMessages}
 * key and the arguments of its message.
 */
public class PublishException extends Exception {

	private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor - All Rights reserved.";

	/** the message key */
	private String _key = null;

	/** the message arguments, may be <code>null</code> */
	private Object[] _args = null;

	/**
	 * @param key the message key
	 */
	public PublishException(final String key) {
		this(key, null, null);
	}

	/**
	 * @param key the message key
	 * @param args the message arguments
	 */
	public PublishException(final String key, final Object[] args) {
		this(key, args, null);
	}

	/**
	 * @param key the message key
	 * @param args the message arguments
	 * @param cause the cause
	 */
	public PublishException(final String key, final Object[] args, final Throwable cause) {
		super(cause);
		_key = key;
		_args = args;
	}

	/**
	 * @return the message key
	 */
	public String getErrorKey() {
		return _key;
	}

	/**
	 * @return the message arguments, may be <code>null</code>
	 */
	public Object[] getMessageArgs() {
		return _args;
	}

	/**
	 * @return the message, to be expanded in the locale of its reader
	 */
	public PublishMessage getPublishMessage() {
		return new PublishMessage(_key, _args);
	}

	/**
	 * @return the key and the arguments, for example <code>k [1,2]</code>
	 */
	public String getMessage() {
		return getPublishMessage().debugMessage(Locale.getDefault());
	}
}
