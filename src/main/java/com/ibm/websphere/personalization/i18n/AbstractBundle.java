package com.ibm.websphere.personalization.i18n;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * A message bundle over a <code>java.util.ResourceBundle</code> of one locale.
 * A key that the bundle lacks is looked up in the nested bundle, if one is set,
 * and otherwise replaced by the text of {@link #getStringForMissingKey(String)}.
 * A bundle that cannot be loaded is replaced by the one named by
 * {@link #getDefaultBundleName()}.
 */
public abstract class AbstractBundle {

	private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor - All Rights reserved.";

	/** the locale of the texts */
	private Locale _locale = null;

	/** the texts */
	private ResourceBundle _bundle = null;

	/** the bundle that is asked for keys this one lacks, may be <code>null</code> */
	private AbstractBundle _nestedBundle = null;

	/**
	 * Loads the bundle of a locale.
	 * @param loc the locale of the texts
	 * @param bundleName the name of the resource bundle
	 */
	protected AbstractBundle(final Locale loc, final String bundleName) {
		_locale = loc;
		try {
			_bundle = ResourceBundle.getBundle(bundleName, loc);
		} catch (MissingResourceException ex) {
			_bundle = ResourceBundle.getBundle(getDefaultBundleName(), loc);
		}
	}

	/**
	 * Sets the bundle that is asked for the keys that this one lacks.
	 * @param nested the nested bundle
	 */
	protected void setNestedBundle(final AbstractBundle nested) {
		_nestedBundle = nested;
	}

	/**
	 * Gets the text of a key as it is stored.
	 * @param key the key of the text
	 * @return the text, or the text for a missing key
	 */
	public String getString(final String key) {
		final String text = findString(key);
		if (text == null) {
			return getStringForMissingKey(key);
		}
		return text;
	}

	/**
	 * Gets the text of a key, formatted with <code>java.text.MessageFormat</code>.
	 * The text for a missing key is returned as it is.
	 * @param key the key of the text
	 * @param args the values of the text's arguments, may be <code>null</code>
	 * @return the formatted text, or the text for a missing key
	 */
	public String getString(final String key, final Object[] args) {
		final String text = findString(key);
		if (text == null) {
			return getStringForMissingKey(key);
		}
		final MessageFormat format = new MessageFormat(text, _locale);
		return format.format(args);
	}

	/**
	 * Looks a key up in this bundle, then in the nested bundles.
	 * @param key the key of the text
	 * @return the text, or <code>null</code> if no bundle holds the key
	 */
	private String findString(final String key) {
		try {
			return _bundle.getString(key);
		} catch (MissingResourceException ex) {
			if (_nestedBundle != null) {
				return _nestedBundle.findString(key);
			}
			return null;
		}
	}

	/**
	 * @return the name of the bundle used when the requested one cannot be loaded
	 */
	protected abstract String getDefaultBundleName();

	/**
	 * @param key a key that no bundle holds
	 * @return the text shown in place of the missing one
	 */
	protected abstract String getStringForMissingKey(String key);
}
