/*
 * In-memory stand-in for the content repository (not the real API): only the members this
 * project calls.
 */
package javax.jcr;

/**
 * The result of a login: gives access to the workspaces of the repository.
 */
public interface Ticket {

    /**
     * @return the default workspace of the repository
     */
    Workspace getWorkspace() throws RepositoryException;

    /**
     * @param workspaceName the workspace name
     * @return the named workspace
     */
    Workspace getWorkspace(String workspaceName) throws RepositoryException;
}
