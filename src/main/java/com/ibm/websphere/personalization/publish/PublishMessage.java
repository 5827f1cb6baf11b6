package com.ibm.websphere.personalization.publish;

import java.util.Locale;

/**
 * A message used by the Publish framework whose text is provided by the
 * PublishMessages bundle.  The message is only expanded when a locale is known,
 * so the requesting user's locale and the task executor's locale may differ.
 */
public class PublishMessage {

	/** the publish messages key */
	private String _key;
	
	/** the fill arguments to be used during message instantiation */
	private Object[] _arguments;

	public PublishMessage(final String key, final Object[] arguments) {
		_key = key;
		_arguments = arguments;
	}

	/**
	 * Allows the message to be expanded for the correct locale.
	 * @param loc the locale which the user prefers to use
	 * @return the expanded message ready for presentation to a user
	 */
	public String getMessage(Locale loc) {
		// The bundle is built per call, so the same message can be expanded in different locales.
		PublishMessages pm = new PublishMessages(loc);
		Object[] args = null;
		if (_arguments != null) {
			// Arguments are copied, so expanding nested messages never replaces the stored ones.
			args = new Object[_arguments.length];
			for (int i=0; i< args.length; ++i) {
				if (_arguments[i] instanceof PublishMessage) {
					// Nested messages are expanded in the same locale as the outer message.
					args[i] = ((PublishMessage)_arguments[i]).getMessage(loc);
				} else {
					args[i] = _arguments[i];
				}
			}
		}
		return pm.getString(_key, args);
	}
	
	protected String debugMessage(Locale loc) {
		// For example, key "k" with arguments {1, 2} gives "k [1,2]". Empty arguments give "k []"
		// and null gives "k [null]".
		String msg = _key + " [";
		if (_arguments != null) {
			if (_arguments.length > 0) {
				msg += _arguments[0];
				for (int i=1; i<_arguments.length; ++i) msg += ("," + _arguments[i]);
			}
		} else {
			msg += "null";
		}
		msg += "]";
		return msg;
	}

	/**
	 * Creates a message from the system default locale
	 */
	public String toString() {
		return getMessage(Locale.getDefault());
	}
}
