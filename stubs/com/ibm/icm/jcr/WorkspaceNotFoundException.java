/*
 * In-memory stand-in for the content repository (not the real API): only the members this
 * project calls.
 */
package com.ibm.icm.jcr;

import javax.jcr.RepositoryException;

/**
 * Raised when a workspace of that name does not exist.
 */
public class WorkspaceNotFoundException extends RepositoryException {

    public WorkspaceNotFoundException(String message) {
        super(message);
    }
}
