/*
 * In-memory stand-in for the content repository (not the real API): only the members this
 * project calls.
 */
package javax.jcr.query;

/**
 * One result of a query.
 */
public interface QueryResult {

    /**
     * @return the absolute paths of the matching nodes
     */
    String[] getNodePaths();
}
