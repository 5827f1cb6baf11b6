/*
 * In-memory stand-in for the content repository (not the real API): only the members this
 * project calls.
 */
package javax.jcr;

/**
 * A content repository holding named workspaces.
 */
public interface Repository {

    /**
     * Logs in.
     * @param credentials the user's credentials
     * @return the ticket giving access to the workspaces
     * @throws javax.jcr.access.AccessDeniedException if the credentials are refused
     */
    Ticket login(Credentials credentials) throws RepositoryException;

    /**
     * Deletes a workspace and its content.
     * @param name the workspace name
     * @param ticket a ticket of this repository
     */
    void deleteWorkspace(String name, Ticket ticket) throws RepositoryException;
}
