/*
 * In-memory stand-in for the content repository (not the real API): only the members this
 * project calls.
 */
package com.ibm.icm.jcr.serialization.event;

/**
 * The outcome of importing a node.
 */
public final class ImportEventResults {

    public static final int SUCCESS = 0;

    /** a node already exists at the path */
    public static final int ITEM_EXISTS_BY_PATH = 1;

    /** a node with the uuid already exists elsewhere */
    public static final int ITEM_EXISTS_BY_UUID = 2;

    /** the node at the path has another uuid */
    public static final int UUID_CONFLICT = 3;

    /** the existing node is not of the imported type */
    public static final int NODE_TYPE_CONFLICT = 4;

    /** the node type is not valid */
    public static final int NO_SUCH_NODE_TYPE = 5;

    /** the user may not write the node */
    public static final int ACCESS_DENIED = 6;

    private ImportEventResults() {
    }
}
