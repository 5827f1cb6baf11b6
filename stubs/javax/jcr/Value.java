/*
 * In-memory stand-in for the content repository (not the real API): only the members this
 * project calls.
 */
package javax.jcr;

/**
 * A property value: its text and its {@link PropertyType}.
 */
public interface Value {

    String getString() throws RepositoryException;

    int getType();
}
