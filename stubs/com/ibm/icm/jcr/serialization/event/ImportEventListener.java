/*
 * In-memory stand-in for the content repository (not the real API): only the members this
 * project calls.
 */
package com.ibm.icm.jcr.serialization.event;

/**
 * Told about each node of an import.
 */
public interface ImportEventListener {

    /**
     * A node was imported.
     * @param uuid the imported uuid, may be null
     * @param path the path of the node
     * @param eventType an {@link ImportEventTypes} constant
     * @param result an {@link ImportEventResults} constant
     */
    void importSuccess(String uuid, String path, int eventType, int result);

    /**
     * A node could not be imported.
     * @param uuid the imported uuid, may be null
     * @param path the path of the node
     * @param eventType an {@link ImportEventTypes} constant
     * @param result an {@link ImportEventResults} constant
     * @return true to skip the node and go on, false to fail the import
     */
    boolean importFailure(String uuid, String path, int eventType, int result);
}
