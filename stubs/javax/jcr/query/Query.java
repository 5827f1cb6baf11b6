/*
 * In-memory stand-in for the content repository (not the real API): only the members this
 * project calls.
 */
package javax.jcr.query;

import javax.jcr.RepositoryException;

/**
 * A query ready to run.
 */
public interface Query {

    QueryResultIterator execute() throws RepositoryException;
}
