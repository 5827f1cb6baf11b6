/*
 * In-memory stand-in for the content repository (not the real API): only the members this
 * project calls.
 */
package javax.jcr;

/**
 * Iterates over properties.
 */
public interface PropertyIterator {

    boolean hasNext();

    Property nextProperty();
}
