/*
 * In-memory stand-in for the content repository (not the real API): only the members this
 * project calls.
 */
package javax.jcr.query;

/**
 * Raised when a query language is not supported.
 */
public class UnsupportedQueryLanguageException extends javax.jcr.RepositoryException {

    public UnsupportedQueryLanguageException(String message) {
        super(message);
    }
}
