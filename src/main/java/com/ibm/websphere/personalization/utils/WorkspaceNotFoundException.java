package com.ibm.websphere.personalization.utils;

import javax.jcr.RepositoryException;

/**
 * The requested workspace does not exist in the content repository.
 */
public class WorkspaceNotFoundException extends RepositoryException {

	private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor - All Rights reserved.";

	/**
	 * @param workspaceName the name of the missing workspace
	 * @param cause the exception of the repository
	 */
	public WorkspaceNotFoundException(final String workspaceName, final Exception cause) {
		super(workspaceName, cause);
	}
}
