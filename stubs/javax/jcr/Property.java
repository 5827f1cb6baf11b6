/*
 * In-memory stand-in for the content repository (not the real API): only the members this
 * project calls.
 */
package javax.jcr;

/**
 * A property of a node, single-valued or multi-valued.
 */
public interface Property {

    String getName() throws RepositoryException;

    /**
     * @return the value, or null when the property is multi-valued
     */
    Value getValue() throws RepositoryException;

    /**
     * @return the values, or null when the property is single-valued
     */
    Value[] getValues() throws RepositoryException;

    /**
     * @return the value as text
     * @throws RepositoryException when the property is multi-valued
     */
    String getString() throws RepositoryException;

    /**
     * @return one of the {@link PropertyType} constants
     */
    int getType() throws RepositoryException;
}
