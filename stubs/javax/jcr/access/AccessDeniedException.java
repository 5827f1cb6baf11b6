/*
 * In-memory stand-in for the content repository (not the real API): only the members this
 * project calls.
 */
package javax.jcr.access;

/**
 * Raised when the credentials do not allow an operation.
 */
public class AccessDeniedException extends javax.jcr.RepositoryException {

    public AccessDeniedException(String message) {
        super(message);
    }
}
