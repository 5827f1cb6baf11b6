/*
 * In-memory stand-in for the content repository (not the real API): only the members this
 * project calls.
 */
package javax.jcr;

import java.util.Calendar;

import javax.jcr.nodetype.NodeType;

/**
 * A node of a workspace: a name, a uuid, a node type, properties and child nodes.
 */
public interface Node {

    String getName() throws RepositoryException;

    String getPath() throws RepositoryException;

    String getUUID() throws RepositoryException;

    /**
     * @param relPath a relative path, or an absolute one
     * @throws PathNotFoundException if there is no node there
     */
    Node getNode(String relPath) throws RepositoryException;

    boolean hasNode(String relPath) throws RepositoryException;

    boolean hasNodes() throws RepositoryException;

    NodeIterator getNodes() throws RepositoryException;

    /**
     * Adds a child node with a new uuid.
     * @param relPath the name of the node (or a relative path whose parent exists)
     * @param nodeTypeName the node type
     * @throws ItemExistsException if a node is already there
     */
    Node addNode(String relPath, String nodeTypeName) throws RepositoryException;

    /**
     * Removes a property or a node, with its subtree.
     * @param relPath a property name, or the relative or absolute path of a node
     * @throws PathNotFoundException if there is no such item
     */
    void remove(String relPath) throws RepositoryException;

    /**
     * @throws PathNotFoundException if the node has no such property
     */
    Property getProperty(String name) throws RepositoryException;

    PropertyIterator getProperties() throws RepositoryException;

    Property setProperty(String name, Value value) throws RepositoryException;

    Property setProperty(String name, Value[] values) throws RepositoryException;

    Property setProperty(String name, Calendar value) throws RepositoryException;

    NodeType getNodeType() throws RepositoryException;

    boolean isNodeType(String nodeTypeName) throws RepositoryException;

    Workspace getWorkspace();

    /**
     * Saves this node and its subtree.
     */
    void save() throws RepositoryException;
}
