package com.ibm.websphere.personalization.utils;

import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;

import javax.jcr.Repository;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Finds the content repository of a request. The repository is looked up by its
 * JNDI name; subclasses name the repository and workspace to use.
 */
public abstract class CmUtility {

	private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor - All Rights reserved.";

	private static final Logger log = LogFactory.getLog(CmUtility.class);

	/**
	 * @param context the request context, may be <code>null</code>
	 * @return the JNDI name of the repository
	 */
	protected abstract String getRepositoryName(RequestContext context);

	/**
	 * @param context the request context, may be <code>null</code>
	 * @return the name of the workspace, or <code>null</code> for the default one
	 */
	protected abstract String getWorkspaceName(RequestContext context);

	/**
	 * Looks the repository up in JNDI.
	 * @param context the request context, may be <code>null</code>
	 * @return the repository
	 * @throws RepositoryNotFoundException if no repository is bound under the name
	 */
	public Repository getRepository(final RequestContext context) throws RepositoryNotFoundException {
		if (log.isEntryExitEnabled())
			log.entering(CmUtility.class.getName(), "getRepository", new Object[] { context });

		String name = getRepositoryName(context);

		Object found = null;
		try {
			found = new InitialContext().lookup(name);
		} catch (NamingException ex) {
			log.debug("getRepository", "repository lookup failed", ex);
			throw new RepositoryNotFoundException(name);
		}
		if (!(found instanceof Repository)) {
			if (log.isDebugEnabled())
				log.debug("getRepository", "not a repository", found);
			throw new RepositoryNotFoundException(name);
		}

		if (log.isEntryExitEnabled())
			log.exiting(CmUtility.class.getName(), "getRepository", found);
		return (Repository) found;
	}
}
