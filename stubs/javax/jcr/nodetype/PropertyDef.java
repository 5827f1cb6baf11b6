/*
 * In-memory stand-in for the content repository (not the real API): only the members this
 * project calls.
 */
package javax.jcr.nodetype;

/**
 * The definition of a property in a node type.
 */
public interface PropertyDef {

    /**
     * @return true if the property holds an array of values
     */
    boolean isMultiple();
}
