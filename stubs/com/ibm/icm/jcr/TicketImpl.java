/*
 * In-memory stand-in for the content repository (not the real API): only the members this
 * project calls.
 */
package com.ibm.icm.jcr;

import javax.jcr.RepositoryException;

/**
 * The ticket of a login to a {@link Repository}.
 */
public class TicketImpl implements javax.jcr.Ticket {

    private Repository repository;

    TicketImpl(Repository repository) {
        this.repository = repository;
    }

    public javax.jcr.Workspace getWorkspace() throws RepositoryException {
        return repository.getWorkspace(repository.getDefaultWorkspaceName());
    }

    /**
     * @throws WorkspaceNotFoundException if there is no workspace of that name
     */
    public javax.jcr.Workspace getWorkspace(String workspaceName) throws RepositoryException {
        return repository.getWorkspace(workspaceName);
    }
}
