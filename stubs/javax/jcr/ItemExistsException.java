/*
 * In-memory stand-in for the content repository (not the real API): only the members this
 * project calls.
 */
package javax.jcr;

/**
 * Raised when an item already exists at a path or with a uuid.
 */
public class ItemExistsException extends RepositoryException {

    public ItemExistsException(String message) {
        super(message);
    }
}
