/*
 * In-memory stand-in for the content repository (not the real API): only the members this
 * project calls.
 */
package javax.jcr;

/**
 * Raised when no item has the given uuid.
 */
public class ItemNotFoundException extends RepositoryException {

    public ItemNotFoundException(String message) {
        super(message);
    }
}
