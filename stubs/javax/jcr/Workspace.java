/*
 * In-memory stand-in for the content repository (not the real API): only the members this
 * project calls.
 */
package javax.jcr;

import java.io.IOException;
import java.io.OutputStream;

import javax.jcr.query.QueryManager;

/**
 * A tree of nodes in the repository.
 */
public interface Workspace {

    /**
     * The kind of a workspace made by createWorkspace.
     */
    public static class WorkspaceType {

        /** a child workspace whose content is later merged into its base workspace */
        public static final WorkspaceType DYNAMIC = new WorkspaceType();

        private WorkspaceType() {
        }
    }

    String getName();

    Node getRootNode() throws RepositoryException;

    /**
     * @throws ItemNotFoundException if no node has the uuid
     */
    Node getNodeByUuid(String uuid) throws RepositoryException;

    /**
     * Moves a node and its subtree.
     * @param srcAbsPath the absolute path of the node
     * @param destAbsPath its new absolute path, the last segment being its new name
     */
    void move(String srcAbsPath, String destAbsPath) throws RepositoryException;

    /**
     * Saves all nodes of the workspace.
     */
    void save() throws RepositoryException;

    QueryManager getQueryManager() throws RepositoryException;

    /**
     * Writes the node at absPath and its subtree as a system-view XML document, UTF-8.
     */
    void exportSysView(String absPath, OutputStream out) throws RepositoryException, IOException;
}
