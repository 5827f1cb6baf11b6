/*
 * In-memory stand-in for the content repository (not the real API): only the members this
 * project calls.
 */
package javax.jcr.query;

/**
 * Iterates over the results of a query.
 */
public interface QueryResultIterator {

    boolean hasNext();

    QueryResult nextQueryResult();
}
