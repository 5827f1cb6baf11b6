/*
 * In-memory stand-in for the content repository (not the real API): only the members this
 * project calls.
 */
package com.ibm.icm.jcr;

import javax.jcr.RepositoryException;

/**
 * A node with the repository's own remove.
 */
public interface Node extends javax.jcr.Node {

    /**
     * Removes a node.
     * @param path the relative or absolute path of the node
     * @param removeChildren true to remove the node with its subtree; false to refuse a node
     *        that has children
     * @param checkReferences true to refuse a node of the subtree that a reference property
     *        outside the subtree points to
     * @throws javax.jcr.PathNotFoundException if there is no node there
     */
    void remove(String path, boolean removeChildren, boolean checkReferences) throws RepositoryException;
}
