package com.ibm.websphere.personalization.workmanager;

/**
 * Runs a piece of work on a new daemon thread when it is started.
 */
public class ThreadAdapter {

	private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor - All Rights reserved.";

	/** the work to run */
	private Runnable _work = null;

	/**
	 * @param work the work to run
	 */
	ThreadAdapter(final Runnable work) {
		_work = work;
	}

	/**
	 * Starts the work on a new daemon thread.
	 * @throws ThreadAdapterException if the thread cannot be started
	 */
	public void start() throws ThreadAdapterException {
		final Thread thread = new Thread(_work);
		thread.setDaemon(true);
		try {
			thread.start();
		} catch (OutOfMemoryError ex) {
			// the system has no room for another native thread
			throw new ThreadAdapterException("cannot start a thread", ex);
		}
	}
}
