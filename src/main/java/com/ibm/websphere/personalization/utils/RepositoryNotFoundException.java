package com.ibm.websphere.personalization.utils;

import javax.jcr.RepositoryException;

/**
 * No content repository is bound under the requested name.
 */
public class RepositoryNotFoundException extends RepositoryException {

	private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor - All Rights reserved.";

	/**
	 * @param repositoryName the name of the missing repository
	 */
	public RepositoryNotFoundException(final String repositoryName) {
		super(repositoryName);
	}
}
