/*
 * In-memory stand-in for the content repository (not the real API): only the members this
 * project calls.
 */
package javax.jcr.nodetype;

/**
 * Raised when a node type name is not valid.
 */
public class NoSuchNodeTypeException extends javax.jcr.RepositoryException {

    public NoSuchNodeTypeException(String message) {
        super(message);
    }
}
