package com.ibm.websphere.personalization.log;

import java.util.Arrays;
import java.util.logging.Level;

/**
 * A logger over the <code>java.util.logging</code> logger of a class.
 * Entry and exit tracing is logged at <code>FINER</code>, debug text at
 * <code>FINE</code> and errors at <code>SEVERE</code>.
 */
public class Logger {

	private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor - All Rights reserved.";

	/** the name of the class that logs */
	private String _className = null;

	/** the logger that does the work */
	private java.util.logging.Logger _logger = null;

	/**
	 * Creates a logger for a class.
	 * @param className the name of the class that logs
	 */
	Logger(final String className) {
		_className = className;
		_logger = java.util.logging.Logger.getLogger(className);
	}

	/**
	 * @return <code>true</code> if method entry and exit are logged
	 */
	public boolean isEntryExitEnabled() {
		return _logger.isLoggable(Level.FINER);
	}

	/**
	 * @return <code>true</code> if debug text is logged
	 */
	public boolean isDebugEnabled() {
		return _logger.isLoggable(Level.FINE);
	}

	/**
	 * Logs the entry into a method.
	 * @param cls the name of the class
	 * @param method the name of the method
	 */
	public void entering(final String cls, final String method) {
		_logger.entering(cls, method);
	}

	/**
	 * Logs the entry into a method with its arguments.
	 * @param cls the name of the class
	 * @param method the name of the method
	 * @param args the arguments of the method
	 */
	public void entering(final String cls, final String method, final Object[] args) {
		_logger.entering(cls, method, args);
	}

	/**
	 * Logs the exit from a method.
	 * @param cls the name of the class
	 * @param method the name of the method
	 */
	public void exiting(final String cls, final String method) {
		_logger.exiting(cls, method);
	}

	/**
	 * Logs the exit from a method with its result.
	 * @param cls the name of the class
	 * @param method the name of the method
	 * @param result the result of the method
	 */
	public void exiting(final String cls, final String method, final Object result) {
		_logger.exiting(cls, method, result);
	}

	/**
	 * Logs debug text.
	 * @param method the name of the method
	 * @param msg the text
	 */
	public void debug(final String method, final String msg) {
		_logger.logp(Level.FINE, _className, method, msg);
	}

	/**
	 * Logs debug text with an object, written after the text. The elements of an array are
	 * written one by one. A throwable is logged with its stack.
	 * @param method the name of the method
	 * @param msg the text
	 * @param o the object that goes with the text
	 */
	public void debug(final String method, final String msg, final Object o) {
		if (o instanceof Throwable) {
			_logger.logp(Level.FINE, _className, method, msg, (Throwable) o);
		} else {
			final String value = o instanceof Object[] ? Arrays.deepToString((Object[]) o) : String.valueOf(o);
			_logger.logp(Level.FINE, _className, method, msg + " " + value);
		}
	}

	/**
	 * Logs an error.
	 * @param cls the name of the class
	 * @param method the name of the method
	 * @param msg the text
	 * @param t the cause, may be <code>null</code>
	 */
	public void error(final String cls, final String method, final String msg, final Throwable t) {
		_logger.logp(Level.SEVERE, cls, method, msg, t);
	}

	/**
	 * Logs that a method throws an exception.
	 * @param cls the name of the class
	 * @param method the name of the method
	 * @param t the exception thrown
	 */
	public void throwing(final String cls, final String method, final Throwable t) {
		_logger.throwing(cls, method, t);
	}
}
