package com.ibm.websphere.personalization.workmanager;

import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;

/**
 * Creates the adapters that run publish tasks in the background.
 * <p>
 * The application server's work manager is not available on this host, so the
 * JNDI name of the work manager is only logged and every task runs on a plain
 * daemon thread of its own.
 */
public class ThreadFactory {

	private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor - All Rights reserved.";

	private static final Logger log = LogFactory.getLog(ThreadFactory.class);

	/**
	 * Creates a factory.
	 * @param jndiName the JNDI name of the work manager (only logged)
	 * @throws ThreadAdapterException not thrown by this implementation
	 */
	public ThreadFactory(final String jndiName) throws ThreadAdapterException {
		if (log.isDebugEnabled())
			log.debug("ThreadFactory", "work manager not used, tasks run on daemon threads", jndiName);
	}

	/**
	 * Creates an adapter that runs some work when it is started.
	 * @param work the work to run
	 * @return the adapter
	 * @throws ThreadAdapterException not thrown by this implementation
	 */
	public ThreadAdapter createThreadAdapter(final Runnable work) throws ThreadAdapterException {
		return new ThreadAdapter(work);
	}
}
