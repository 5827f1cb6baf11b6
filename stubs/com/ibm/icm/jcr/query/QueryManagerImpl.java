/*
 * In-memory stand-in for the content repository (not the real API): only the members this
 * project calls.
 */
package com.ibm.icm.jcr.query;

import javax.jcr.RepositoryException;
import javax.jcr.Workspace;
import javax.jcr.query.Query;
import javax.jcr.query.QueryManager;
import javax.jcr.query.UnsupportedQueryLanguageException;

/**
 * Creates XPath queries over a workspace.
 */
public class QueryManagerImpl implements QueryManager {

    /** the language number of XPath */
    private static final int XPATH = 1;

    private Workspace workspace;

    public QueryManagerImpl(Workspace workspace) {
        this.workspace = workspace;
    }

    public Query createQuery(String statement, int language) throws RepositoryException {
        if (language != XPATH) {
            throw new UnsupportedQueryLanguageException("query language " + language + " is not supported");
        }
        return new QueryImpl(workspace, statement);
    }
}
