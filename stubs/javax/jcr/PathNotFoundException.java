/*
 * In-memory stand-in for the content repository (not the real API): only the members this
 * project calls.
 */
package javax.jcr;

/**
 * Raised when no item is found at a path.
 */
public class PathNotFoundException extends RepositoryException {

    public PathNotFoundException(String message) {
        super(message);
    }
}
