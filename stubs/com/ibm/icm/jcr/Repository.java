/*
 * In-memory stand-in for the content repository (not the real API): only the members this
 * project calls.
 */
package com.ibm.icm.jcr;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.jcr.Credentials;
import javax.jcr.RepositoryException;
import javax.jcr.SimpleCredentials;
import javax.jcr.Ticket;
import javax.jcr.access.AccessDeniedException;

/**
 * A repository held in memory, with named workspaces.
 */
public class Repository implements javax.jcr.Repository {

    /** workspace name to Workspace */
    private Map workspaces = new LinkedHashMap();

    private String defaultWorkspaceName;

    /** jcr.database.type, once set */
    private Properties properties = new Properties();

    /**
     * Creates the repository with empty workspaces.
     * @param workspaceNames the workspace names, separated by commas; the first is the
     *        default workspace
     */
    public Repository(String workspaceNames) {
        StringTokenizer st = new StringTokenizer(workspaceNames, ",");
        while (st.hasMoreTokens()) {
            String workspaceName = st.nextToken().trim();
            if (workspaceName.length() > 0) {
                if (defaultWorkspaceName == null) {
                    defaultWorkspaceName = workspaceName;
                }
                workspaces.put(workspaceName, new Workspace(this, workspaceName, null));
            }
        }
    }

    /**
     * Sets the database type reported as jcr.database.type by {@link #getProperties()}.
     */
    public synchronized void setDatabaseType(String databaseType) {
        properties.setProperty("jcr.database.type", databaseType);
    }

    /**
     * @return a copy of the repository properties
     */
    public synchronized Properties getProperties() {
        return (Properties) properties.clone();
    }

    /**
     * @throws AccessDeniedException unless the credentials are SimpleCredentials
     */
    public Ticket login(Credentials credentials) throws RepositoryException {
        if (!(credentials instanceof SimpleCredentials)) {
            throw new AccessDeniedException("login refused: no user credentials");
        }
        return new TicketImpl(this);
    }

    public String getDefaultWorkspaceName() {
        return defaultWorkspaceName;
    }

    /**
     * Creates a workspace holding a copy (with the same uuids) of the content of its base
     * workspace.
     * @param name the name of the new workspace
     * @param baseWorkspaceName the workspace to copy
     * @param ticket a ticket of this repository
     * @param type the kind of workspace
     * @throws WorkspaceNotFoundException if there is no base workspace of that name
     * @throws RepositoryException if a workspace of that name exists
     */
    public synchronized void createWorkspace(String name, String baseWorkspaceName, Ticket ticket, javax.jcr.Workspace.WorkspaceType type)
        throws RepositoryException {
        Workspace base = getWorkspace(baseWorkspaceName);
        if (workspaces.containsKey(name)) {
            throw new RepositoryException("the workspace " + name + " already exists");
        }
        Workspace workspace = new Workspace(this, name, baseWorkspaceName);
        workspace.copyFrom(base);
        workspaces.put(name, workspace);
    }

    /**
     * @throws WorkspaceNotFoundException if there is no workspace of that name
     */
    public synchronized void deleteWorkspace(String name, Ticket ticket) throws RepositoryException {
        if (workspaces.remove(name) == null) {
            throw new WorkspaceNotFoundException("no workspace " + name);
        }
    }

    /**
     * @throws WorkspaceNotFoundException if there is no workspace of that name
     */
    synchronized Workspace getWorkspace(String name) throws WorkspaceNotFoundException {
        Workspace workspace = (Workspace) workspaces.get(name);
        if (workspace == null) {
            throw new WorkspaceNotFoundException("no workspace " + name);
        }
        return workspace;
    }
}
