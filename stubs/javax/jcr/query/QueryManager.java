/*
 * In-memory stand-in for the content repository (not the real API): only the members this
 * project calls.
 */
package javax.jcr.query;

import javax.jcr.RepositoryException;

/**
 * Creates queries over a workspace.
 */
public interface QueryManager {

    /**
     * @param statement the query
     * @param language 1 for XPath, the only language here
     * @throws UnsupportedQueryLanguageException for any other language
     * @throws RepositoryException if the statement cannot be understood
     */
    Query createQuery(String statement, int language) throws RepositoryException;
}
