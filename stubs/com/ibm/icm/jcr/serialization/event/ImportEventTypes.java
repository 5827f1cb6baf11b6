/*
 * In-memory stand-in for the content repository (not the real API): only the members this
 * project calls.
 */
package com.ibm.icm.jcr.serialization.event;

/**
 * What an import did with a node.
 */
public final class ImportEventTypes {

    /** the node was added */
    public static final int IMPORT_ADD = 1;

    /** an existing node was replaced or moved */
    public static final int IMPORT_REPLACE = 2;

    private ImportEventTypes() {
    }
}
